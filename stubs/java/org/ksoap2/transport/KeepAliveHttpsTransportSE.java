// Stand-in for the app's patched ksoap2 KeepAliveHttpsTransportSE: only the two static fields the
// login reads. They stand for hidden key parts and hold no value here.
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE {
	public static String jk;
	public static String op;
}
