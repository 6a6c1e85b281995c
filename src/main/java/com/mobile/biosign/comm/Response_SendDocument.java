/*
 * Turns the SOAP reply of a document-send call into a status code, an error text and flags in a
 * CommErrors holder, then picks a user-facing message from them. A caller constructs it, then
 * passes the reply to processResponse or a transport failure to setError. Only after that does it
 * read getCodigo, getErrores or getMensaje, because getMensaje depends only on the flags those
 * earlier calls set.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Response_SendDocument implements Serializable {

	private static final long serialVersionUID = 1027156608355871893L;

	private static final int CODIGO_ERROR_CREDENCIALES = 401;	
	
	
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_DOCUMENTO = 404;
	private static final int CODIGO_ERROR_TIPO_DOCUMENTO = 403;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_EMAIL = 405;
	private static final int CODIGO_ERROR_FECHA = 406;
	private static final int CODIGO_ERROR_NOMBRE_FICHERO = 407;
	private static final int CODIGO_ERROR_FICHERO = 408;
	private static final int CODIGO_ERROR_CREANDO_DOCUMENTO = 1005;
	private static final int CODIGO_ERROR_INSERTANDO_DOCUMENTO = 1006;
	private static final int CODIGO_ERROR_ALMACENANDO_DOCUMENTO = 1007;
	/**
	 * Stays CODIGO_OK when the reply has no properties, because processResponse returns before
	 * touching it.
	 */
	private int codigo;
	private String errorText;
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
	
	public Response_SendDocument() {
		super();
		this.codigo = CODIGO_OK;
		this.errorText = "";
		this.errores = new CommErrors();		
	}
	
	/**
	 * Flags are checked in a fixed priority, so a connection error hides any server error text.
	 * Only when no flag matches does the server's ErrorText win. With no ErrorText either, the
	 * generic unknown-error string is used, with the exception message appended when it is
	 * non-empty.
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
		} else if (errores.hayDocumentRequestError()) {
			mensaje = contexto.getString(R.string.error_desconocido_send_borrador);			
		} else if (errores.hayDocumentReadError()) {
			mensaje = contexto.getString(R.string.error_desconocido_get_documentos);
		} else if ((errorText == null) || (errorText.equals(""))) {
			mensaje = contexto.getString(R.string.error_desconocido);
			String m = errores.getExceptionMessage();
			if (!m.equals("")) {
				mensaje += ": " + m;
			}
		} else {
			mensaje = errorText;
		}
		return mensaje;
	}	
	
	public void processResponse(SoapObject response) throws Exception {
		try {
			if (response.getPropertyCount() == 0) {
				return;
			}

			Log.i("Response_SendDocument", "Envio Documento. " + response.getPropertyCount());
			for (int i=0;i < response.getPropertyCount(); i++)
				Log.i("Response_SendDocument", "Texto: " + response.getPropertyAsString(i));
			
			try {
				// A missing or non-numeric Code, e.g. "abc", gives CODIGO_ERROR_CALL (-3), which
				// the switch sends to the default unknown-error branch.
				codigo = Integer.parseInt(response.getPrimitivePropertyAsString("Code"));
			} catch (Exception ex) {
				codigo = CODIGO_ERROR_CALL;
			}			
			try {
				// String.valueOf turns a null value into the text "null", which the next check
				// maps back to "".
				errorText = String.valueOf(response.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception ex) {
				errorText = "";
			}
            if (errorText.equals("null")) {
                errorText = "";
            }
			
			// Codes 404 to 408 and 1005 to 1007 all set the same document-request flag, so
			// getMensaje shows one send-draft message for all of them. Any unlisted code, e.g.
			// 500, is recorded as unknown.
			switch (codigo) {
			case CODIGO_OK:
				break;
			case CODIGO_ERROR_CREDENCIALES:
				errores.setUserAuthException(null);
				break;
			case CODIGO_ERROR_DOCUMENTO:
			case CODIGO_ERROR_TIPO_DOCUMENTO:
			case CODIGO_ERROR_EMAIL:
			case CODIGO_ERROR_FECHA:
			case CODIGO_ERROR_NOMBRE_FICHERO:
			case CODIGO_ERROR_FICHERO:
			case CODIGO_ERROR_CREANDO_DOCUMENTO:
			case CODIGO_ERROR_INSERTANDO_DOCUMENTO:
			case CODIGO_ERROR_ALMACENANDO_DOCUMENTO:
				errores.setDocumentRequestError(null);
				break;
			default:
				errores.setUnknownException(null);
				break;
			}			
		} catch (Exception ex) {
			// Any failure inside, such as a null reply, is recorded rather than thrown, so callers
			// learn of it only through getErrores or getMensaje.
			errores.setUnknownException(ex);
		}
	}
	
	public void setError(Exception e) {
		errores.setException(e);
	}

}
