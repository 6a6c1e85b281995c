package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.data.ContadorFirmasEnServidor;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.errors.ValorContadorFirmasException;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para hacer el parse de la respuesta al método: getValorContadorFirma
 */
public class Response_GetValorContadorFirma implements Serializable {

	// Constantes
	private static final long serialVersionUID = 7560211476008023636L;

	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_VALIDACION = 401;
	private static final int CODIGO_ERROR_ESTADO_FIRMA = 601;

	// Variables
	private int codigo = CODIGO_OK;
	private String errorText = "";

	private final CommErrors errores = new CommErrors();

	private ContadorFirmasEnServidor contadorFirmasEnServidor;

	/**
	 * Constructor
	 */
	public Response_GetValorContadorFirma() {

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
	 * Devolver la clase contenedora de los resultados obtenidos
	 *
	 * @return
	 */
	public ContadorFirmasEnServidor getContadorFirmasEnServidor() {
		return contadorFirmasEnServidor;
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
		} else if (errores.hayValorContadorFirmasError()) {
			txt = ctx.getString(R.string.recuperar_contador_firmas_error_respuesta);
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
	 * Hacer el parse de la respuesta
	 *
	 * @param se
	 * @throws Exception
	 */
	public void processResponse(SoapObject se) throws Exception {

		// An empty response returns with codigo CODIGO_OK but contadorFirmasEnServidor still null,
		// so callers must check it before use.
		try {

			// Recoger datos:
			if (se.getPropertyCount() == 0) return;

			Log.i("Response_GetValorContadorFirma", "Recoger ValorContadorFirma. " + se.getPropertyCount());

			for (int i = 0; i < se.getPropertyCount(); i++) {
				Log.i("Response_GetValorContadorFirma", "Texto: " + se.getPropertyAsString(i));
			}

			// Leer código
			try {
				// A missing or non-numeric "Code" becomes CODIGO_ERROR_CALL and ends as an unknown
				// error.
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

			if (errorText.equals("null")) errorText = "";

			// Depende del código:
			switch (codigo) {
				case CODIGO_OK:
					// The whole response object is passed on; any exception from that constructor
					// is caught below and leaves the counter null.
					contadorFirmasEnServidor = new ContadorFirmasEnServidor(se);
					break;
				case CODIGO_ERROR_VALIDACION:
					// No exception is stored for 401, so getMensaje shows the authentication text
					// with nothing appended.
					errores.setUserAuthException(null);
					break;
				// 601 gets its own error type so getMensaje can show the counter-specific message
				// instead of the generic one.
				case CODIGO_ERROR_ESTADO_FIRMA:
					ValorContadorFirmasException vcfe = new ValorContadorFirmasException(errorText);
					errores.setValorContadorFirmasException(vcfe);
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
            	- 601: error en el estado de la firma.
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
