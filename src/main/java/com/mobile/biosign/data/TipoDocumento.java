/*
 * Builds a document type either from stored values or from a SOAP reply. The SOAP path reads the
 * id, name and signature count, maps the signing mode, and turns each SignDetails child into a
 * TipoFirma. The list keeps the reply's order, so TipoFirma.getTextoByPosicion can index it by
 * signature position.
 */
package com.mobile.biosign.data;

import com.mobile.biosign.data.FirmaPendiente.ModoFirma;
import com.mobile.biosign.helpers.UtilsString;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

//*******************************************************************************
//Esta clase contiene información del TipoDocumento. Entre otros cosas,
// contiene parametros con el modo de firma y los tipos de Firma del documento.
//*******************************************************************************
public class TipoDocumento {

	//Constantes De La Respuesta
	public final String RESPONSE_PARAM_ID_TIPO = "IdTipoDocumento";
	public final String RESPONSE_PARAM_NOMBRE = "NombreTipoDocumento";
	public final String RESPONSE_PARAM_NUM_FIRMAS = "NumFirmas";
	public final String RESPONSE_PARAM_TIPOS_FIRMA = "SignDetails";
	public final String RESPONSE_PARAM_MODO_FIRMA = "ModoFirma";
	public final String RESPONSE_PARAM_FLUJO_FIRMA = "FlujoFirma";

	/**
	 * Package-private and null until a constructor sets it.
	 */
	ArrayList<TipoFirma> tiposFirma=null;



	private String idTipoDocumento;
	private String nombreTipoDocumento;
	private int numFirmas;
	private ModoFirma modoFirma;

	//Constructores
	public TipoDocumento(int idtF,String nombreTipoDocumento,int numFirmas,int modoF,ArrayList<TipoFirma> tFirmas ) {
		super();
		idTipoDocumento=String.valueOf(idtF);
		this.nombreTipoDocumento = nombreTipoDocumento;
		this.numFirmas = numFirmas;
		// modoF is used as an index into ModoFirma.values(), so it must be between 0 and the count
		// of modes minus one, or an ArrayIndexOutOfBoundsException is thrown.
		this.modoFirma=ModoFirma.values()[modoF];
		tiposFirma=tFirmas;

	}

	public TipoDocumento(SoapObject data) {
		super();

		idTipoDocumento=data.getProperty(RESPONSE_PARAM_ID_TIPO).toString();
		nombreTipoDocumento=data.getProperty(RESPONSE_PARAM_NOMBRE).toString();
		// A non-numeric NumFirmas throws NumberFormatException and stops construction.
		numFirmas=Integer.valueOf(data.getProperty(RESPONSE_PARAM_NUM_FIRMAS).toString());

		try{
			// Only 1 gives ELECTRONICA. Any other value, for example 2, gives BIOMETRICA, as does
			// any failure to read or parse the property.
			int modoF = UtilsString.getInt( data.getProperty( RESPONSE_PARAM_MODO_FIRMA ).toString() );
			if ( modoF == 1 ){
				this.modoFirma=ModoFirma.ELECTRONICA;
			}else{//Defecto
				this.modoFirma=ModoFirma.BIOMETRICA;
			}
		}catch(Exception e){
			this.modoFirma=ModoFirma.BIOMETRICA;
		}

		tiposFirma=new ArrayList<TipoFirma> ();
		//Parseando tiposFirma
		SoapObject tfs = (SoapObject) data.getProperty(RESPONSE_PARAM_TIPOS_FIRMA);
		for(int i=0;i<tfs.getPropertyCount();i++){
			SoapObject tf = (SoapObject) tfs.getProperty(i);
			tiposFirma.add(new TipoFirma(tf) );
		}

	}
	//Getters and setters
	public String getIdTipoDocumento() {
		return idTipoDocumento;
	}
	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}
	public String getNombreTipoDocumento() {
		return nombreTipoDocumento;
	}
	public void setNombreTipoDocumento(String nombreTipoDocumento) {
		this.nombreTipoDocumento = nombreTipoDocumento;
	}
	public int getNumFirmas() {
		return numFirmas;
	}
	public void setNumFirmas(int numFirmas) {
		this.numFirmas = numFirmas;
	}
	public ModoFirma getModoFirma() {
		return modoFirma;
	}
	public void setModoFirma(ModoFirma modoFirma) {
		this.modoFirma = modoFirma;
	}
	public ArrayList<TipoFirma> getTiposFirma() {
		return tiposFirma;
	}
	public void setTiposFirma(ArrayList<TipoFirma> tiposFirma) {
		this.tiposFirma = tiposFirma;
	}
}
