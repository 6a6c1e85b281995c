package com.mobile.biosign.errors;

import java.io.Serializable;

/**
 * 
 * Excepción de la función de consultar el valor del contador de firmas
 *
 */
public class ValorContadorFirmasException extends Exception implements Serializable{
	
	/**
	 * Every exception in this package uses the same serialVersionUID value.
	 */
	private static final long serialVersionUID = 5027985264800448815L;
	
	public ValorContadorFirmasException() {
		super();
	}
	
	public ValorContadorFirmasException(String message) {
		super(message);
	}
}
