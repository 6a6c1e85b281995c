// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.paddings;

import es.smartcastle.crypto.e;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;

public class a extends e {
	public a(BlockCipher cipher) {
		super(new PaddedBufferedBlockCipher(cipher));
	}
}
