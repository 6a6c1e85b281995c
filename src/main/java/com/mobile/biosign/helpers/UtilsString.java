package com.mobile.biosign.helpers;

/**
 * Reading of the texts that come in server replies.
 */
public class UtilsString {

	/** The text of an empty or nil SOAP element. */
	private static final String SOAP_VACIO = "anyType{}";

	public static boolean isValid(String s) {
		return s != null && !s.trim().equals("");
	}

	public static int getInt(String s) {
		// Empty or nil text throws NumberFormatException.
		return Integer.parseInt(getString(s).trim());
	}

	public static String getString(String s) {
		// The literal text "null" also counts as empty.
		if (s == null || s.equals(SOAP_VACIO) || s.equals("null")) return "";
		return s;
	}

	public static boolean getBooleanFromString(String s) {
		String valor = getString(s).trim();
		// Only "true" in any case, or "1", is true; anything else is false.
		return valor.equalsIgnoreCase("true") || valor.equals("1");
	}
}
