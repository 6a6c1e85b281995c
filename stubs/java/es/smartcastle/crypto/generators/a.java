// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.generators;

import es.smartcastle.crypto.params.t;

import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

/** PKCS5S2ParametersGenerator: a(password, salt, count) = init, a(bits) = generateDerivedParameters. */
public class a {
	private final PKCS5S2ParametersGenerator generator;

	public a(Digest digest) {
		generator = new PKCS5S2ParametersGenerator(digest);
	}

	public void a(byte[] password, byte[] salt, int iterationCount) {
		generator.init(password, salt, iterationCount);
	}

	public CipherParameters a(int keySize) {
		return new t(((KeyParameter) generator.generateDerivedParameters(keySize)).getKey());
	}
}
