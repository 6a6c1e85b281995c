// Stand-in for ksoap2-android's SoapObject: a complex SOAP element whose children are kept by
// local name in document order. Subclasses may override the indexed accessors.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Children are PropertyInfo entries in a list, read by index or by the first entry with a matching
 * name.
 */
public class SoapObject {
	protected String namespace;
	protected String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() { return namespace; }

	public String getName() { return name; }

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	public void setProperty(int index, Object value) {
		properties.get(index).value = value;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		PropertyInfo p = this.properties.get(index);
		info.name = p.name;
		info.namespace = p.namespace;
		// The type comes from the value's class and the value is not copied, unlike ksoap2, which
		// copies the stored type and value.
		info.type = p.value == null ? Object.class : p.value.getClass();
	}

	public Object getProperty(String name) {
		for (PropertyInfo p : properties)
			if (p.name.equals(name)) return p.value;
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPrimitivePropertyAsString(String name) {
		Object value = getProperty(name);
		return value instanceof SoapPrimitive ? value.toString() : "";
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append("{");
		for (PropertyInfo p : properties)
			s.append(p.name).append("=").append(p.value).append("; ");
		return s.append("}").toString();
	}
}
