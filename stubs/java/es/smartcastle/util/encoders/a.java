// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.util.encoders;

import org.spongycastle.util.encoders.Base64;

/** Base64: a(String) = decode, a(byte[]) = encode. */
public class a {
	public static byte[] a(String data) {
		return Base64.decode(data);
	}

	public static byte[] a(byte[] data) {
		return Base64.encode(data);
	}
}
