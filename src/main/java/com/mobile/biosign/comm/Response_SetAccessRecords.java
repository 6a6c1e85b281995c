/*
 * Reads the SOAP reply of an access-record submission. Listed negative codes and the call-failure
 * codes become flags in a CommErrors holder, and any other Code is kept as the new access id.
 * Callers run processResponse, or setError for a transport failure, before reading getIdAcceso,
 * getErrores or getMensaje.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Response_SetAccessRecords implements Serializable {

	private static final long serialVersionUID = 1027156608355871893L;

	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	
	private static final int CODIGO_ERROR_VALIDACION = -401;
	private static final int CODIGO_ERROR_VALIDANDO_DATOS = -501;
	private static final int CODIGO_ERROR_ESCRITURA_DATOS = -901;
	
	
	
	private int codigo;
	private String errorText;
	
	/**
	 * Stays 0 unless the switch's default branch assigns it, so an empty reply or an error code
	 * leaves 0.
	 */
	private int idAcceso;
	
	private final CommErrors errores;
	
	public int getCodigo() {
		return codigo;
	}
	
	public CommErrors getErrores() {
		return errores;
	}
	
	public String getErrorText() {
		return errorText;
	}

	public int getIdAcceso() {
		return idAcceso;
	}

	public Response_SetAccessRecords() {
		super();
		this.codigo = 0;
		this.errorText = "";
		this.errores = new CommErrors();		
	}
	
	/**
	 * Unlike the other responses, the server's ErrorText is never returned directly here. Every
	 * case without a matching flag falls to the generic unknown-error text, plus whatever
	 * getExceptionMessage returns when that is non-empty.
	 */
	public String getMensaje(Context contexto) {
		String mensaje;
		if (errores.hayErrorConexion()) {
			mensaje = contexto.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorComunicacion()) {
			mensaje = contexto.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorParsing()) {
			mensaje = contexto.getString(R.string.error_parsing);
		} else if (errores.hayErrorAutenticacion()) {
			mensaje = contexto.getString(R.string.error_autenticacion);
		} else {
			mensaje = contexto.getString(R.string.error_desconocido);
			String m = errores.getExceptionMessage();
			if (!m.equals("")) {
				mensaje += ": " + m;
			}
		}
		return mensaje;
	}		
	
	public void processResponse(SoapObject response) throws Exception {
		try {
			if (response.getPropertyCount() == 0) {
				return;
			}

			Log.i("Response_SetAccessRecords", "Set Access Records. " + response.getPropertyCount());
			for (int i=0;i < response.getPropertyCount(); i++)
				Log.i("Response_SetAccessRecords", "Texto: " + response.getPropertyAsString(i));

			try {
				// A Code that can't be parsed becomes -3, which the switch treats as an error
				// rather than as an id.
				codigo = Integer.parseInt(response.getPrimitivePropertyAsString("Code"));
			} catch (Exception ex) {
				codigo = CODIGO_ERROR_CALL;
			}			
			try {
				errorText = String.valueOf(response.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception ex) {
				errorText = "";
			}
            if (errorText.equals("null")) {
                errorText = "";
            }

			// Any code that is not an error code is the access id
			switch (codigo) {
			case CODIGO_ERROR_VALIDACION:
				errores.setUserAuthException(null);
				break;
			case CODIGO_ERROR_VALIDANDO_DATOS:
				errores.setUserAuthException(null);
				break;
			case CODIGO_ERROR_INICIAL:
			case CODIGO_ERROR_CALL:
				errores.setUnknownException(null);
				break;
			case CODIGO_ERROR_ESCRITURA_DATOS:
				// Wrapping errorText in an Exception keeps the server's reason with the recorded
				// error.
				Exception ex = new Exception(errorText);
				errores.setUnknownException(ex);
				break;
			default:
				// E.g. Code "57" gives idAcceso 57; Code "0", or an unlisted negative such as -2,
				// is also taken as an id.
				idAcceso = codigo;
				break;
			}			
		} catch (Exception ex) {
			// Failures such as a null reply are recorded, not thrown.
			errores.setUnknownException(ex);
		}
	}
	
	public void setError(Exception e) {
		errores.setException(e);
	}

}
