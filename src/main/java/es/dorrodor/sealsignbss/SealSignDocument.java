package es.dorrodor.sealsignbss;

/**
 * The signature panel's signed XML document: the same request that SignedXmlRequest builds for
 * SealSignBSSView, reached with the panel as owner.
 */
class SealSignDocument {
	private final SignedXmlRequest request;

	SealSignDocument(SealSignBSSPanel panel, String instance, byte[] state, Object unused) throws Exception {
		// The panel and the last argument are not passed on; the request has no owner.
		request = new SignedXmlRequest(null, instance, state);
	}

	SealSignDocument(SealSignBSSPanel panel, byte[] imageDigest, Object unused) throws Exception {
		// Same as above: the request is built from the image digest alone.
		request = new SignedXmlRequest(null, imageDigest);
	}

	static byte[] buildSignedXml(SealSignDocument document, String instance, int runMode, int saltInfo, String callingPackage,
			String androidId, byte[] datagram, byte[] image) throws Exception {
		return SignedXmlRequest.buildRequest(document.request, instance, runMode, saltInfo, callingPackage, androidId, datagram, image);
	}

	static byte[] getPayload(SealSignDocument document) {
		// The payload is the request's signature.
		return SignedXmlRequest.getSignature(document.request);
	}
}
