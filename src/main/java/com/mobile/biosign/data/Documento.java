/*
 * Server document record built from a SOAP object: titles, signature counters, type, state,
 * signing flow and a list of pending signatures. Status helpers combine a local file check through
 * FilesManager with a comparison of estado against Global.ESTADO_FIRMADO. Lookups by file path use
 * fileRealName, which only a setter fills. A static helper finds a document by id in a list.
 */
package com.mobile.biosign.data;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.ext.Global;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.UtilsString;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Documento {

	// -----COSTANTES---------------------------------------------------------//
	private static final String RESPONSE_PARAM_ID_INT = "IdInt";
	private static final String RESPONSE_PARAM_TITULO_1 = "Titulo1";
	private static final String RESPONSE_PARAM_TITULO_2 = "Titulo2";
	private static final String RESPONSE_PARAM_NOMBRE_ARCHIVO = "NombreArchivo";
	private static final String RESPONSE_PARAM_NUM_FIRMAS = "NumFirmas";
	private static final String RESPONSE_PARAM_ID_TIPO = "IdTipoDocumento";
	private static final String RESPONSE_PARAM_ESTADO = "Estado";
	private static final String RESPONSE_PARAM_NUM_FIRMA_ACTUAL = "NumFirmaActual";
	private static final String RESPONSE_PARAM_TIPO_DOCUMENTO = "TipoDocumento";
	/**
	 * Holds a nested SOAP object in which each child describes one pending signature.
	 */
	private static final String RESPONSE_PARAM_FIRMAS_PENDIENTES = "Firmas";
	private static final String RESPONSE_PARAM_FLUJO_FIRMA = "FlujoFirma";

	// -----------------------------------------------------------------------//

	public enum FlujoFirma {
		/**
		 * SECUENCIAL is chosen when the server sends 0 or the value can't be read; any other
		 * number gives ALEATORIA.
		 */
		SECUENCIAL, ALEATORIA;
	}

	private int idInt;
	private String titulo1;
	private String titulo2;
	private String fileDisplayName;
	/**
	 * Never set by the SOAP constructor; the SOAP "NombreArchivo" goes to fileDisplayName instead.
	 * getIsDownloaded and getFilePath need this to be set through setFileRealName first.
	 */
	private String fileRealName;
	private int numFirmas;
	private int idTipoDocumento;
	private int estado;
	private int numFirmaActual;
	private String tipoDocumento;
	private FlujoFirma flujoFirma;
	/**
	 * Starts empty, and the SOAP constructor replaces it with a list that is never null.
	 */
	ArrayList<FirmaPendiente> listaFirmasPendientes = new ArrayList<FirmaPendiente>();

	public String getFileDisplayName() {
		return fileDisplayName;
	}

	public void setFileDisplayName(String fileDisplayName) {
		this.fileDisplayName = fileDisplayName;
	}

	public String getFileRealName() {
		return fileRealName;
	}

	public void setFileRealName(String fileRealName) {
		this.fileRealName = fileRealName;
	}

	public FlujoFirma getFlujoFirma() {
		return flujoFirma;
	}

	public void setFlujoFirma(FlujoFirma flujoFirma) {
		this.flujoFirma = flujoFirma;
	}

	public ArrayList<FirmaPendiente> getListaFirmasPendientes() {
		return listaFirmasPendientes;
	}

	public void setListaFirmasPendientes(ArrayList<FirmaPendiente> listaFirmasPendientes) {
		this.listaFirmasPendientes = listaFirmasPendientes;
	}

	/**
	 * Scalar fields are parsed first; a missing scalar property is not caught here and aborts
	 * construction. Only the flow and the pending-signature list have fallbacks.
	 */
	public Documento(SoapObject serverDocumento) {
		this.idInt = UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_ID_INT).toString());
		this.titulo1 = UtilsString.getString(serverDocumento.getProperty(Documento.RESPONSE_PARAM_TITULO_1).toString());
		this.titulo2 = UtilsString.getString(serverDocumento.getProperty(Documento.RESPONSE_PARAM_TITULO_2).toString());
		this.fileDisplayName = UtilsString.getString(serverDocumento.getProperty(Documento.RESPONSE_PARAM_NOMBRE_ARCHIVO).toString());
		this.numFirmas = UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_NUM_FIRMAS).toString());
		this.idTipoDocumento = UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_ID_TIPO).toString());
		this.estado = UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_ESTADO).toString());
		this.numFirmaActual = UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_NUM_FIRMA_ACTUAL).toString());
		this.tipoDocumento = UtilsString.getString(serverDocumento.getProperty(Documento.RESPONSE_PARAM_TIPO_DOCUMENTO).toString());
		// If the flow property is missing or fails to parse, the catch below falls back to
		// sequential.
		try {
			if (UtilsString.getInt(serverDocumento.getProperty(Documento.RESPONSE_PARAM_FLUJO_FIRMA).toString()) == 0) {
				this.flujoFirma = FlujoFirma.SECUENCIAL;
			} else {
				this.flujoFirma = FlujoFirma.ALEATORIA;
			}
		} catch (Exception e) {
			//Por defecto secuencial
			this.flujoFirma = FlujoFirma.SECUENCIAL;
		}
		// A child that fails to parse is logged and skipped. A null or missing "Firmas" property
		// leaves the list empty, and the list is stored in every case.
		ArrayList<FirmaPendiente> tempListaFirmas = new ArrayList<FirmaPendiente>();
		SoapObject serverFirmasPendientes;
		try	{
			serverFirmasPendientes = (SoapObject) serverDocumento.getProperty(Documento.RESPONSE_PARAM_FIRMAS_PENDIENTES);	
			if (serverFirmasPendientes != null){
				int canti = serverFirmasPendientes.getPropertyCount();
				for (int i = 0; i < canti; i++) {
					try {
						tempListaFirmas.add(new FirmaPendiente((SoapObject) serverFirmasPendientes.getProperty(i)));
					} catch (Exception e) {
						Log.e("Documento", "No se puede procesar la firma" + e.getMessage());
					}
				}
			}else{
				Log.i("Documento", "Recibido documento sin firmas pendientes!");
			}
		} catch (Exception e1) {
			Log.i("Documento", "NO existe la propiedad de firmas pendientes");
		}
		setListaFirmasPendientes(tempListaFirmas);

	}

	/**
	 * Leaves flujoFirma and all strings null and the pending list empty.
	 */
	public Documento() {
	}

	public boolean faltanFirmas() {
		return (numFirmaActual != numFirmas) ? true : false;
	}

	public int getContadorFirmas() {
		return this.numFirmaActual;
	}

	public int getEstado() {
		return estado;
	}

	public int getIdInt() {
		return idInt;
	}

	public int getIdTipoDocumento() {
		return idTipoDocumento;
	}

	/**
	 * A null fileRealName throws inside the try and is reported as not downloaded.
	 */
	public Boolean getIsDownloaded(GeneralData generalData) {
		Boolean isDowloaded = false;
		try {
			String filePath = FilesManager.getDownloadedPathForDocs(generalData, this.getFileRealName().replace(".pdf", ""));
			isDowloaded = FilesManager.exists(filePath, generalData);
		} catch (Exception e) {

		}
		return isDowloaded;
	}

	/**
	 * Broader than isFirmado: also true when the counter equals the total, so a document with
	 * numFirmas 0 and numFirmaActual 0 counts as signed even if estado is not the signed state.
	 */
	public Boolean getIsFirmado(Context myContext) {
		Boolean myValor = false;
		Boolean myValor1 = false;
		Boolean myValor2 = false;
		myValor1 = (this.estado == Global.ESTADO_FIRMADO) ? true : false;
		myValor2 = (this.getNumFirmaActual(myContext) == numFirmas) ? true : false;
		myValor = (myValor1 || myValor2) ? true : false;
		return myValor;
	}

	/**
	 * Returns the stored counter; the context argument does not affect the result.
	 */
	public int getNumFirmaActual(Context mycontext) {

		return numFirmaActual;
	}

	public int getNumFirmas() {
		return numFirmas;
	}

	public int getPosicionFirmaActual() {
		return this.numFirmaActual + 1;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public String getTitulo1() {
		return titulo1;
	}

	public String getTitulo2() {
		return titulo2;
	}

	public String getUri() {
		return this.tipoDocumento + ":" + "\\\\";
	}

	/**
	 * Each of the four combined checks calls getIsDownloaded, so each one goes to FilesManager for
	 * the file check; signed means estado equals Global.ESTADO_FIRMADO.
	 */
	public boolean isDownloadedAndFirmado(GeneralData generalData) {
		return (this.getIsDownloaded(generalData) && isFirmado());
	}

	public boolean isDownloadedAndPendiente(GeneralData generalData) {
		return (this.getIsDownloaded(generalData) && !isFirmado());
	}

	public boolean isFirmado() {
		return (estado == Global.ESTADO_FIRMADO) ? true : false;
	}

	public boolean isNotDownloadedAndFirmado(GeneralData generalData) {
		return (!this.getIsDownloaded(generalData) && isFirmado());
	}

	public boolean isNotDownloadedAndPendiente(GeneralData generalData) {
		return (!this.getIsDownloaded(generalData) && !isFirmado());
	}

	public void setContadorFirmasNext() {
		this.numFirmaActual++;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public void setIdInt(int idInt) {
		this.idInt = idInt;
	}

	public void setIdTipoDocumento(int idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}

	public void setNumFirmaActual(int numFirmaActual) {
		this.numFirmaActual = numFirmaActual;
	}

	public void setNumFirmas(int numFirmas) {
		this.numFirmas = numFirmas;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public void setTitulo1(String titulo1) {
		this.titulo1 = titulo1;
	}

	public void setTitulo2(String titulo2) {
		this.titulo2 = titulo2;
	}

	/**
	 * Builds the path from fileRealName, not from the display name.
	 */
	public String getFilePath(GeneralData generalData) {

		return FilesManager.getDownloadedPathByFilenameForDocs(generalData, this.fileRealName);

	}

	/**
	 * Linear search that returns the first document with a matching idInt, or null when none
	 * matches.
	 */
	public static Documento getDocumentoById(ArrayList<Documento> documentos, int id) {
		Documento myDocumento = null;
		for (Documento tempDoc : documentos) {
			if (tempDoc.getIdInt() == id) {
				myDocumento = tempDoc;
				break;
			}
		}
		return myDocumento;
	}

}
