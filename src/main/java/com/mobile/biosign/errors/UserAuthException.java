/*
 * Checked exception built either empty or with a message passed straight to Exception.
 */
package com.mobile.biosign.errors;

public class UserAuthException extends Exception {

	private static final long serialVersionUID = 5027985264800448815L;

	public UserAuthException() {
		super();
	}
	
	public UserAuthException(String message) {
		super(message);
	}

}
