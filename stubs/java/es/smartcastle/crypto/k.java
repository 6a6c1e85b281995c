// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto;

import org.spongycastle.crypto.CipherParameters;

/** Signer: a = init / update / generateSignature. */
public interface k {
	void a(boolean forSigning, CipherParameters params);

	void a(byte[] in, int off, int len);

	byte[] a() throws Exception;
}
