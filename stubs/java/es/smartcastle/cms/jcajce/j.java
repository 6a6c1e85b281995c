// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms.jcajce;

import org.spongycastle.cms.Recipient;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

import java.security.PrivateKey;

/** JceKeyTransEnvelopedRecipient: a = setProvider. */
public class j extends JceKeyTransEnvelopedRecipient {
	public j(PrivateKey key) {
		super(key);
	}

	public Recipient a(String provider) {
		return (Recipient) setProvider(provider);
	}
}
