package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.data.TipoDocumento;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.ext.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para hacer el parse de la respuesta al método: getTiposDocumento
 */
public class Response_GetTiposDocumento implements Serializable {

	// Constantes
	private static final long serialVersionUID = 7560211476008023636L;

	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_VALIDACION = 401;

	// Variables
	private int codigo = CODIGO_OK;
	private String errorText = "";

	private final CommErrors errores = new CommErrors();

	private ArrayList<TipoDocumento> tiposDocumento = new ArrayList<TipoDocumento>();

	/**
	 * Constructor
	 */
	public Response_GetTiposDocumento() {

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
	 * Devolver el control de errores
	 *
	 * @return
	 */
	public CommErrors getErrores() {
		return errores;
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
	 * Devolver el mensaje correspondiente al estado que contiene la respuesta del servicio
	 *
	 * @param ctx
	 * @return
	 */
	public String getMensaje(Context ctx) {
		String txt;

		if (errores.hayErrorConexion()) {
			txt = ctx.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorComunicacion()) {
			txt = ctx.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorParsing()) {
			txt = ctx.getString(R.string.error_parsing);
		} else if (errores.hayErrorAutenticacion()) {
			txt = ctx.getString(R.string.error_autenticacion);

			String txtEx = errores.getExceptionMessage();

			if (!txtEx.equals("")) txt = txt + ": " + txtEx;
		} else if (errores.hayErrorDesconocido()) {
			txt = ctx.getString(R.string.error_desconocido);

			String txtEx = errores.getExceptionMessage();

			if (!txtEx.equals("")) txt = txt + ": " + txtEx;
		} else {
			txt = ctx.getString(R.string.error_desconocido);

			String txtEx = errores.getExceptionMessage();

			if (!txtEx.equals("")) txt = txt + ": " + txtEx;
		}

		return txt;
	}

	/**
	 * Devolver los tipos de documento definidos para la empresa
	 *
	 * @return
	 */
	public ArrayList<TipoDocumento> getTiposDocumento() {
		return tiposDocumento;
	}

	/**
	 * Hacer el parse de la respuesta
	 *
	 * @param se
	 * @throws Exception
	 */
	public void processResponse(SoapObject se) throws Exception {

		// An empty response returns with codigo CODIGO_OK and tiposDocumento unchanged.
		try {

			// Recoger datos:
			if (se.getPropertyCount() == 0) return;

			Log.i("Response_GetTiposDocumento", "Recoger Tipos Documento. " + se.getPropertyCount());

			for (int i = 0; i < se.getPropertyCount(); i++) {
				Log.i("Response_GetTiposDocumento_", "Texto: " + se.getPropertyAsString(i));
			}

			// Leer código
			try {
				// A missing or non-numeric "Code" becomes CODIGO_ERROR_CALL, handled by the
				// default branch.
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

			// Maps the literal "null" produced by String.valueOf(null) back to "".
			if (errorText.equals("null")) errorText = "";

			// Depende del código:
			switch (codigo) {
				case CODIGO_OK:
					// The list is replaced before filling, so a failure partway through leaves
					// only the types parsed so far.
					tiposDocumento = new ArrayList<TipoDocumento>();

					// A missing "DocumentsTypes" or a non-object child throws and is caught below
					// as an unknown error.
					SoapObject tipos = (SoapObject) se.getProperty("DocumentsTypes");

					for (int i = 0; i < tipos.getPropertyCount(); i++) {
						SoapObject tipo = (SoapObject) tipos.getProperty(i);

						TipoDocumento tipoRec = new TipoDocumento(tipo);

						tiposDocumento.add(tipoRec);
					}
					break;
				case CODIGO_ERROR_VALIDACION:
					// The server's errorText goes in the exception so getMensaje can append it to
					// the authentication text.
					errores.setUserAuthException(new UserAuthException(errorText));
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
}
