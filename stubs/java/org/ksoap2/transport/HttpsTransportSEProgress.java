// Stand-in for the app's patched ksoap2 transport: the progress variant on https://host:port/file.
package org.ksoap2.transport;

public class HttpsTransportSEProgress extends HttpTransportSEProgress {

	public HttpsTransportSEProgress(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + (file.startsWith("/") ? "" : "/") + file, timeout);
	}
}
