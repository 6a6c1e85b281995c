package com.mobile.biosign.comm;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.errors.UserAuthException;
import com.mobile.biosign.ext.R;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Clase para hacer el parse de la respuesta al método: getGeneralDataPublico
 */
public class Response_GetGeneralDataPublico implements Serializable {

	// Constantes
	private static final long serialVersionUID = 3347455655190948248L;

	private static final int CODIGO_OK = 0;
	private static final int CODIGO_ERROR_INICIAL = -1;
	private static final int CODIGO_ERROR_CALL = -3;
	private static final int CODIGO_ERROR_VALIDACION = 401;
    private static final int CODIGO_ERROR_BUSQUEDA = 801;

	// Variables
	private int codigo = CODIGO_OK;
	private String errorText = "";
	private Integer idEmpresa = -1;
	private String nombre = "";
	private String titulo1 = "";
	private String titulo2 = "";
	private Boolean tienePlantillas, tieneLocalizacion;
	private String colorCorporativo = "";
	private byte[] imagenLogo;

	private final CommErrors errores = new CommErrors();

	/**
	 * Constructor
	 */
	public Response_GetGeneralDataPublico() {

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
	 * Devolver el color corporativo de la empresa
	 *
	 * @return
	 */
	public String getColorCorporativo() {
		return colorCorporativo;
	}

	/**
	 * Devolver el control de errores de la respuesta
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
	 * Devolver el ID de la empresa resultante de la búsqueda
	 *
	 * @return
	 */
	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	/**
	 * Obtener el logo de la empresa
	 *
	 * @return
	 */
	public byte[] getImagenLogo() {
		return imagenLogo;
	}

	/**
	 * Devolver el mensaje correspondiente a los errores producidos
	 *
	 * @param ctx
	 * @return
	 */
	public String getMensaje(Context ctx) {
		String txt;

		// Categories are checked in priority order; the first match decides the text.
		if (errores.hayErrorConexion()) {
			txt = ctx.getString(R.string.error_conexion);
		} else if (errores.hayErrorComunicacion()) {
			txt = ctx.getString(R.string.error_comunicacion);
		} else if (errores.hayErrorParsing()) {
			txt = ctx.getString(R.string.error_parsing);
        } else {
            // Unlike the other categories, the authentication message is followed by the stored
            // exception message when there is one.
            if (errores.hayErrorAutenticacion()) {
                txt = ctx.getString(R.string.error_autenticacion);

                String txtEx = errores.getExceptionMessage();

                if (!txtEx.equals("")) txt = txt + ": " + txtEx;
            } else {
                txt = ctx.getString(R.string.error_desconocido);

                String txtEx = errores.getExceptionMessage();

                if (!txtEx.equals("")) txt = txt + ": " + txtEx;
            }
		}

		return txt;
	}

	/**
	 * Devolver el nombre de la empresa
	 *
	 * @return
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * Devolver si tiene localizaciones predefinidas
	 *
	 * @return
	 */
	public Boolean getTieneLocalizacion() {
		return tieneLocalizacion;
	}

	/**
	 * Devolver si la empresa tiene plantillas
	 *
	 * @return
	 */
	public Boolean getTienePlantillas() {
		return tienePlantillas;
	}

	/**
	 * Devolver el título con el mensaje de pantalla de la empresa
	 *
	 * @return
	 */
	public String getTitulo1() {
		return titulo1;
	}

	/**
	 * Devolver el subtítulo con el mensaje de pantalla de la empresa
	 *
	 * @return
	 */
	public String getTitulo2() {
		return titulo2;
	}

	/**
	 * Hacer el parse de la respuesta
	 *
	 * @param se
	 * @throws Exception
	 */
	public void processResponse(SoapObject se) throws Exception {

		// An empty response returns early with codigo CODIGO_OK and idEmpresa still -1, so success
		// alone does not prove the fields were filled.
		try {

			// Recoger datos:
			if (se.getPropertyCount() == 0) return;

			Log.i("Response_GetEndPointsEmpresa", "Recoger Datos Generales. " + se.getPropertyCount());

			for (int i = 0; i < se.getPropertyCount(); i++) {
				Log.i("Response_GetEndPointsEmpresa", "Texto: " + se.getPropertyAsString(i));
			}

			// Leer código
			try {
				// A missing or unparsable "Code" becomes CODIGO_ERROR_CALL and ends in the default
				// branch as an unknown error.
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

			// Undoes String.valueOf(null), which yields the literal text "null".
			if (errorText.equals("null")) errorText = "";

			// Depende del código:
			switch (codigo) {
				case CODIGO_OK:
					// The company ID is read from "Other1"; if it is missing or not numeric the
					// exception leaves the outer try, so fields after it keep their defaults while
					// codigo stays CODIGO_OK.
					idEmpresa = Integer.valueOf(se
							.getPrimitivePropertyAsString("Other1"));

					nombre = String.valueOf(se
							.getPrimitivePropertyAsString("Nombre"));

					titulo1 = String.valueOf(se
							.getPrimitivePropertyAsString("Titulo1"));

					titulo2 = String.valueOf(se
							.getPrimitivePropertyAsString("Titulo2"));

					// Boolean.valueOf gives false for anything other than "true" ignoring case,
					// including a missing property.
					tienePlantillas = Boolean.valueOf(se
							.getPrimitivePropertyAsString("TienePlantillas"));

                    tieneLocalizacion = Boolean.valueOf(se
                            .getPrimitivePropertyAsString("TieneLocalizacion"));

					colorCorporativo = String.valueOf(se
							.getPrimitivePropertyAsString("ColorCorporativo"));

					// The logo is optional: any read or Base64 failure leaves imagenLogo null
					// without marking the response as failed.
					try {
						String tmp = String.valueOf(se
								.getPrimitivePropertyAsString("ImagenLogo"));

						imagenLogo = Base64.decode(tmp, Base64.DEFAULT);
					} catch (Exception ex) {
						imagenLogo = null;
					}

					break;
				case CODIGO_ERROR_VALIDACION:
					errores.setUserAuthException(null);
					break;
                // 801 is reported as an authentication error carrying the server's errorText, so
                // getMensaje appends that text.
                case CODIGO_ERROR_BUSQUEDA:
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
	 * @param e
	 */
	public void setError(Exception e) {
		errores.setException(e);
	}

	/**
	 * Añadir el logo de la empresa
	 *
	 * @param imagenLogo
	 */
	public void setImagenLogo(byte[] imagenLogo) {
		this.imagenLogo = imagenLogo;
	}

	/**
	 * Añadir si tiene localizaciones predefinidas
	 *
	 * @param tieneLocalizacion
	 */
	public void setTieneLocalizacion(Boolean tieneLocalizacion) {
		this.tieneLocalizacion = tieneLocalizacion;
	}
}
