/*
 * Represents a downloadable PDF template and turns it into a new draft. The update time is kept as
 * epoch milliseconds, either given directly or parsed from a date string, and isNew compares it
 * with a moment the caller passes in. The file sits in the templates folder from FilesManager.
 * copyPlantilla first opens that file with the PDF library to reject corrupt files, then copies
 * it, saves a Borrador record, encrypts the copy and asks the listing activity to decrypt and open
 * the draft.
 */
package com.mobile.biosign.data;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.R;
import com.mobile.biosign.helpers.DialogHelper;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.MenuHelper;
import com.mobile.biosign.helpers.Utils;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;
import com.mobile.biosign.helpers.databasehelpers.DataBaseHelper;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Plantilla {

	private String id;
	private String nombre;
	private String filename;


	private final long fechaact;
	private String idtipofirma;

	public Plantilla(String id, String nombre, String filename, String idtipofirma, String fechaact) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.filename = filename;
		// filename must not be null, since contains is called on it. Only the part after the last
		// backslash is kept, so "a\b\plan.pdf" becomes "plan.pdf", and getFile later joins that
		// bare name to the templates folder.
		if( this.filename.contains("\\")){
			this.filename = this.filename.substring(this.filename.lastIndexOf("\\")+1);
		}
		this.idtipofirma = idtipofirma;
		this.fechaact = convertSDateToLong( fechaact );
	}

	public Plantilla(String id, String nombre, String filename, String idtipofirma, long fechaact) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.filename = filename;
		// Same path stripping as the other constructor, but here the update time is taken as
		// already being epoch milliseconds.
		if( this.filename.contains("\\")){
			this.filename = this.filename.substring(this.filename.lastIndexOf("\\")+1);
		}
		this.idtipofirma = idtipofirma;
		this.fechaact = fechaact;
	}

	/**
	 * Parses "dd/MM/yyyy HH:mm:ss" as GMT and returns epoch milliseconds. If parsing fails, the
	 * current time is returned, so a bad date makes the template count as new in isNew.
	 */
	public long convertSDateToLong( String sDate ){

		// Naming the zone in the text makes the parsed instant independent of the device's default
		// time zone.
		sDate = sDate + " " + "GMT";
		// "HH" is the 24-hour field; the appended "GMT" is read as the time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
		// The fallback value stays in place when parse throws, because the catch does nothing.
		Date today = new Date();
		try {
			today = dateFormat.parse( sDate);
		} catch (Exception e) {
		}
		return today.getTime();
	}

	public String getSFechaAct(){
		return String.valueOf(fechaact);
	}

	public long getFechaAct(){
		return fechaact;
	}

	public String getFilename() {
		return filename;
	}

	public String getId() {
		return id;
	}

	public String getIdTipoFirma() {
		return idtipofirma;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * Any exception while building the path counts as not downloaded.
	 */
	public boolean isDescargada( GeneralData gd ){
		try{
			File plantilla = getFile(gd);
			return plantilla.exists();
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Only a strictly later update time counts as new, so an equal timestamp returns false.
	 */
	public boolean isNew(long mostradoEn){
		return this.getFechaAct()>mostradoEn;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdTipoFirma(String idtipofirma) {
		this.idtipofirma = idtipofirma;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * No separator is inserted between the folder path and the file name.
	 */
	public File getFile(GeneralData gd){
		return new File( FilesManager.getPathTemplates(gd) + getFilename() );
	}

	public void copyPlantilla(Activity_Listado ma,  GeneralData gd){

		String npath = "";
		Borrador b = null;
		boolean corrupto = true;

		Document doc = new Document();
		try {
			byte[] tempArray = FilesManager.readFile(getFile(gd));
			// The library is initialised with the activity before the document is opened.
			Global.Init(ma);

			// The template is opened from memory with an empty password. Only a return of -3 marks
			// it corrupt, and any other value goes on to the copy.
			int ret = doc.OpenMem(tempArray, "");
			corrupto = ret == -3;

			doc.Close();

		} catch (Throwable o) {
			// Any throwable, including a read failure, also counts as corrupt, which leads to the
			// template being deleted.
			corrupto = true;
		}

		if (corrupto) {
			DialogHelper.mostrarDialogo(ma.getString(R.string.listado_error_corrupto), false, ma);
			// The template file is removed before checkPlantillas runs, so the refreshed list no
			// longer shows it as downloaded.
			FilesManager.delete(this, gd);
			ma.checkPlantillas();

		} else {
			File filepath = null;
			try {
				filepath = new File(FilesManager.copyPDF(this, gd));
				// This new int id is also passed to encrypt below.
				int id = Utils.generateUniqueIdInt();
				b = new Borrador(this);
				b.setNombreArchivoReal(filepath.getName());
				b.setNombreArchivoDisplay(getNombre());
				b.setIdInt( id );

				BorradoresBdHelper bdHelper = new BorradoresBdHelper();
				// The draft record is saved before encryption, so the record exists even if the
				// later steps fail.
				bdHelper.updateBorrador(ma.getApplicationContext(), b, gd);
			} catch (FileNotFoundException ex) {
				DialogHelper.mostrarDialogo(ma.getString(R.string.error_plantilla_no_encontrada), false, ma);
				// filepath is still null here when copyPDF itself threw.
				FilesManager.delete(filepath);
				filepath = null;

			} catch (Exception ex) {
				Log.i("Activity_Listado", "Error copiar plantilla " + ex.getMessage());
				DialogHelper.mostrarDialogo(ma.getString(R.string.error_copiar_archivo), false, ma);
				FilesManager.delete(filepath);
				filepath = null;
			}
			// This runs on both the success path and the failure path.
			DataBaseHelper.tryCloseDb(null);

			// Continues only when the copy was made and its draft saved; a failure above has deleted
			// the copy and cleared its path.
			if (filepath != null && !filepath.getAbsolutePath().equals("")) {
				npath = filepath.getAbsolutePath();
				try {
					// The copy is encrypted with the draft's int id. Then the list is refreshed,
					// the menu is switched to drafts, and the draft is marked as not from the
					// server before the decrypt thread starts.
					FilesManager.encrypt(npath, gd, b.getIdInt());
					Activity_Listado.adaptadorListado.notifyDataSetChanged();
					ma.menuHelper.activarMostrarMenu( MenuHelper.MenuActivo.borradores, ma.getApplicationContext());
					b.setIsFromServer(false);
					ma.launchThreadDecryptDraft(b);
				}catch (ActivityNotFoundException e) {
					DialogHelper.mostrarDialogo(ma.getString(R.string.error_abrir_pdf), false, ma);
					ma.showConfirmInstalarPDFReader();
				} catch (Exception e) {
					Log.i("Activity_Listado", "Error abriendo pdf reader " + e.getMessage());
					DialogHelper.mostrarDialogo(ma.getString(R.string.error_abrir_pdf_desconocido), false, ma);
					ma.showConfirmInstalarPDFReader();
				}
			}

		}
	}
}
