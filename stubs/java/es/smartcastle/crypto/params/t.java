// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.params;

import org.spongycastle.crypto.params.KeyParameter;

/** KeyParameter: a = getKey. */
public class t extends KeyParameter {
	public t(byte[] key) {
		super(key);
	}

	public byte[] a() {
		return getKey();
	}
}
