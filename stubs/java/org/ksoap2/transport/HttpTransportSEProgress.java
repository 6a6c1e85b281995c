// Stand-in for the app's patched ksoap2 transport that reports upload progress: the request body
// is written in blocks and the progress dialog shows the percentage sent.
package org.ksoap2.transport;

import android.app.ProgressDialog;

import java.io.IOException;
import java.io.OutputStream;

public class HttpTransportSEProgress extends HttpTransportSE {
	private ProgressDialog progressDialog;

	public HttpTransportSEProgress(String url) {
		super(url);
	}

	protected HttpTransportSEProgress(String url, int timeout) {
		super(url, timeout);
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	protected void writeBody(OutputStream out, byte[] request) throws IOException {
		for (int sent = 0; sent < request.length; sent += 8192) {
			out.write(request, sent, Math.min(8192, request.length - sent));
			if (progressDialog != null) progressDialog.setProgress((int) (100L * Math.min(request.length, sent + 8192) / request.length));
		}
	}
}
