// Stand-in for ksoap2-android's PropertyInfo: name, type and value of one SOAP property.
package org.ksoap2.serialization;

/**
 * Bare holder of a name, namespace, type and value; the type stays Object unless it is set.
 */
public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;

	public String name;
	public String namespace;
	public Object type = Object.class;
	public Object value;
	public PropertyInfo elementType;

	public void setName(String name) { this.name = name; }

	public void setType(Object type) { this.type = type; }

	public void setValue(Object value) { this.value = value; }

	public void setElementType(PropertyInfo elementType) { this.elementType = elementType; }

	public String getName() { return name; }

	public Object getValue() { return value; }
}
