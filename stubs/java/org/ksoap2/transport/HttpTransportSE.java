// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope over HTTP(S) with
// HttpURLConnection and parses the reply. 200 and a 500 carrying a SOAP fault are read; any other
// status is an IOException.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Serializes the envelope, POSTs it with a fixed length, then has the envelope parse a 200 reply
 * or a 500 reply.
 */
public class HttpTransportSE {
	/**
	 * Never read here; ksoap2 keeps request and response dumps when it is set.
	 */
	public boolean debug;
	protected String url;
	protected int timeout = 20000;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		byte[] request = soap.writeRequest(xmlVersionTag).getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		if (headers != null)
			for (Object header : headers)
				connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		writeBody(out, request);
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		if (status != 200 && !(status == 500 && in != null))
			throw new IOException("HTTP request failed, HTTP status: " + status);
		try {
			soap.parseResponse(in);
		} finally {
			in.close();
		}
		// Always null here; ksoap2 returns the reply's headers.
		return null;
	}

	/** Writes the request body; the progress variant reports each block. */
	protected void writeBody(OutputStream out, byte[] request) throws IOException {
		out.write(request);
	}
}
