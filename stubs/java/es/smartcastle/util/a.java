// Stand-in for the crypto library the SDK ships under obfuscated names: this name handed on to Spongy Castle.
package es.smartcastle.util;

import org.spongycastle.util.Arrays;

/** Arrays: a = areEqual. */
public class a {
	public static boolean a(byte[] x, byte[] y) {
		return Arrays.areEqual(x, y);
	}
}
