// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.crypto.params;

import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.params.ParametersWithIV;

public class u extends ParametersWithIV {
	public u(CipherParameters parameters, byte[] iv) {
		super(parameters, iv);
	}
}
