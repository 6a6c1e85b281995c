/*
 * Parses the reply to a public document listing, following the same flow as the draft listing:
 * Code and ErrorText are read at the top level, and code 200 yields one Documento per child of the
 * Documentos property. Code 201 means success with no documents, 401 marks an authentication error
 * and any other code an unknown one. setError records failures of the request itself, and
 * getMensaje maps the recorded category to a localized message.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Response_GetDocumentsPublico implements Serializable {

	private static final long serialVersionUID = 7560211476008023636L;
	
	/**
	 * The success codes here are 200 and 201, not 0.
	 */
	private final static int CODIGO_OK = 200; //ok con documentos
	private final static int CODIGO_OK_NO_DOCUMENTOS = 201; //ok sin documentos
	private final static int CODIGO_ERROR_VALIDACION = 401;
	private final static int CODIGO_ERROR_CALL = -3;
	private final static int CODIGO_ERROR_INICIAL = -1;
	
	/**
	 * Starts at 0, which is none of the codes below. An empty reply returns before Code is read,
	 * leaving 0 and no recorded error.
	 */
	private int codigo = 0;
	private String errorText = "";
	private final CommErrors errores = new CommErrors();
	private ArrayList<Documento> documentos = new ArrayList<Documento>();

	
	// getters
	
	public int getCodigo() {
		return codigo;
	}
	
	public ArrayList<Documento> getDocumentos(){
		return documentos;
	}
	
	public CommErrors getErrores() {
		return errores;
	}
	
	public String getErrorText() {
		return errorText;
	}

	/**
	 * Unlike Response_GetBorradores, a connection error here gets error_conexion, distinct from
	 * the communication text. Otherwise the first matching category wins, with the exception
	 * message appended after ": " when present.
	 */
	public String getMensaje (Context c) {
		String mensajeEnviado = "";
		
		if (errores.hayErrorConexion()) { 
			mensajeEnviado = c.getString(R.string.error_conexion);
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
			Documento documento;
			int i;
			String qwer;
			
			if (response.getPropertyCount() == 0){
				return;
			}
			
			Log.i("Response_GetDocumenta", "Recoger Documentoa. " + response.getPropertyCount());
			
			for (i = 0; i < response.getPropertyCount(); i++) {
				qwer = response.getPropertyAsString(i);
				Log.i("Response_GetDocuments_", "Texto: " + qwer);
			}
			
			// codigo y error_text
			
			try {
				// A missing or non-numeric Code becomes -3 and is handled as unknown by the
				// default branch.
				codigo = Integer.parseInt(response.getPrimitivePropertyAsString("Code"));
			} catch (Exception e1) {
				codigo = CODIGO_ERROR_CALL;
			}
			try {
				// String.valueOf turns a null value into "null", which the check below clears to
				// an empty string.
				errorText = String.valueOf(response.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception e1) {
				errorText = "";
			}
			
			if (errorText.equals("null")) {
				errorText = "";
			}
			switch(codigo){
			case CODIGO_OK:
				// Rebuilt on each success. Documents parsed before a failing child stay in the
				// list.
				documentos = new ArrayList<Documento>();
				doc = (SoapObject) response.getProperty("Documentos");
				for (i = 0; i < doc.getPropertyCount(); i++){
					res =   (SoapObject) doc.getProperty(i);
					documento = new Documento(res);
					documentos.add(documento);
				}
				return;
			// Leaves documentos untouched, which is an empty list on a fresh object.
			case CODIGO_OK_NO_DOCUMENTOS: return;
			// No exception is attached, so the server text remains only in errorText.
			case CODIGO_ERROR_VALIDACION: errores.setUserAuthException(null); return;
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
