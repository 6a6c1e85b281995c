/*
 * Holds the result of a call whose reply wraps its status in a nested resultado object. codigo and
 * errorText come from that object, while a CommErrors instance records exceptions and failures
 * derived from the code. processResponse fills the fields from the SOAP reply, setError records an
 * exception raised around the call, and getMensaje turns whatever was recorded into a localized
 * message.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Response_AllowSignatureWithCloudCertificate implements Serializable{
	
	private static final long serialVersionUID = 1027156608355871893L;
	
	private final static int CODIGO_OK = 0;
	private final static int CODIGO_ERROR_CALL = -3;
	private final static int CODIGO_ERROR_INICIAL = -1;
	
	/**
	 * Starts at CODIGO_OK, so an unprocessed response, or one whose reply had no properties,
	 * reports success by code.
	 */
	private int codigo = CODIGO_OK;
	private String errorText = "";
	private final CommErrors errores = new CommErrors();
	
	
	// getters
	
	public int getCodigo() {
		return codigo;
	}
	
	public CommErrors getErrores() {
		return errores;
	}
	
	public String getErrorText() {
		return errorText;
	}

	/**
	 * Returns the message for the first matching error category, checked in this order, and
	 * connection and communication errors share one text. The server's errorText is used only when
	 * no category matches. If that is empty too, the generic text gets the exception message
	 * appended after ": " when there is one.
	 */
	public String getMensaje (Context c) {
		String mensajeEnviado = "";
		
		if (errores.hayErrorConexion()) { 
			mensajeEnviado = c.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorComunicacion()) {
			mensajeEnviado = c.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorParsing()){
			mensajeEnviado = c.getString(R.string.error_parsing);
		} else if (errores.hayErrorAutenticacion()) {
			mensajeEnviado = c.getString(R.string.error_autenticacion);
		} else if(errores.hayDocumentRequestError())
        {
            mensajeEnviado = c.getString(R.string.error_desconocido_send_borrador);
        }
        else if(errores.hayDocumentReadError())
        {
            mensajeEnviado = c.getString(R.string.error_desconocido_get_documentos);
        }
        else if (errorText != null && !errorText.equals("")) {
			mensajeEnviado = errorText;
		} else {
			mensajeEnviado = c.getString(R.string.error_desconocido);
			String excepcion = errores.getExceptionMessage();
			if (!excepcion.equals("")){
				mensajeEnviado = mensajeEnviado + ": " + excepcion;
			}
		}
		return mensajeEnviado;
	}
	
	// trata la respuesta.
	
	public void processResponse(SoapObject response) throws Exception {
		try {
			SoapObject res;
			int i;
			String qwer;
			
			if (response.getPropertyCount() == 0){
				return;
			}
			Log.i("Response_AllowSignature", "Envio firma. " + response.getPropertyCount());
			
			for (i = 0; i < response.getPropertyCount(); i++) {
				qwer = response.getPropertyAsString(i);
				Log.i("Response_AllowSignature", "Texto: " + qwer);
			}
			
			// Here the status lives inside resultado, not at the top level. A reply where
			// resultado is not a SoapObject fails the cast and lands in the outer catch.
			res = (SoapObject) response.getProperty("resultado");
			// codigoError
			
			try {
				// A missing or non-numeric codigoError becomes CODIGO_ERROR_CALL, which is -3 and
				// counts as a failure below.
				codigo = Integer.parseInt(res.getPrimitivePropertyAsString("codigoError").toString());
			} catch (Exception e1) {
				codigo = CODIGO_ERROR_CALL;
			}
			try {
				errorText = String.valueOf(res.getPrimitivePropertyAsString("texto").toString());
			} catch (Exception e1) {
				errorText = "";
			}
			
			// A literal "null" text counts as no text.
			if (errorText.equals("null")) {
				errorText = "";
			}
			
			// Any non-zero code flags an unknown error with no exception attached.
			if (codigo != CODIGO_OK){
				errores.setUnknownException(null);
			}
			
		} catch (Exception e) {
			errores.setUnknownException(e);
		}
	}
	
	// trata la excepcion.
	
	public void setError (Exception e) {
		errores.setException(e);
	}

}
