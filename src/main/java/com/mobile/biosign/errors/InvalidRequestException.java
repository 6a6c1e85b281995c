/*
 * Checked exception with no message or cause; callers can only catch it by type.
 */
package com.mobile.biosign.errors;

import java.io.Serializable;

public class InvalidRequestException extends Exception implements Serializable{

	/** Serial Version UID */
	private static final long serialVersionUID = 5027985264800448815L;
}
