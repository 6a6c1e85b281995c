// Stand-in for ksoap2-android's HttpsTransportSE: the same transport on https://host:port/file.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		// Adds a missing leading slash; ksoap2 appends the file as given.
		super("https://" + host + ":" + port + (file.startsWith("/") ? "" : "/") + file, timeout);
	}
}
