/*
 * Declares three no-argument callbacks that a listener implements for signature events.
 */
package es.dorrodor.sealsignbss;

public interface SealSignBSSEventListener {
	public void onSignatureCanceled();
	public void onSignatureStarted();
	public void onSignatureCleared();
}
