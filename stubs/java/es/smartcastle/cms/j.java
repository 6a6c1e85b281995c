// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSTypedData;
import org.spongycastle.cms.RecipientInfoGenerator;
import org.spongycastle.operator.OutputEncryptor;

/** CMSEnvelopedDataGenerator: a = addRecipientInfoGenerator, b = generate. */
public class j {
	private final CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();

	public void a(RecipientInfoGenerator recipient) {
		generator.addRecipientInfoGenerator(recipient);
	}

	public h b(CMSTypedData content, OutputEncryptor encryptor) throws b {
		try {
			return new h(generator.generate(content, encryptor));
		} catch (CMSException ex) {
			throw new b(ex.getMessage(), ex);
		}
	}
}
