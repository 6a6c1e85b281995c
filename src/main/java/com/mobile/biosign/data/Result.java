/*
 * Holds a numeric response code and its text, built directly or read from a SOAP reply, and
 * classifies the code as success or error.
 */
package com.mobile.biosign.data;

import org.ksoap2.serialization.SoapObject;

public class Result {

	public static final int RESPONSE_CODE_OK = 200;
	public static final int RESPONSE_CODE_NO_DOCS = 201;
	public static final int RESPONSE_CODE_NOT_FOUND = 204;
	public static final int RESPONSE_CODE_BAD_REQUEST = 400;
	public static final int RESPONSE_CODE_NOT_AUTHORIZED = 401;
	public static final int RESPONSE_CODE_CURRENT_SIGNATURE_NOT_FOUND = 601;
	public static final int RESPONSE_CODE_DOCUMENTO_ACCESS_NOT_LOGGED = 901;

	public final String RESPONSE_PARAM_CODE = "Code";
	public final String RESPONSE_PARAM_TEXTO = "ErrorText";

	private int codigo;
	private String texto;

	public Result() {
		super();
	}

	public Result(int codigo, String texto) {
		super();
		this.codigo = codigo;
		this.texto = texto;
	}

	/**
	 * A non-numeric "Code" throws NumberFormatException out of the constructor.
	 */
	public Result(SoapObject result) {
		this.codigo =  Integer.parseInt(result.getProperty(RESPONSE_PARAM_CODE).toString() );
		this.texto = result.getProperty( RESPONSE_PARAM_TEXTO ).toString();
	}

	public int getCodigo() {
		return codigo;
	}

	public String getTexto() {
		return texto;
	}

	/**
	 * Only codes above 200 are errors, so 201 and 204 are errors, while 200 and the default 0 from
	 * the empty constructor are not.
	 */
	public boolean isError(){
		return ( codigo > 200 );
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}




}
