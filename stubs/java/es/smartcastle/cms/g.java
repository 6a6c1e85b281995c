// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.cms.CMSEnvelopedDataParser;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.RecipientInformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

/** CMSEnvelopedDataParser: a = getRecipientInfos, then a = getRecipients. */
public class g {
	private final CMSEnvelopedDataParser parser;

	public g(InputStream in) throws b, IOException {
		try {
			parser = new CMSEnvelopedDataParser(in);
		} catch (CMSException ex) {
			throw new b(ex.getMessage(), ex);
		}
	}

	public Destinatarios a() {
		return new Destinatarios();
	}

	/** RecipientInformationStore. */
	public class Destinatarios {
		public Collection<A> a() {
			Collection<A> recipients = new ArrayList<A>();
			for (RecipientInformation r : parser.getRecipientInfos().getRecipients()) recipients.add(new A(r));
			return recipients;
		}
	}
}
