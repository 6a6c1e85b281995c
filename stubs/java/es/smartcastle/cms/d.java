// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.cms;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.cms.CMSAlgorithm;

/** CMSAlgorithm: a_2 = the content-encryption algorithm. */
public class d {
	public static final ASN1ObjectIdentifier a_2 = CMSAlgorithm.DES_EDE3_CBC;
}
