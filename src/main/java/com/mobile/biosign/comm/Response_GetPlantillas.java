package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.data.Plantilla;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.ext.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para hacer el parse de la respuesta con la lista de plantillas
 */
public class Response_GetPlantillas implements Serializable {

	// Constantes
	private static final long serialVersionUID = 580844173643074832L;

	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_VALIDACION = 401;
	private static final int CODIGO_ERROR_BD = 1101;

	// Variables
	private int codigo = CODIGO_OK;
	private String errorText = "";
	private ArrayList<Plantilla> plantillas = new ArrayList<Plantilla>();

	private CommErrors errores = new CommErrors();

	private String REQUEST_PARAM_ID = "Id";
	private String REQUEST_PARAM_NOMBRE = "Nombre";
	private String REQUEST_PARAM_FILENAME = "Filename";
	private String REQUEST_PARAM_ID_TIPO_FIRMA = "IdTipoFirma";
	private String REQUEST_PARAM_FECHA_ACT = "FechaAct";

	/**
	 * Constructor
	 */
	public Response_GetPlantillas() {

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
	 * Devolver lista de plantillas
	 *
	 * @return
	 */
	public ArrayList<Plantilla> getPlantillas() {
		return plantillas;
	}

	/**
	 * Hacer el parse de la respuesta
	 *
	 * @param se
	 * @throws Exception
	 */
	public void processResponse(SoapObject se) throws Exception {

		// An empty response returns with codigo CODIGO_OK and the initial empty list.
		try {

			// Recoger datos:
			if (se.getPropertyCount() == 0) return;

			Log.i("Response_GetGeneralData", "Recoger Datos Generales. " + se.getPropertyCount());

			for (int i = 0; i < se.getPropertyCount(); i++) {
				Log.i("Response_GetGeneralData", "Texto: " + se.getPropertyAsString(i));
			}

			// Leer código
			try {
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
					// The cast and getProperty throw if "Plantillas" is missing or not a complex
					// object; the outer catch then records an unknown error.
					SoapObject soPlantillas = (SoapObject) se.getProperty("Plantillas");
					int lenPlantillas = soPlantillas.getPropertyCount();

					// A fresh list is built so a repeated parse does not accumulate templates from
					// earlier calls; if an item fails midway, the partial list stays visible.
					plantillas = new ArrayList<Plantilla>();

					for (int i = 0; i < lenPlantillas; i++) {
						SoapObject so2 = (SoapObject) soPlantillas.getProperty(i);

						// Each field goes through String.valueOf, so a missing one reaches
						// Plantilla as the text "null".
						String id = String.valueOf(so2.getPrimitivePropertyAsString(REQUEST_PARAM_ID));
						String nombre = String.valueOf(so2.getPrimitivePropertyAsString(REQUEST_PARAM_NOMBRE));
						String fichero = String.valueOf(so2.getPrimitivePropertyAsString(REQUEST_PARAM_FILENAME));
						String tipo_firma = String.valueOf(so2.getPrimitivePropertyAsString(REQUEST_PARAM_ID_TIPO_FIRMA));
						String fecha_act = String.valueOf(so2.getPrimitivePropertyAsString(REQUEST_PARAM_FECHA_ACT));

						Plantilla sc = new Plantilla(id, nombre, fichero, tipo_firma, fecha_act);

						plantillas.add(sc);
					}

					break;
				case CODIGO_ERROR_VALIDACION:
					errores.setUserAuthException(new UserAuthException(errorText));
					break;
				// 1101 carries the server's errorText as an unknown error, so getMensaje shows it
				// after the generic text.
				case CODIGO_ERROR_BD:
					errores.setUnknownException(new Exception(errorText));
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
            	- 1101: error de la BD en el servidor.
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
}
