// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.modes;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.modes.CBCBlockCipher;

public class a extends CBCBlockCipher {
	public a(BlockCipher cipher) {
		super(cipher);
	}
}
