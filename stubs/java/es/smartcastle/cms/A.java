// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSTypedStream;
import org.spongycastle.cms.Recipient;
import org.spongycastle.cms.RecipientInformation;

import java.io.IOException;
import java.io.InputStream;

/** RecipientInformation: a = getContentStream. */
public class A {
	private final RecipientInformation recipient;

	A(RecipientInformation recipient) {
		this.recipient = recipient;
	}

	public Contenido a(Recipient key) throws b, IOException {
		try {
			return new Contenido(recipient.getContentStream(key));
		} catch (CMSException ex) {
			throw new b(ex.getMessage(), ex);
		}
	}

	/** CMSTypedStream: a = getContentStream. */
	public static class Contenido {
		private final CMSTypedStream stream;

		Contenido(CMSTypedStream stream) {
			this.stream = stream;
		}

		public InputStream a() {
			return stream.getContentStream();
		}
	}
}
