/*
 * Parses the reply that lists drafts. Code and ErrorText sit at the top level of the SOAP object,
 * and on success each child of the Borradores property becomes one Borrador. The reply data in
 * codigo, errorText and borradores shares the object with a CommErrors instance. That instance
 * records either exceptions passed to setError or errors derived from the code, and getMensaje
 * turns them into a localized message.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.ext.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Response_GetBorradores implements Serializable {

	private static final long serialVersionUID = 580844173643074832L;
	
	private final static int CODIGO_OK = 0;
    /**
     * Code 1101 is reported as an unknown error carrying the server text, and 401 as an
     * authentication error. Any other non-zero code is reported as an unknown error without the
     * text.
     */
    private final static int CODIGO_ERROR_BD = 1101;
    private final static int CODIGO_ERROR_VALIDACION = 401;
	private final static int CODIGO_ERROR_CALL = -3;
	private final static int CODIGO_ERROR_INICIAL = -1;
	
	/**
	 * Starts at CODIGO_OK, so an empty reply leaves a success code and an empty list.
	 */
	private int codigo = CODIGO_OK;
	private String errorText = "";
	private ArrayList<Borrador> borradores = new ArrayList<Borrador>();
	private final CommErrors errores = new CommErrors();
	
	
	// getters
	public ArrayList<Borrador> getBorradores(){
		// Returns the field itself, so changes made by the caller show up in this response.
		return borradores;
	}
	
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
	 * Returns the text for the first matching error category. For the authentication, unknown and
	 * fallback cases, the exception message is appended after ": " when it is non-empty, and the
	 * last two branches yield the same text.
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
			String excepcion = errores.getExceptionMessage();
			if (!excepcion.equals("")){
				mensajeEnviado = mensajeEnviado + ": " + excepcion;
			}
		} else if (errores.hayErrorDesconocido()) {
			mensajeEnviado = c.getString(R.string.error_desconocido);
			String excepcion = errores.getExceptionMessage();
			if (!excepcion.equals("")){
				mensajeEnviado = mensajeEnviado + ": " + excepcion;
			}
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
			SoapObject doc;
			Borrador borrador;
			int i;
			String qwer;
			
			// An empty reply keeps the initial code and list.
			if (response.getPropertyCount() == 0){
				return;
			}
			
			Log.i("Response_GetGeneralData", "Recoger Datos Generales. " + response.getPropertyCount());
			
			for (i = 0; i < response.getPropertyCount(); i++) {
				qwer = response.getPropertyAsString(i);
				Log.i("Response_GetGeneralData", "Texto: " + qwer);
			}
			
			// codigo y error_text
			
			try {
				// A missing or non-numeric Code becomes -3 and falls to the default branch.
				codigo = Integer.parseInt(response.getPrimitivePropertyAsString("Code"));
			} catch (Exception e1) {
				codigo = CODIGO_ERROR_CALL;
			}
			try {
				// String.valueOf turns a null value into "null", which the check below clears.
				errorText = String.valueOf(response.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception e1) {
				errorText = "";
			}
			
			if (errorText.equals("null")) {
				errorText = "";
			}
			switch(codigo){
                case CODIGO_OK:
                    // The list is rebuilt, so a repeated call replaces earlier drafts. If a child
                    // fails to parse, drafts added before it stay in the list and the outer catch
                    // records the error.
                    borradores = new ArrayList<Borrador>();
                    doc = (SoapObject) response.getProperty("Borradores");
                    for (i = 0; i < doc.getPropertyCount(); i++){
                        res =   (SoapObject) doc.getProperty(i);
                        borrador = new Borrador(res);
                        borradores.add(borrador);
                    }
                    return;
                case CODIGO_ERROR_BD:
                    // The server text travels as the message of a plain Exception.
                    errores.setUnknownException(new Exception(errorText));
                    return;
                case CODIGO_ERROR_VALIDACION:
                    // The server text becomes the UserAuthException message.
                    errores.setUserAuthException(new UserAuthException(errorText));
                    return;
				default: errores.setUnknownException(null);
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
