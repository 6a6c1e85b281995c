/*
 * Wraps one server reply with a result code, an error text and the server's current signature
 * order, all read from a SOAP object when the object is built.
 */
package com.mobile.biosign.data;

import org.ksoap2.serialization.SoapObject;

public class ContadorFirmasEnServidor {
	public final String RESPONSE_PARAM_CODIGO = "Code";
	public final String RESPONSE_PARAM_TEXTO = "ErrorText";
	public final String RESPONSE_PARAM_ORDEN_FIRMA_ACTUAL = "CurrentSign";

	/**
	 * All three properties are read with toString. currentSign goes through Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException and no object is built.
	 */
	public ContadorFirmasEnServidor(SoapObject map) {
		this.codigo = map.getProperty(RESPONSE_PARAM_CODIGO).toString();
		this.texto = map.getProperty(RESPONSE_PARAM_TEXTO).toString();
		this.currentSign = Integer.valueOf(map.getProperty(RESPONSE_PARAM_ORDEN_FIRMA_ACTUAL).toString());
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public int getCurrentSign() {
		return currentSign;
	}

	public void setCurrentSign(int currentSign) {
		this.currentSign = currentSign;
	}

	private String texto;
	private String codigo;
	private int currentSign;

}
