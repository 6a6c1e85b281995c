// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms.jcajce;

import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class a extends JceKeyTransRecipientInfoGenerator {
	public a(X509Certificate recipientCert) throws CertificateEncodingException {
		super(recipientCert);
	}
}
