package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para hacer el parse de la respuesta con los endpoints de la empresa
 */
public class Response_GetEndPointsEmpresa implements Serializable {

	// Constantes
	private static final long serialVersionUID = 1027156608355871893L;

	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_VALIDACION = 401;

	// Variables
	private int codigo = CODIGO_OK;
	private String errorText = "";
	private String endPointFirma = "";
	private String endPointSynDevices = "";
	private String endPointFirmaElectronica = "";

	private CommErrors errores = new CommErrors();

	/**
	 * Constructor
	 */
	public Response_GetEndPointsEmpresa() {

	}

	/**
	 * Devolver el código retornado por el servicio
	 *
	 * @return
	 */
	public int getCodigo() {
		return codigo;
	}

	/**
	 * Devolver el texto del error retornado por el servicio
	 *
	 * @return
	 */
	public String getErrorText() {
		return errorText;
	}

	/**
	 * Devolver endPointFirma
	 *
	 * @return
	 */
	public String getEndPointFirma() {
		return endPointFirma;
	}

	/**
	 * Devolver endPointSynDevices
	 *
	 * @return
	 */
	public String getEndPointSyncDevices() {
		return endPointSynDevices;
	}

	/**
	 * Devolver endPointFirmaElectronica
	 *
	 * @return
	 */
	public String getEndPointFirmaElectronica() {
		return endPointFirmaElectronica;
	}


	/**
	 * Hacer el parse de la respuesta
	 *
	 * @param se
	 * @throws Exception
	 */
	public void processResponse(SoapObject se) throws Exception {

		// An empty SOAP object returns here with an unknown error recorded, so callers do not go on
		// with empty endpoints.
		try {

			// Recoger datos:
			if (se.getPropertyCount() == 0) {
				errores.setUnknownException(null);
				return;
			}

			Log.i("Response_GetEndPointsEmpresa", "Recoger Datos Generales. " + se.getPropertyCount());

			for (int i = 0; i < se.getPropertyCount(); i++) {
				Log.i("Response_GetEndPointsEmpresa", "Texto: " + se.getPropertyAsString(i));
			}

			// Leer código
			try {
				// A missing or non-numeric "Code" becomes CODIGO_ERROR_CALL, which falls to the
				// default branch and records an unknown error.
				codigo = Integer.parseInt(se
						.getPrimitivePropertyAsString("Code"));
			} catch (Exception ex) {
				codigo = CODIGO_ERROR_CALL;
			}

			// Leer el texto del error
			try {
				errorText = String.valueOf(se
						.getPrimitivePropertyAsString("ErrorText"));
			} catch (Exception ex1) {
				errorText = "";
			}

			// String.valueOf turns a null property into the text "null"; it is mapped back to ""
			// so getMensaje and callers never show it.
			if (errorText.equals("null")) errorText = "";

			// Depende del código:
			switch (codigo) {
				case CODIGO_OK:

					// String.valueOf means an absent endpoint can come out as the text "null"
					// rather than null; these three values are not normalised like errorText.
					endPointFirma = String.valueOf(se
							.getPrimitivePropertyAsString("Endpointfirma"));
					endPointSynDevices = String.valueOf(se
							.getPrimitivePropertyAsString("Endpointsyncdevices"));
					endPointFirmaElectronica = String.valueOf(se
							.getPrimitivePropertyAsString("Endpointfirmaelectronica"));
					break;
				case CODIGO_ERROR_VALIDACION:
					// A 401 records an authentication error with no exception, so getMensaje shows
					// only the generic authentication text.
					errores.setUserAuthException(null);
					break;
				default:
					errores.setUnknownException(null);
					break;
			}

		} catch (Exception e) {
            /*
            	Codigos especiales:
            	- 0: todo OK
            	- -1: valor inicial, no se ha leido bien.
            	- -3: call, no se ha leido bien
            	- 401: El password es incorrecto
            */
			errores.setUnknownException(e);
		}
	}

	/**
	 * Añadir el error
	 *
	 * @param errorText
	 */
	public void setError(Exception errorText) {
		errores.setException(errorText);
	}

	/**
	 * Devolver los errores encontrados
	 *
	 * @return
	 */
	public CommErrors getErrores() {
		return errores;
	}

	/**
	 * Devolver el mensaje correspondiente a los errores producidos
	 *
	 * @param ctx
	 * @return
	 */
	public String getMensaje(Context ctx) {
		String txt;

		// The checks run in priority order; only the first matching category produces a message.
		// Connection errors here reuse the communication text.
		if (errores.hayErrorConexion()) {
			txt = ctx.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorComunicacion()) {
			txt = ctx.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorParsing()) {
			txt = ctx.getString(R.string.error_parsing);
		} else if (errores.hayErrorAutenticacion()) {
			txt = ctx.getString(R.string.error_autenticacion);
		} else {
			// The exception message is appended only in the fallback branch, e.g. "<desconocido>:
			// timeout".
			txt = ctx.getString(R.string.error_desconocido);

			String txtEx = errores.getExceptionMessage();

			if (!txtEx.equals("")) txt = txt + ": " + txtEx;
		}

		return txt;
	}
}
