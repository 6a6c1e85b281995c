// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request from
// bodyOut and reads the reply into SoapObject / SoapPrimitive trees (an empty element is an empty
// SoapObject, i:nil is null) or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes bodyOut as an envelope string and parses replies with DOM into bodyIn, which getResponse
 * then reads; parseResponse must run before getResponse.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;
	private final Map<String, Class> mappings = new HashMap<String, Class>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz) {
		// Stored but never used when reading, unlike ksoap2, which builds instances of the mapped
		// class.
		mappings.put(namespace + ":" + name, clazz);
	}

	/** The first child of the response element, or the fault it carried. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
		SoapObject body = (SoapObject) bodyIn;
		// Gives only the first child; ksoap2 returns several children together in a Vector.
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public String writeRequest(String xmlVersionTag) {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder s = new StringBuilder(xmlVersionTag == null ? "" : xmlVersionTag);
		s.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\" xmlns:c=\"").append(ENC).append("\"><v:Header />");
		s.append("<v:Body><").append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		writeProperties(s, request);
		s.append("</").append(request.getName()).append("></v:Body></v:Envelope>");
		return s.toString();
	}

	private void writeProperties(StringBuilder s, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, new Hashtable(), info);
			writeElement(s, info.name, object.getProperty(i));
		}
	}

	private void writeElement(StringBuilder s, String name, Object value) {
		s.append("<").append(name);
		if (value == null) {
			s.append(" i:nil=\"true\" />");
			return;
		}
		if (!implicitTypes) {
			if (value instanceof SoapPrimitive) s.append(" i:type=\"c:").append(((SoapPrimitive) value).getName()).append("\"");
			else if (value instanceof Integer) s.append(" i:type=\"d:int\"");
			else if (value instanceof Boolean) s.append(" i:type=\"d:boolean\"");
			else if (value instanceof String) s.append(" i:type=\"d:string\"");
		}
		s.append(">");
		if (value instanceof SoapObject) writeProperties(s, (SoapObject) value);
		else if (value instanceof Iterable) for (Object item : (Iterable) value) writeElement(s, "item", item);
		else s.append(escape(value.toString()));
		s.append("</").append(name).append(">");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void parseResponse(InputStream in) throws XmlPullParserException, java.io.IOException {
		org.w3c.dom.Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element response = body == null ? null : firstChild(body, null);
		if (response == null) throw new XmlPullParserException("no SOAP body");
		if ("Fault".equals(response.getLocalName())) {
			Element code = firstChild(response, "faultcode");
			Element text = firstChild(response, "faultstring");
			// Only faultcode and faultstring are read; ksoap2 also keeps faultactor and detail.
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(), text == null ? null : text.getTextContent());
		} else {
			bodyIn = read(response);
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
		return null;
	}

	private static Object read(Element element) {
		if ("true".equals(element.getAttributeNS(XSI, "nil"))) return null;
		boolean complex = firstChild(element, null) != null;
		if (!complex && element.getTextContent().length() > 0)
			return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) object.addProperty(n.getLocalName(), read((Element) n));
		return object;
	}
}
