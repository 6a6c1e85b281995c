package com.mobile.biosign.data;

/**
 * Decodes the app's built-in service credentials. Their key parts are hidden and not part of this
 * source, so every call is refused and the stored login and password stay as they are.
 */
public class PassEncryptor {

	/**
	 * Always throws, whatever key and text are given; callers must handle it.
	 */
	public static String decrypt(String key, String cipherText) throws Exception {
		throw new Exception("The built-in credentials are not available");
	}
}
