// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

/** CMSException. */
public class b extends Exception {
	public b(String message, Throwable cause) {
		super(message, cause);
	}
}
