// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.cms.CMSEnvelopedData;

import java.io.IOException;

/** CMSEnvelopedData: a = getEncoded. */
public class h {
	private final CMSEnvelopedData data;

	h(CMSEnvelopedData data) {
		this.data = data;
	}

	public byte[] a() throws IOException {
		return data.getEncoded();
	}
}
