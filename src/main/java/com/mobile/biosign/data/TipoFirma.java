/*
 * Holds a signature type's code and display text, built directly or from a SOAP reply. Static
 * helpers build position codes by prefixing "f", and look up a position's text in the matching
 * TipoDocumento.
 */
package com.mobile.biosign.data;

import android.util.Log;

import com.mobile.biosign.helpers.UtilsString;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

//*******************************************************************************
//Esta clase contiene información del TipoFirma. Entre otros, el tipo de firma,
// y el texto con que se ha de mostrar.
//*******************************************************************************
public class TipoFirma {
	private static String PREFIJO="f";

	//Constantes De La Respuesta
	public final String RESPONSE_PARAM_CODIGO = "Codigo";
	public final String RESPONSE_PARAM_TEXTO = "Texto";
	public final String RESPONSE_PARAM_ID_USUARIO = "Usuario";



	private String codigo;
	private String texto;
	//Constructores
	public TipoFirma(String codigo, String texto) {
		super();
		this.codigo = codigo;
		this.texto = texto;
	}

	public TipoFirma(SoapObject data) {
		super();
		// Both values are read as text and passed through UtilsString.getString before being
		// stored.
		codigo = UtilsString.getString( data.getProperty(RESPONSE_PARAM_CODIGO).toString() );
		texto= UtilsString.getString( data.getProperty(RESPONSE_PARAM_TEXTO).toString() );
	}

	//Getters and Setters
	public String getCodigo() {
		return codigo;
	}
	public String getTexto() {
		return texto;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	/**
	 * Uses the document's current signature position, so a position of 2 gives "f2".
	 */
	public static String getCodigoByPosicion(Documento doc){
		return PREFIJO+String.valueOf(doc.getPosicionFirmaActual());
	}

	public static String getCodigoByPosicion(int  posicion){
		return PREFIJO + String.valueOf( posicion );
	}

	/**
	 * Every type is scanned, and when several ids match, the last match wins. The result is ""
	 * when nothing matches, or when an exception is caught, such as an out-of-range position or a
	 * non-numeric type id, which also ends the scan early.
	 */
	public static String getTextoByPosicion(ArrayList<TipoDocumento> tiposdoc, Documento doc, int posicion){
		String text="";
		int idtipodoc = doc.getIdTipoDocumento();
		try{
			for(TipoDocumento tipodoc:tiposdoc){
				if(Integer.valueOf(tipodoc.getIdTipoDocumento())==idtipodoc){
					text = tipodoc.getTiposFirma().get(posicion).getTexto();
				}
			}
		}catch(Exception e){
			Log.i("ERROR", "Error obteniendo texto firma " + posicion);
		}
		return text;
	}



}
