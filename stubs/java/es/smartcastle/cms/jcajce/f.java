// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms.jcajce;

import es.smartcastle.cms.b;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.operator.GenericKey;
import org.spongycastle.operator.OutputEncryptor;

import java.io.OutputStream;

/** JceCMSContentEncryptorBuilder: a(provider) = setProvider, a() = build. */
public class f {
	private final JceCMSContentEncryptorBuilder builder;

	public f(ASN1ObjectIdentifier algorithm) {
		builder = new JceCMSContentEncryptorBuilder(algorithm);
	}

	public f a(String provider) {
		builder.setProvider(provider);
		return this;
	}

	public es.smartcastle.operator.j a() throws b {
		final OutputEncryptor encryptor;
		try {
			encryptor = builder.build();
		} catch (CMSException ex) {
			throw new b(ex.getMessage(), ex);
		}
		return new es.smartcastle.operator.j() {
			public AlgorithmIdentifier getAlgorithmIdentifier() { return encryptor.getAlgorithmIdentifier(); }

			public OutputStream getOutputStream(OutputStream out) { return encryptor.getOutputStream(out); }

			public GenericKey getKey() { return encryptor.getKey(); }
		};
	}
}
