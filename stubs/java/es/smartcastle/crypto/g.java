// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto;

/** Digest, as far as the SDK's own digest implements it. */
public interface g {
	String getAlgorithmName();

	int getDigestSize();

	void update(byte[] in, int inOff, int len);

	int doFinal(byte[] out, int outOff);

	void reset();
}
