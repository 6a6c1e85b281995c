// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;

/** BufferedBlockCipher: a = init / processBytes / doFinal, b = getOutputSize. */
public class e {
	private final BufferedBlockCipher cipher;

	protected e(BufferedBlockCipher cipher) {
		this.cipher = cipher;
	}

	public void a(boolean forEncryption, CipherParameters params) {
		cipher.init(forEncryption, params);
	}

	public int b(int length) {
		return cipher.getOutputSize(length);
	}

	public int a(byte[] in, int inOff, int len, byte[] out, int outOff) {
		return cipher.processBytes(in, inOff, len, out, outOff);
	}

	public int a(byte[] out, int outOff) throws b {
		try {
			return cipher.doFinal(out, outOff);
		} catch (InvalidCipherTextException ex) {
			throw new b(ex.getMessage(), ex);
		}
	}
}
