// Stand-in for the crypto library the SDK ships under obfuscated names. These two statics are not
// crypto: callers treat a null d() as an unready library, and b() as a no-op registration.
package es.smartcastle.asn1;

public class ASN1Encodable {
	private static final Object LISTO = new Object();

	public static Object d() {
		return LISTO;
	}

	public static void b(String[] strings) {
	}
}
