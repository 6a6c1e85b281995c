// Stand-in for kobjects' Base64 (part of the ksoap2-android bundle, not served by any registry):
// the two members the app calls, handed on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
