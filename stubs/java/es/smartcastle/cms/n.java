// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.cms.CMSProcessableByteArray;

public class n extends CMSProcessableByteArray {
	public n(byte[] content) {
		super(content);
	}
}
