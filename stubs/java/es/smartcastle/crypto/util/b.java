// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.util;

import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.util.PrivateKeyFactory;

import java.io.IOException;

/** PrivateKeyFactory: a = createKey. */
public class b {
	public static AsymmetricKeyParameter a(byte[] privateKeyInfo) throws IOException {
		return PrivateKeyFactory.createKey(privateKeyInfo);
	}
}
