/*
 * Maps the SOAP reply of a skip-signature call to a status code, an error text and CommErrors
 * flags, from which getMensaje builds a user-facing message. processResponse, or setError for a
 * transport failure, must run first, since getMensaje reads only the state those calls leave.
 */
package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class Response_SkipSignature implements Serializable {
	
	private static final long serialVersionUID = 537082509853610431L;
	
	private static final int CODIGO_ERROR_CREDENCIALES = 401;
	
	private static final int CODIGO_ERROR_INICIAL = -1;
	/**
	 * Success here is 200, so a reply with Code 0 counts as an error.
	 */
	private static final int CODIGO_OK = 200;
	private static final int CODIGO_ERROR_CALL = -3;	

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
	
	public Response_SkipSignature() {
		super();
		this.codigo = 0;
		this.errorText = "";
		this.errores = new CommErrors();		
	}
	
	/**
	 * Flags take priority over server text. With no flag set, a non-empty ErrorText is returned as
	 * is; otherwise the generic unknown-error string is used, with the exception message appended
	 * when non-empty.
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
				// An unparseable Code becomes -3 and lands in the default branch below.
				codigo = Integer.parseInt(response.getPrimitivePropertyAsString("Code"));
			} catch (Exception ex) {
				codigo = CODIGO_ERROR_CALL;
			}			
			try {
				errorText = String.valueOf(response.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception ex) {
				errorText = "";
			}
            // String.valueOf yields "null" for a null value, which is reset here to "".
            if (errorText.equals("null")) {
                errorText = "";
            }

			switch (codigo) {
			case CODIGO_OK:
				break;
			case CODIGO_ERROR_CREDENCIALES:
				errores.setUserAuthException(null);
				break;
			// Every code other than 200 and 401 is an unknown error carrying the server's
			// ErrorText. E.g. Code 500 with ErrorText "x" records an Exception whose message is
			// "x".
			default:
				Exception ex = new Exception(errorText);
				errores.setUnknownException(ex);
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
