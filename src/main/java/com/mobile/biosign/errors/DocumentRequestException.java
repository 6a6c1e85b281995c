/*
 * Checked exception without a message; CommErrors reports it through hayDocumentRequestError.
 */
package com.mobile.biosign.errors;

import java.io.Serializable;

public class DocumentRequestException extends Exception implements Serializable{

	private static final long serialVersionUID = 5027985264800448815L;
	
	public DocumentRequestException(){
		super();
	}

}
