/*
 * Draft document record that can be built four ways: from a template, from a local PDF whose name
 * encodes the type id and numeric id, from explicit values, or from a SOAP object returned by the
 * server. The isFromServer flag decides which FilesManager folder getIsDownloaded and getFichero
 * look in. Signature progress is kept as numFirmaActual counted against numFirmas. Static helpers
 * parse ids out of file names and find a draft by id in a list.
 */
package com.mobile.biosign.data;

import android.content.Context;
import android.util.Log;

import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.UtilsString;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;

import java.io.File;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Borrador {

	public Borrador() {
	}

	/**
	 * Ignores every argument, so the object keeps Java defaults: ints 0, strings and fichero null,
	 * isFromServer false.
	 */
	public Borrador(int idInt, String nombreArchivoReal, String nombreArchivoDisplay, String tipoDocumento, int idTipoDocumento, int estado,
			boolean firmasAlomenos, int numFirmas, String rutaFicheroTemporal) {
	}

	/**
	 * Sets only the type id and display name; idInt stays 0 and nombreArchivoReal stays null.
	 */
	public Borrador(Plantilla myPlantilla) {
		idTipoDocumento = Integer.valueOf(myPlantilla.getIdTipoFirma());
		setNombreArchivoDisplay(myPlantilla.getFilename());
	}

	public Borrador(String filename, File myFile) {

		// idInt va tras el último "_" e idTipoDocumento es el tercer campo empezando por el final
		this.idInt = -1;
		// Takes the text between the last "_" and the last ".pdf" of the full path, without the "_d"
		// suffix. For "informe_3_x_42.pdf" and "informe_3_x_42_d.pdf" idInt becomes 42. The name
		// must contain ".pdf" after the last "_", or substring throws.
		String ruta = myFile.getAbsolutePath().replace("_d.pdf", ".pdf");
		this.idInt = Integer.valueOf(ruta.substring(ruta.lastIndexOf("_") + 1, ruta.lastIndexOf(".pdf")));
		this.nombreArchivoReal = myFile.getName();
		this.numFirmas = 0;
		this.idTipoDocumento = -1;
		// For "informe_3_x_42_d.pdf" this gives "informe_3_x_42.pdf", then nombreSinId
		// "informe_3_x", then nombreHastaTipo "informe_3", so idTipoDocumento becomes 3 (the third
		// field from the end). With fewer than three "_" fields, lastIndexOf returns -1 and
		// substring throws.
		String otherCopyFilename = myFile.getName().replace("_d.pdf", ".pdf");
		String nombreSinId = otherCopyFilename.substring(0, otherCopyFilename.lastIndexOf("_"));
		String nombreHastaTipo = nombreSinId.substring(0, nombreSinId.lastIndexOf("_"));

		this.idTipoDocumento = Integer.valueOf(nombreHastaTipo.substring(nombreHastaTipo.lastIndexOf("_") + 1, nombreHastaTipo.length()));
		// Must run after idInt, nombreArchivoReal and idTipoDocumento are set.
		this.nombreArchivoDisplay = makeDisplayName();

		// Local drafts start with estado 12 and no signature counted; the four-argument
		// constructor uses the same starting values.
		this.estado = 12;
		this.numFirmaActual = 0;
		this.tipoDocumento = "";
		this.fichero = myFile;
	}

	/**
	 * nombreArchivoDisplay is not assigned here, so getNombreArchivoDisplay falls back to the real
	 * file name.
	 */
	public Borrador(String displayNameFile, File myFile, int idInt, int idTipoDocumento) {
		this.idInt = idInt;
		this.nombreArchivoReal = myFile.getName();
		this.numFirmas = 0;
		this.idTipoDocumento = idTipoDocumento;
		this.estado = 12;
		this.numFirmaActual = 0;
		this.tipoDocumento = "";
		this.fichero = myFile;
	}

	/**
	 * nombreArchivoReal and fichero are not filled from the server object, so the file name must
	 * be given later through setNombreArchivoReal or setFichero before getIsDownloaded or
	 * getFichero can find a file. isFromServer is set to true, which routes path lookups to the
	 * drafts folder.
	 */
	public Borrador(SoapObject serverBorrador) {
		this.idInt = UtilsString.getInt(serverBorrador.getProperty(this.RESPONSE_PARAM_ID_INT).toString());
		this.nombreArchivoDisplay = UtilsString.getString(serverBorrador.getProperty(this.RESPONSE_PARAM_NOMBRE_ARCHIVO).toString());
		this.numFirmas = UtilsString.getInt(serverBorrador.getProperty(this.RESPONSE_PARAM_NUM_FIRMAS).toString());
		this.idTipoDocumento = UtilsString.getInt(serverBorrador.getProperty(this.RESPONSE_PARAM_ID_TIPO).toString());
		this.estado = UtilsString.getInt(serverBorrador.getProperty(this.RESPONSE_PARAM_ESTADO).toString());
		this.numFirmaActual = UtilsString.getInt(serverBorrador.getProperty(this.RESPONSE_PARAM_NUM_FIRMA_ACTUAL).toString());
		this.tipoDocumento = UtilsString.getString(serverBorrador.getProperty(this.RESPONSE_PARAM_TIPO_DOCUMENTO).toString());
		this.isFromServer = true;
	}

	public String getRutaFicheroTemporal() {
		return rutaFicheroTemporal;
	}

	public void setRutaFicheroTemporal(String rutaFicheroTemporal) {
		this.rutaFicheroTemporal = rutaFicheroTemporal;
	}

	/**
	 * Linear search that returns the first draft with a matching idInt, or null if none matches or
	 * the list is empty. Every comparison is logged.
	 */
	public static Borrador getBorradorById(ArrayList<Borrador> lista, int id) {
		Borrador myBorrador = null;
		for (Borrador tempBorrador : lista) {
			Log.d("getBorradorByID", " id " + tempBorrador.getIdInt() + " id buscado " + id + " son iguales?" + (tempBorrador.getIdInt() == id));
			if (tempBorrador.getIdInt() == id) {
				myBorrador = tempBorrador;
				break;
			}
		}
		return myBorrador;
	}

	/**
	 * nombreArchivoReal keeps any "_d" suffix: "informe_3_x_42_d.pdf" with type 3 and id 42
	 * becomes "informe_3_x_42_d_3_42". A name without '.' makes substring throw.
	 */
	private String makeDisplayName() {
		// formato que quiero que se muestre en la lista: nombre_id_docu_id_temporal_local
		return this.nombreArchivoReal.substring(0, this.nombreArchivoReal.lastIndexOf('.')) + "_" + this.idTipoDocumento + "_" + this.idInt;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * True whenever the two counters differ, including when numFirmaActual has gone past
	 * numFirmas.
	 */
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
	 * Strips ".pdf" and asks FilesManager for the draft or local-draft path depending on
	 * isFromServer. Any exception, such as a null nombreArchivoReal, is swallowed and reported as
	 * not downloaded.
	 */
	public Boolean getIsDownloaded(GeneralData myGeneralData_) {
		Boolean isDowloaded = false;
		try {
			String filePath = isFromServer ? FilesManager.getDownloadedPathForDrafts(myGeneralData_, nombreArchivoReal.replace(".pdf", ""))
					: FilesManager.getDownloadedPathForBorradoresLocales(myGeneralData_, nombreArchivoReal.replace(".pdf", ""));
			isDowloaded = FilesManager.exists(filePath, myGeneralData_);
		} catch (Exception e) {

		}
		return isDowloaded;
	}

	public int getNumFirmaActual() {
		return numFirmaActual;
	}

	public int getNumFirmas() {
		return numFirmas;
	}

	/**
	 * One-based position of the next signature: with numFirmaActual 0 this returns 1.
	 */
	public int getPosicionFirmaActual() {
		return this.numFirmaActual + 1;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	/**
	 * Increments without checking against numFirmas.
	 */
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

	public String getNombreArchivoReal() {
		return nombreArchivoReal;
	}

	public void setNombreArchivoReal(String nombreArchivoReal) {
		this.nombreArchivoReal = nombreArchivoReal;
	}

	public String getNombreArchivoDisplay() {
		// Falls back to the real file name when no display name was set, for example after the
		// four-argument constructor.
		return this.nombreArchivoDisplay != null ? this.nombreArchivoDisplay : this.nombreArchivoReal;
	}

	public void setNombreArchivoDisplay(String nombreArchivoDisplay) {
		this.nombreArchivoDisplay = nombreArchivoDisplay;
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

	/**
	 * Returns a fixed string that does not depend on any field.
	 */
	public String getUri() {
		return "saas1" + ":" + "\\\\";
	}

	public Boolean getIsFromServer() {
		return isFromServer;
	}

	public void setIsFromServer(Boolean isFromServer) {
		this.isFromServer = isFromServer;
	}

	/**
	 * Returns the cached file if there is one. Otherwise it resolves the path from
	 * nombreArchivoReal in the folder chosen by isFromServer and caches the result. A missing
	 * local draft has its database row deleted and an exception thrown. A server draft is returned
	 * and cached even when the file does not exist yet. With no file name, it returns null.
	 */
	public File getFichero(Context myContext, GeneralData myGDAta_) throws Exception {
		if (this.fichero != null)
			return this.fichero;
		if (this.nombreArchivoReal != null) {
			File myFile = isFromServer ? new File(FilesManager.getDownloadedPathByFilenameForDrafts(myGDAta_, nombreArchivoReal)) : new File(
					FilesManager.getDownloadedPathByFilenameForBorradoresLocales(myGDAta_, nombreArchivoReal));
			if (!myFile.exists() && !isFromServer) {
				// ha debido de borrarse!
				BorradoresBdHelper.deleteBorrador(myContext, this.getIdInt());
				throw new Exception();
			} else {
				setFichero(myFile);
				return myFile;
			}
		} else
			return null;
	}

	public File getFichero() {
		return this.fichero;
	}

	/**
	 * Also overwrites nombreArchivoReal with the file's name, so later path lookups use it; a null
	 * file throws NullPointerException.
	 */
	public void setFichero(File myFichero) {
		this.fichero = myFichero;
		nombreArchivoReal = myFichero.getName();
	}

	/**
	 * "doc_3_42.pdf" yields "42.pdf", then "42", then 42. The "_d" suffix is not stripped here, so
	 * "doc_3_42_d.pdf" yields "d" and throws NumberFormatException, which is rethrown unchanged.
	 */
	public static int getIdFromFileName(File myFile) {
		try {
			String fileName = myFile.getName();
			String campo = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.length());
			campo = campo.substring(0, campo.lastIndexOf(".pdf"));
			return Integer.valueOf(campo);
		} catch (NumberFormatException e) {
			throw e;
		}
	}

	/**
	 * Takes the second field from the end: "doc_3_42.pdf" yields "doc_3", then "3", then 3. A name
	 * without "_" makes substring throw.
	 */
	public static int getIdTipoDocumento(File myFile) {
		try {
			String fileName = myFile.getName();
			String campo = fileName.substring(0, fileName.lastIndexOf("_"));
			campo = campo.substring(campo.lastIndexOf("_") + 1, campo.length());
			return Integer.valueOf(campo);
		} catch (NumberFormatException e) {
			throw e;
		}
	}

	/**
	 * Same parsing as the File overload, applied to a bare name; "doc_3_42.pdf" gives 42.
	 */
	public static int getIdFromFileName(String fileName) {
		try {
			String campo = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.length());
			campo = campo.substring(0, campo.lastIndexOf(".pdf"));
			return Integer.valueOf(campo);
		} catch (NumberFormatException e) {
			throw e;
		}
	}

	/**
	 * Property names read by the SOAP constructor.
	 */
	private final String RESPONSE_PARAM_ID_INT = "IdInt";
	private final String RESPONSE_PARAM_NOMBRE_ARCHIVO = "NombreArchivo";
	private final String RESPONSE_PARAM_NUM_FIRMAS = "NumFirmas";
	private final String RESPONSE_PARAM_ID_TIPO = "IdTipoDocumento";
	private final String RESPONSE_PARAM_ESTADO = "Estado";
	private final String RESPONSE_PARAM_NUM_FIRMA_ACTUAL = "NumFirmaActual";
	private final String RESPONSE_PARAM_TIPO_DOCUMENTO = "TipoDocumento";
	/**
	 * Stays false except in the SOAP constructor or through setIsFromServer.
	 */
	private Boolean isFromServer = false; 

	private int idInt;
	private String nombreArchivoReal; // nombre real del archivo
	private String nombreArchivoDisplay; // nombre que se mostrará en la lista.
	private int numFirmas; // número de firmas del doc.
	private int idTipoDocumento;
	private int estado;
	private int numFirmaActual;
	private String tipoDocumento;
	private File fichero;

	private String rutaFicheroTemporal;
}
