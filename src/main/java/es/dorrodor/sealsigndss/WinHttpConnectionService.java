/*
 * Declares one JNI method whose body is supplied by native code.
 */
package es.dorrodor.sealsigndss;

public class WinHttpConnectionService {

	public native byte[] invoke(String sUrl, String method, int flag, boolean bIsSSL, String body, byte[] toSend);
}
