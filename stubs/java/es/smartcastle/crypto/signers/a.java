// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.signers;

import es.smartcastle.crypto.g;
import es.smartcastle.crypto.k;

import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.signers.RSADigestSigner;

/** RSADigestSigner over the SDK's digest. */
public class a implements k {
	private final RSADigestSigner signer;

	public a(final g digest) {
		signer = new RSADigestSigner(new Digest() {
			public String getAlgorithmName() { return digest.getAlgorithmName(); }

			public int getDigestSize() { return digest.getDigestSize(); }

			public void update(byte in) { digest.update(new byte[] {in}, 0, 1); }

			public void update(byte[] in, int inOff, int len) { digest.update(in, inOff, len); }

			public int doFinal(byte[] out, int outOff) { return digest.doFinal(out, outOff); }

			public void reset() { digest.reset(); }
		});
	}

	public void a(boolean forSigning, CipherParameters params) {
		signer.init(forSigning, params);
	}

	public void a(byte[] in, int off, int len) {
		signer.update(in, off, len);
	}

	public byte[] a() throws Exception {
		return signer.generateSignature();
	}
}
