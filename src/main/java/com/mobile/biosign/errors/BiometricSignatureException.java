/*
 * Checked exception whose getMessage returns the string passed to its constructor.
 */
package com.mobile.biosign.errors;

public class BiometricSignatureException extends Exception
{
	String message = "";

	public String getMessage()
	{
		return this.message;
	}

	public BiometricSignatureException(String message)
	{
		this.message = message;
	}

}
