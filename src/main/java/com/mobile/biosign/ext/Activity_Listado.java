/*
 * Lists signature documents, drafts and templates fetched from a web service, keeps the local
 * database and files in step with them, and opens the selected item for reading, editing or
 * sending. Network, download, encryption and decryption work runs on plain threads, which post
 * their results to the static handler; each message carries a bundle and drives one step of a
 * chain on the UI thread, and each step launches the next. The chain and the screens depend on
 * shared static state in Global and LauncherHelper, such as the selected document, the draft being
 * edited, the sync flags and the launcher request. Drafts open in an external PDF app and are
 * re-encrypted when a file observer or onRestart ends the edit; documents open in the in-app
 * reader. initActivity must create the handler before any thread posts to it.
 */
package com.mobile.biosign.ext;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.biosign.adapters.AdapterBorradores;
import com.mobile.biosign.adapters.AdapterListado;
import com.mobile.biosign.adapters.AdapterPlantillas;
import com.mobile.biosign.comm.Request_GetBorradores;
import com.mobile.biosign.comm.Request_GetDocumentsPublico;
import com.mobile.biosign.comm.Request_GetPlantillas;
import com.mobile.biosign.comm.Request_SendDocument;
import com.mobile.biosign.comm.Response_GetBorradores;
import com.mobile.biosign.comm.Response_GetDocumentsPublico;
import com.mobile.biosign.comm.Response_GetPlantillas;
import com.mobile.biosign.comm.Response_SendDocument;
import com.mobile.biosign.data.Acceso;
import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.LauncherResponse;
import com.mobile.biosign.data.Plantilla;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.errors.GetFileErrors;
import com.mobile.biosign.helpers.DialogHelper;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.ImageUtils;
import com.mobile.biosign.helpers.LauncherHelper;
import com.mobile.biosign.helpers.Logger;
import com.mobile.biosign.helpers.MenuHelper;
import com.mobile.biosign.helpers.MenuHelper.MenuActivo;
import com.mobile.biosign.helpers.databasehelpers.AccesosBDHelper;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PlantillasBdHelper;
import com.radaee.reader.PDFReaderAct;

import es.tresgsm.biosign.data.Version;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

/**
 * The context, the progress dialog field dialogoProgreso and the progress helpers used throughout
 * are inherited; this class puts its own horizontal dialogs into dialogoProgreso for downloads and
 * uploads.
 */
public class Activity_Listado extends ConnectivityStateListenerActivity {

	/*
	* Tablas
	*/
	public static AdapterListado adaptadorListado;
	/**
	 * Static like adaptadorListado, so a new instance of the activity takes over the last one
	 * assigned; showTablaDocumentosEnvio, recargarAdapterBorradores and handleEndGetBorradores set
	 * it, and openDocFromLauncherRequestIfShould opens launcher drafts through it.
	 */
	private static AdapterBorradores adaptadorBorradores;
	private static AdapterPlantillas adapterPlantillas;
	/**
	 * Looked up only in initActivity when the activity comes from the launcher, and restoreLogo
	 * writes to it, so the logo is restored only on that path.
	 */
	private ImageView empresaLogo;
	private Bitmap bmpLogoEmpresa;
	/**
	 * Its active menu decides which table showListadoActivo builds and what handleEndDownload does
	 * after a successful download.
	 */
	public MenuHelper menuHelper;

	/*
	* CONSTANTES
	*/
	public final static String DECRYPTED_FILE_PATH = "decrypted_file_path";
	public final static String DECRYPTED_FILE_DOC_FIRMADO = "decrypted_file_is_firmado";
	public final static String DECRYPTED_FILE_ID = "decrypted_file_id";
	/**
	 * Bundle keys from launchThreadSendDocument to handleSendDocument: the absolute path of the
	 * decrypted copy that was sent, and the idInt of its draft.
	 */
	public final static String BORRADOR_ENVIO_FILENAME = "borrador_envio_filename";
	public final static String BORRADOR_ENVIO_ID = "borrador_envio_id";
	/**
	 * Bundle keys the two draft decryption threads use to pass their results to
	 * handleEndDecryptDraft and handleEndDecryptDraftForSending; the sending path fills them all,
	 * the editing path only the path, idInt and server flag.
	 */
	protected static final String BORRADOR_DESENCRIPTADO_FILEPATH = "borrador_desencriptado_filename";
	protected static final String BORRADOR_DESENCRIPTADO_TITULO1 = "borrador_desencriptado_titulo1";
	protected static final String BORRADOR_DESENCRIPTADO_TITULO2 = "borrador_desencriptado_titulo2";
	protected static final String BORRADOR_DESENCRIPTADO_DISPLAY_NAME = "borrador_desencriptado_real_name";
	protected static final String BORRADOR_DESENCRIPTADO_EMAIL = "borrador_desencriptado_email";
	protected static final String BORRADOR_DESENCRIPTADO_ID_INT = "borrador_desencriptado_id_int";
	protected static final String BORRADOR_DESENCRIPTADO_IS_FROM_SERVER = "borrador_desencriptado_is_from_server";
	protected static final String BORRADOR_DESENCRIPTADO_ID_TIPO = "borrador_desencriptado_id_tipo";
	// Llamada activities
	private static final int ACTIVITY_PDF = 100;
	// Mensajes internos - Circuito
	private static final int HANDLER_WHAT_DOWNLOAD = 1;
	/**
	 * Posted by the download dialog's back key on the document menus after the partial file is
	 * already deleted, so its handler only hides the progress.
	 */
	private static final int HANDLER_END_DOWNLOAD_STOP = 2;
	private static final int HANDLER_END_DECRYPT_DOCUMENT = 3;
	/**
	 * The named codes here and the literal codes 13, 14, 25, 26 and 27 in initHandler share one
	 * switch; a new code must not reuse any of them.
	 */
	private static final int HANDLER_WHAT_GET_DOCUMENTS = 6;
	private static final int HANDLER_WHAT_BORRAR_NO_REGISTRADOS_Y_CADUCADOS = 7;
	protected static final int HANDLER_END_DECRYPT_DRAFT = 10;
	protected static final int HANDLER_END_DECRYPT_DRAFT_FOR_SENDING = 15;
	// Handler
	public static Handler handler;

	/**
	 * Set by each of the three download launchers; handleDownloadStop joins it, and
	 * handleEndDownload and handleDownloadStop clear it.
	 */
	private Thread downloadThread;

	/** Watches the draft open in the external reader; held here so that it is not collected. */
	private FileObserver observer;

	/**
	 * Ends a draft's edit on the UI thread, where the file observers hand it: the edit touches the
	 * list and its dialogs, and onRestart, also on the UI thread, cannot end it at the same time.
	 */
	private final Runnable terminarEdicion = new Runnable() {
		public void run() {
			finishPdfEdition();
		}
	};

	/**
	 * After a draft that could not be decrypted, the list is refreshed and the progress closed on
	 * the UI thread.
	 */
	private final Runnable refrescarTrasDescifrado = new Runnable() {
		public void run() {
			Activity_Listado.adaptadorListado.notifyDataSetChanged();
			ocultarProgreso();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.appendLog("Activity_Listado savedInstanceState");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado);
		Log.i("Activity_Listado", "Inicio");
		// Starts on the pending documents menu; initActivity also creates the handler that the
		// document request thread it starts will post to.
		initActivity(MenuActivo.pendientes);
		Logger.appendLog("Activity_Listado savedInstanceState 2");
	}

	@Override
    public void onResume() {
		Logger.appendLog("Activity_Listado onResume");
        super.onResume();
        // Hides any progress left open, such as the one openPDF shows before starting the external
        // app. The activity then closes when LauncherHelper asks to leave the list, unless a draft
        // from the launcher is being edited.
        ocultarProgreso();
        
        // Si se debe salir del listado
        if (LauncherHelper.hayQueSalirDelListado() && !LauncherHelper.borradorEnEdicionFromLauncher)
        	finish();
        else {
        	// The table is repainted only when the document query returns a list; a null result
        	// leaves the screen as it is.
        	if (DocumentsBdHelper.getDocsFromBD(contexto) != null)
        		showListadoActivo();
        }
        // Cleared after the first resume, so later resumes no longer count as the first launch.
        LauncherHelper.isListadoFirstTimeLaunched = false;
        Logger.appendLog("Activity_Listado onResume 2");
    }
    
    @Override
    public void onRestart() {
    	Logger.appendLog("Activity_Listado onRestart");
        super.onRestart();
        // Returning from the external app with a draft still open ends its edit here,
        // re-encrypting the temporary copy into the stored file; finishPdfEdition clears
        // Global.borradorEnEdicion on success, so later restarts skip this. Exceptions are only
        // printed.
        if (Global.borradorEnEdicion != null)
			try {
				finishPdfEdition();
			} catch (Exception e) {
				e.printStackTrace();
			}
        Logger.appendLog("Activity_Listado onRestart 2");
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		Logger.appendLog("Activity_Listado onActivityResult");
		// Only the in-app reader's request is handled, and only to hide the progress; the result
		// code and data are not read.
		if (requestCode == ACTIVITY_PDF) {
			ocultarProgreso();
		}
		Logger.appendLog("Activity_Listado onActivityResult 2");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first press of back closes the activity; the event still goes on to the superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        finish();
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	// -- Inicialización --
	
	private void initHandler() {
		// A Handler built without a looper binds to the thread that calls initHandler, which is
		// the UI thread when called from onCreate, so every handle method below runs there
		// although the messages come from worker threads. The field is static and replaced on each
		// initialization.
		handler = new Handler() {
		    public void handleMessage(Message msg) {
		    	Bundle bundle = msg.getData();
		    	switch (msg.what) {
		    		case HANDLER_WHAT_DOWNLOAD:
		    			handleEndDownload();
		    			break;
		    		case HANDLER_END_DOWNLOAD_STOP:
		    			handleEndDownloadStop();
		    			break;
		    		case HANDLER_WHAT_GET_DOCUMENTS:
		    			handleEndGetDocuments(bundle);
		    			break;
		    		case HANDLER_WHAT_BORRAR_NO_REGISTRADOS_Y_CADUCADOS:
		    			handleEndBorrarNoRegistradosYCaducados();
		    			break;
		    		case HANDLER_END_DECRYPT_DOCUMENT:
		    			handleEndDecryptDocument(bundle);
		    			break;
		    		case HANDLER_END_DECRYPT_DRAFT:
		    			handleEndDecryptDraft(msg.getData());
		    			break;
		    		// Literal codes paired with their senders: 13 from launchThreadGetPlantillas,
		    		// 14 from launchThreadGetBorradores, 27 from launchThreadSendDocument, 25 from
		    		// launchThreadDownloadPlantilla and 26 from the download dialog's back key; 25
		    		// ends like 1, in handleEndDownload.
		    		case 13:
		    			handleEndGetPlantillas(bundle);
		    			break;
		    		case 14:
		    			handleEndGetBorradores(bundle);
		    			break;
		    		case 27:
		    			handleSendDocument(bundle);
		    			break;
		    		case HANDLER_END_DECRYPT_DRAFT_FOR_SENDING:
		    			handleEndDecryptDraftForSending(msg.getData());
		    			break;
		    		case 25:
		    			handleEndDownload();
		    			break;
		    		case 26:
		    			handleDownloadStop();
		    			break;
		    	}
		    }

		};
	}
	
	/**
	 * Método de inicialización de la activity
	 * Se llama en el onCreate
	 * Se carga el fondo con el color corporativo, el logo de empresa y la lista con los documentos pendientes
	 */
	private void initActivity(MenuActivo menuActivo) {
		// Any exception during initialization closes the activity instead of leaving a half-built
		// screen.
		try {
		// Inicializar el handler
		initHandler();
		
		// Recuperamos los datos generales de la BD
		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		
		// Created before the document request starts, since the chain's handlers read the active
		// menu from it.
		this.menuHelper =  new MenuHelper(this);
		this.menuHelper.activarMostrarMenu(menuActivo, contexto);
		
		// Pintamos el Listado dependiendo del tipo
		if (generalData.getIdEmpresa() != -1) {
			// When getIdEmpresa() is not -1 the colours are applied and loading starts; -1 leads
			// to the error dialog below instead.
			initColores(generalData);
			// Si viene del launcher restauramos el logo
			if (LauncherHelper.vieneDeLauncher) {
				empresaLogo = findViewById(R.id.iv_main_logo);
				restoreLogo();
			}
			
			// Starts the load chain: documents, then cleanup, templates and drafts as needed, each
			// begun from the previous step's handler.
			launchThreadGetDocumentos();
		} else
			DialogHelper.mostrarDialogo(getString(R.string.error_recuperar_bd_general_data), true, this);	
		}catch (Exception e) {
			finish();
		}
	}
	
	// ---- OBTENER DATOS DEL WEBSERVICE ----
	
	
	// Método que siempre se carga el primero para obtener los documetnos
	public void launchThreadGetDocumentos() {
		Log.i("Activity_Listado", "launchThreadGetDocumentos");
		// The progress shown here stays up until a later handler in the chain hides or replaces
		// it.
		mostrarProgresoSinFondo("", getString(R.string.dialog_mensaje_getDocumentos));
		new Thread() {
			public void run() {
				Request_GetDocumentsPublico request = new Request_GetDocumentsPublico();
				
				// Runs on this worker thread; the response is serializable and travels in the
				// message bundle under "respuesta", the key handleEndGetDocuments reads back.
				Response_GetDocumentsPublico respuesta = request.getDocumentos(contexto);

				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("respuesta", respuesta);
				Message endHandlerMessage = new Message();
				endHandlerMessage.what = HANDLER_WHAT_GET_DOCUMENTS;
				endHandlerMessage.setData(dataBundle);
				handler.sendMessage(endHandlerMessage);
			}
		}.start();
	}
	
	/**
	 * Entry point of the chain after the document request. With documents, cleanup runs first and
	 * continues in handleEndBorrarNoRegistradosYCaducados. With none, this method goes straight to
	 * templates or drafts, or shows the empty message.
	 */
	private void handleEndGetDocuments(Bundle bundle) {
		// Replaces the request progress while the local database is brought in line with the
		// response.
		mostrarProgresoSinFondo("", getString(R.string.updating_database));
		
		// Recuperamos los datos generales de la BD
		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		
		Response_GetDocumentsPublico respuesta = (Response_GetDocumentsPublico) bundle.getSerializable("respuesta");

		boolean error	=	respuesta.getErrores().hayErrores();

		//	mostramos mensajes recibidos desde el servicio
		if (error) {
			String mensajeError = respuesta.getMensaje(contexto);

			// A service error with an empty message falls back to the generic unknown-error text,
			// so the dialog does not show blank.
			if ( mensajeError.equals(""))
				mensajeError = getString(R.string.error_desconocido);

			DialogHelper.mostrarDialogo(mensajeError, true, this);
			
			// The same text is also recorded through LauncherHelper.setError with code 35.
			LauncherHelper.setError(35, mensajeError);
		} else {
			// Without a launcher intent the previous selection is cleared; with one, the selected
			// document is kept.
			if (LauncherHelper.intentLanzador == null)
				Global.documentoSeleccionado = null;
			if (!respuesta.getDocumentos().isEmpty()) {
				// The cleanup thread waits one second before touching files, while the three
				// database steps below run at once on this thread: drop local documents absent
				// from the response, drop those whose signatures differ, then store the response.
				// Its end message then continues in handleEndBorrarNoRegistradosYCaducados.
				borrarNoRegistradosYCaducados();
				DocumentsBdHelper.deleteDocsNotOnServer(contexto, generalData, respuesta.getDocumentos());
				DocumentsBdHelper.deleteDocsWithDifferentSignatures(contexto, generalData, respuesta.getDocumentos());
				DocumentsBdHelper.updateDocsOnBD(contexto, generalData, respuesta.getDocumentos(), true);
			} else {
				// With an empty response the current table is shown, then templates are fetched if
				// the account has them and they are not yet synced, or drafts are refreshed after
				// a send; otherwise the empty-list dialog is shown.
				showListadoActivo();
				if (generalData.getTienePlantillas() && !Global.isPlantillasSincronizadasEnLogin()) {
					launchThreadGetPlantillas();	
					return;
				}
				else if (Global.borradorEnviado) {
					Global.borradorEnviado = false;
					launchThreadGetBorradores();
					return;
				}
				DialogHelper.mostrarDialogo(getString(R.string.login_error_vacio), true, this);
			}
		}
	}
	
	public void launchThreadGetPlantillas() {
		mostrarProgresoSinFondo("", getString(R.string.dialog_mensaje_getPlantillas));
		// Not cancelable, so the user cannot dismiss it while the request runs;
		// handleEndGetPlantillas hides it.
		dialogoProgreso.setCancelable(false);
		new Thread() {
			public void run() {
				Request_GetPlantillas request = new Request_GetPlantillas();
				Response_GetPlantillas respuesta = request.getPlantillas(contexto);

				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("respuesta", respuesta);
				Message endHandlerMessage = new Message();
				endHandlerMessage.what = 13;
				endHandlerMessage.setData(dataBundle);
				handler.sendMessage(endHandlerMessage);
			}
		}.start();
	}
	
	private void handleEndGetPlantillas(Bundle bundle) {
		ocultarProgreso();
		
		Response_GetPlantillas respuesta = (Response_GetPlantillas) bundle.getSerializable("respuesta");

		boolean error	=	respuesta.getErrores().hayErrores();

		//	mostramos mensajes recibidos desde el servicio
		if (error) {
			String mensajeError = respuesta.getMensaje(contexto);	

			if ( mensajeError.equals(""))
				mensajeError = getString(R.string.error_desconocido);
			
			// Unlike the documents step, a template error only records code 36 through
			// LauncherHelper; no dialog is shown and the chain stops here.
			LauncherHelper.setError(36, mensajeError);
		} else {
			// Marked synced before the database work, so later passes through
			// handleEndGetDocuments and handleEndBorrarNoRegistradosYCaducados skip this request.
			Global.setPlantillasSincronizadasEnLogin(true);
			// Recuperamos los datos generales de la BD
			GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
			// Order matters: rows not in the response are removed, the response is stored, and
			// only then are files of templates no longer in the database deleted, so
			// deletePlantillasObsoletas sees the final table.
			PlantillasBdHelper.deleteItemsNotOnServer(contexto, generalData, respuesta.getPlantillas());
			savePlantillasOnBD(respuesta);
			// Borramos las plantillas que ya no están en BD
			FilesManager.deletePlantillasObsoletas(contexto, generalData);
			// Continues the chain; checkPlantillas may go on to drafts.
			checkPlantillas();
		}
	}
	
	private void savePlantillasOnBD(Response_GetPlantillas respuesta) {
		// An empty response stores nothing; stale rows were already removed by the caller.
		if (!respuesta.getPlantillas().isEmpty()) {
			PlantillasBdHelper helper = new PlantillasBdHelper();
			// A failed update shows an error dialog, but the chain still goes on in the caller.
			if (!Boolean.valueOf(helper.updatePlantillas(contexto, respuesta)))
				DialogHelper.mostrarDialogo(getString(R.string.error_guardado_bd_plantillas), false, Activity_Listado.this);
		}
	}
	
	/**
	 * Next step after templates. If templates exist and drafts are not yet synced it goes on to
	 * drafts, whose end tries the launcher item. If there are no templates, no documents and no
	 * local PDFs, it shows the empty message. The other branches end by trying the launcher item.
	 */
	public void checkPlantillas() {
		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		if (PlantillasBdHelper.hayPlantillas(contexto)) {
			if (generalData.getTienePlantillas() && !Global.isBorradoresSincronizadosEnLogin()) {
				launchThreadGetBorradores();
				return;
			}
			else
				showListadoActivo();
		} else
			if (DocumentsBdHelper.getDocsFromBD(contexto).isEmpty() && !FilesManager.hayPDFs(generalData)) {
				DialogHelper.mostrarDialogo(getString(R.string.login_error_vacio), true, Activity_Listado.this);
			} else
				showListadoActivo();
		openDocFromLauncherRequestIfShould();
	}
	
	public void launchThreadGetBorradores() {
		mostrarProgresoSinFondo("", getString(R.string.dialog_mensaje_getBorradores));
		// As with templates, the dialog is not cancelable while the request runs.
		dialogoProgreso.setCancelable(false);
		new Thread() {
			public void run() {
				Request_GetBorradores request = new Request_GetBorradores();
				Response_GetBorradores respuesta = request.getBorradores(contexto);
	
				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("respuesta", respuesta);
				Message endHandlerMessage = new Message();
				endHandlerMessage.what = 14;
				endHandlerMessage.setData(dataBundle);
				handler.sendMessage(endHandlerMessage);
			}
		}.start();
	}
	
	private void handleEndGetBorradores(Bundle bundle) {
		ocultarProgreso();
		
		Response_GetBorradores respuesta = (Response_GetBorradores) bundle.getSerializable("respuesta");

		boolean error	=	respuesta.getErrores().hayErrores();

		//	mostramos mensajes recibidos desde el servicio
		if (error) {
			String mensajeError = respuesta.getMensaje(contexto);	

			if ( mensajeError.equals(""))
				mensajeError = getString(R.string.error_desconocido);
			
			// A draft error shows a dialog but records nothing through LauncherHelper.
			DialogHelper.mostrarDialogo(mensajeError, true, this);
		} else {
			// Marked synced, so later calls to checkPlantillas do not fetch drafts again while the
			// flag stays set.
			Global.setBorradoresSincronizadasEnLogin(true);
			// Recuperamos los datos generales de la BD
			GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
			// Local drafts absent from the response are removed before the response is stored,
			// then the drafts adapter is refilled from the database.
			BorradoresBdHelper.deleteItemsNotOnServer(contexto, generalData, respuesta.getBorradores());
			saveBorradoresOnBD(respuesta);
			recargarAdapterBorradores();
			if (LauncherHelper.vieneDeLauncher) {
				Log.w(Activity_Listado.class.getName(), "handleEndGetBorradores vienedelauncher");
				ArrayList<Borrador> borradores = BorradoresBdHelper.getBorradoresFromBD(contexto);
				// From the launcher, the adapter is rebuilt over the stored drafts with the
				// application context, so openDocFromLauncherRequestIfShould finds the launcher
				// draft in an adapter holding the saved list.
				adaptadorBorradores = new AdapterBorradores(getApplicationContext(), R.layout.list_item_borrador, this, borradores);
				Log.w(Activity_Listado.class.getName(), "handleEndGetBorradores antes de openDocFromLauncherRequestIfShould");
				openDocFromLauncherRequestIfShould();
			}
		}
	}
	
	private void saveBorradoresOnBD(Response_GetBorradores respuesta) {
		BorradoresBdHelper helper = new BorradoresBdHelper();
		// A draft already stored locally with the same idInt passes its local nombreArchivoReal to
		// the incoming object, so the stored name is what gets saved. Example: local draft 7 with
		// a real name and server draft 7 without one, and the server object takes that name before
		// updateBorradores.
		for (Borrador borrador : respuesta.getBorradores()) {
			Borrador borradorLocal = BorradoresBdHelper.getBorrador(contexto, borrador.getIdInt());
			if (borradorLocal != null)
				borrador.setNombreArchivoReal(borradorLocal.getNombreArchivoReal());
		}
		if (!respuesta.getBorradores().isEmpty()) {
			// A result of -1 is taken as failure and shows the error dialog; any other value
			// counts as success.
			if (!Boolean.valueOf(helper.updateBorradores(contexto, respuesta) != -1))
				DialogHelper.mostrarDialogo(getString(R.string.error_guardado_bd_borradores), false, Activity_Listado.this);
		}
	}
	
	public void deleteBorrador(final Borrador borrador, final GeneralData gData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm_borrar_documento))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.boton_aceptar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // A missing file shows an error dialog but does not stop the database
		        	   // delete below.
		        	   try {
		        		   FilesManager.delete(borrador.getFichero(contexto, gData));
		        	   } catch (Exception e) {
		        		   DialogHelper.mostrarDialogo(getString(R.string.error_no_existe_fichero), false, Activity_Listado.this);
		        	   }
		        	   // Exactly one deleted row counts as success. A server draft triggers a new
		        	   // drafts request, which rebuilds the list; a local one only refreshes the
		        	   // documents adapter. Either way the drafts menu is redrawn.
		        	   if (BorradoresBdHelper.deleteBorrador(contexto, borrador.getIdInt()) == 1) {
		        		   if (borrador.getIsFromServer())
		        			   launchThreadGetBorradores();
		        		   else
		        			   Activity_Listado.adaptadorListado.notifyDataSetChanged();
		        		   menuHelper.activarMostrarMenu(MenuActivo.borradores, contexto);
		        	   } else
		        		   DialogHelper.mostrarDialogo(getString(R.string.error_borrado_documento), false, Activity_Listado.this);
		           }
		       })
		       .setNegativeButton(getString(R.string.boton_cancelar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {  }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void handleDownloadStop() {
		try {
			// Raises the shared stop flag the download threads check, then waits at most 2000 ms
			// for the thread to end; any exception from the join is ignored and the reference is
			// dropped.
			FilesManager.stopDownload = true;
			downloadThread.join(2000, 0);
//			max time thread
		}
		catch (Exception e) {
		}
		ocultarProgreso();
		downloadThread = null;
	}
	
	private void handleEndBorrarNoRegistradosYCaducados() {
		ocultarProgreso();

		// Reads the table again, now updated by handleEndGetDocuments while the cleanup thread
		// ran; an empty table ends the chain with the no-documents dialog.
		List<Documento> docsFromBD = DocumentsBdHelper.getDocsFromBD(contexto);	
		if (!docsFromBD.isEmpty()) {

			Log.i("Documentos: ", "" + docsFromBD.size());
			Log.i("Nombre: ", docsFromBD.get(0).getFileDisplayName());
			
			showListadoActivo();
			
			GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
			// From the launcher, right after a draft was sent, the user is asked whether to sign;
			// the flag is cleared so the next refresh does not ask again.
			if (LauncherHelper.vieneDeLauncher) {
				if (Global.borradorEnviado) {
					Global.borradorEnviado = false;
					showConfirmFirmarBorradorEnviado();
					return;
				}
			}
			/**
			 * Si las plantillas del usuario están sin sincronizar, hacemos primero una petición getPlantillas
			 */
			if (generalData.getTienePlantillas() && !Global.isPlantillasSincronizadasEnLogin()) {
				launchThreadGetPlantillas();	
				return;
			}
			else if (Global.borradorEnviado) {
				Global.borradorEnviado = false;
				launchThreadGetBorradores();
				return;
			}
			/**
			 * Dejamos el listado con la lista de documentos obtenida del servidor y abrimos el documento si viene de lanzador
			 */
			openDocFromLauncherRequestIfShould();
		}
		else
			DialogHelper.mostrarDialogo(getString(R.string.error_sin_documentos), false, Activity_Listado.this);
	}
	
	
	// ---- OBTENER DATOS DEL FICHERO DESEMCRIPTADO ----
	
	private void handleEndDecryptDocument(Bundle bundle) {
		// Keys match those launchThreadDecryptFile puts in its bundle.
		final String rutaFichero	=	bundle.getString(DECRYPTED_FILE_PATH);
		final Boolean isFirmado		=	bundle.getBoolean(DECRYPTED_FILE_DOC_FIRMADO);
		final int id				=	bundle.getInt(DECRYPTED_FILE_ID);
		// An empty path is a document that could not be decrypted: there is nothing to show.
		if (rutaFichero.equals("")) {
			DialogHelper.mostrarDialogo(getString(R.string.listado_error_no_desencriptable), false, this);
			return;
		}

		// The viewer is started from a worker thread after an 800 ms pause, with the progress
		// hidden just before.
		Thread th = new Thread() {
			public void run() {
				try {
					sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ocultarProgreso();
				launchActivityVisorDocumentos(rutaFichero, isFirmado, id);
			}
		};
		th.start();
	}
	
	private void handleEndDecryptDraft(Bundle bundle) {
		ocultarProgreso();
		// Only the path, idInt and server flag come through the message; the draft is read again
		// from the database by idInt and given the temporary path that openPDF opens.
		String rutaTemporal = bundle.getString(BORRADOR_DESENCRIPTADO_FILEPATH);
		int idInt = bundle.getInt(BORRADOR_DESENCRIPTADO_ID_INT);
		Borrador borrador = BorradoresBdHelper.getBorrador(contexto, idInt);
		borrador.setRutaFicheroTemporal(rutaTemporal);	
		try {
			// An 800 ms pause on this thread before the external app is started.
			Thread.sleep(800);
		} catch (InterruptedException e1) {}
    	try {
			// No app for the intent raises ActivityNotFoundException; it and any other failure
			// show an error dialog and then offer to install a PDF reader.
			openPDF(borrador);		
		} catch (android.content.ActivityNotFoundException e) {
			DialogHelper.mostrarDialogo(getString(R.string.error_abrir_pdf), false, contexto);
			showConfirmInstalarPDFReader();
		} catch (Exception e) {
			Log.i("Activity_Listado", "Error abriendo pdf reader " + e.getMessage());
			DialogHelper.mostrarDialogo(getString(R.string.error_abrir_pdf_desconocido), false, contexto);
			showConfirmInstalarPDFReader();
		}
	}
	
	private void handleEndDecryptDraftForSending(Bundle bundle) {
		ocultarProgreso();
		String nombreArchivoDesencriptado = bundle.getString(BORRADOR_DESENCRIPTADO_FILEPATH);
		String titulo1 = bundle.getString(BORRADOR_DESENCRIPTADO_TITULO1);
		String titulo2 = bundle.getString(BORRADOR_DESENCRIPTADO_TITULO2);
		String email = bundle.getString(BORRADOR_DESENCRIPTADO_EMAIL);
		int idTipoDocumento = bundle.getInt(BORRADOR_DESENCRIPTADO_ID_TIPO);
		String nombreArchivoReal = bundle.getString(BORRADOR_DESENCRIPTADO_DISPLAY_NAME);
		Boolean isFromServer = bundle.getBoolean(BORRADOR_DESENCRIPTADO_IS_FROM_SERVER);
		try {
			int idInt = bundle.getInt(BORRADOR_DESENCRIPTADO_ID_INT);
			// The draft is wrapped in a new Documento carrying the titles from the send dialog and
			// the type, display name and idInt of the draft; idInt comes back in the reply bundle
			// so handleSendDocument can delete the draft.
			Documento doc = new Documento();
			doc.setTitulo1(titulo1);
			doc.setTitulo2(titulo2);
			doc.setIdTipoDocumento(idTipoDocumento);
			doc.setFileDisplayName(nombreArchivoReal);
			doc.setIdInt(idInt);	
			launchThreadSendDocument(doc, email, nombreArchivoDesencriptado, isFromServer);
		} catch (android.content.ActivityNotFoundException e) {
			DialogHelper.mostrarDialogo(getString(R.string.error_abrir_pdf), false, this);
			showConfirmInstalarPDFReader();
		} catch (Exception e) {
			Log.i("Activity_Listado", "Error abriendo pdf reader " + e.getMessage());
			DialogHelper.mostrarDialogo(getString(R.string.error_abrir_pdf_desconocido), false, this);
			showConfirmInstalarPDFReader();
		}
	}
	
	// ---- ENVIAR EL BORRADOR AL SERVICIO
	
	private void launchThreadSendDocument(final Documento doc, final String email, final String rutaBorrador, final Boolean isFromServer) {
		ocultarProgreso();
		// The horizontal dialog becomes dialogoProgreso, which the worker passes to the send
		// request along with the decrypted file.
		showUploadProgress("", getString(R.string.dialog_mensaje_sendDocument));
		Thread objDecrypt = new Thread() {
    		public void run() {
    			Request_SendDocument request = new Request_SendDocument();
    			
    			GeneralData generalData = GeneralData.getGeneralDataFromBD(Activity_Listado.this.contexto);
    			Preferencias preferencias = Global.getPreferencias(Activity_Listado.this.contexto);
    			
    			File file = new File(rutaBorrador);
    			// The file sent is the decrypted copy; isFromServer is passed on unchanged from
    			// the draft.
    			Response_SendDocument respuesta = request.sendDocument(doc, email, file, rutaBorrador, dialogoProgreso, generalData, preferencias, isFromServer, contexto);
    			
    			
    			Bundle dataBundle = new Bundle();
    			dataBundle.putSerializable("respuesta", respuesta);
    			// handleSendDocument deletes this decrypted copy and the encrypted file derived
    			// from its name.
    			dataBundle.putString(BORRADOR_ENVIO_FILENAME, file.getAbsolutePath());
    			dataBundle.putInt(BORRADOR_ENVIO_ID, doc.getIdInt());
    			Message endHandlerMessage = new Message();
    			endHandlerMessage.what = 27;
    			endHandlerMessage.setData(dataBundle);
    			handler.sendMessage(endHandlerMessage);
    		    }
    	    };
    	    objDecrypt.start();
	}
	
	// ---- DESCARGAR EL DOCUMENTO --
	
	// Fin de la descarga de un archivo (PLANTILLAS, DOCUMENTOS, BORRADORES)
	private void handleEndDownload() {
		ocultarProgreso();
		// Only the first matching error, in the order below, sets the message and the launcher
		// code: transmission exception, communication, connection, parsing, authentication,
		// unknown.
		if (GetFileErrors.hayErrores()) {
			String mensajeError = "";
				if (GetFileErrors.transmissionException != null) {
					mensajeError = getString(R.string.error_ruta_descarga);
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_CONEXION_DESCARGA, mensajeError);
				} else if (GetFileErrors.hayErrorComunicacion()) {
					mensajeError = getString(R.string.error_comunicacion);
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_COMUNICACION, mensajeError);
				} else if (GetFileErrors.hayErrorConexion()) {
					mensajeError = getString(R.string.error_comunicacion);
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_CONEXION_DESCARGA, mensajeError);
				} else if (GetFileErrors.hayErrorParsing()) {
					mensajeError = getString(R.string.error_parsing);
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_PARSING, mensajeError);
				} else if (GetFileErrors.hayErrorAutenticacion()) {
					mensajeError = getString(R.string.error_autenticacion);
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_CONEXION_DESCARGA, mensajeError);
				} else if (GetFileErrors.hayErrorDesconocido()) {
					Exception exception = GetFileErrors.getUnknownException();
					exception.getMessage();
					// The unknown case appends the exception's own message after the generic text.
					mensajeError = getString(R.string.error_desconocido) + " Error: " + exception.getMessage();
					LauncherHelper.setError(23, mensajeError);
				}
			// From the launcher the dialog is shown with its second argument true, otherwise
			// false; the errors are then reset so the next download starts without them.
			if (LauncherHelper.vieneDeLauncher) {
				DialogHelper.mostrarDialogo(mensajeError, true, this);
			}
			else
				DialogHelper.mostrarDialogo(mensajeError, false, this);
		    GetFileErrors.resetErrores();
		}
		else {
		// On success, the document menus decrypt the selected document for viewing, the templates
		// menu re-runs checkPlantillas and the drafts menu refills the drafts adapter.
		switch (this.menuHelper.getMenuActivo()) {
			case pendientes:
				launchThreadDecryptFile();
				break;
			case firmados:
				launchThreadDecryptFile();
				break;
			case plantillas:
				checkPlantillas();
				break;
			case borradores:
				recargarAdapterBorradores();
				break;
		}
		}
		// Cleared on both outcomes once the download has been handled.
		downloadThread = null;
	}
	
	// Se llama al pulsar atrás en el diálogo de descarga de un documento
	private void handleEndDownloadStop() {
		ocultarProgreso();
	}
	
	private void handleSendDocument(Bundle bundle) {
		ocultarProgreso();
		String pathArchivo	=	bundle.getString(BORRADOR_ENVIO_FILENAME);
		
		Response_SendDocument respuesta = (Response_SendDocument) bundle.getSerializable("respuesta");

		boolean error	=	respuesta.getErrores().hayErrores();

		//	mostramos mensajes recibidos desde el servicio
		if (error) {
			String mensajeError = respuesta.getMensaje(contexto);	

			if ( mensajeError.equals(""))
				mensajeError = getString(R.string.error_desconocido);

			DialogHelper.mostrarDialogo(mensajeError, false, this);
			
			// The error is recorded through LauncherHelper with code 0 as well as shown.
			LauncherHelper.setError(0, mensajeError);
		} else {
			ocultarProgreso();
			// On success the decrypted copy is deleted first.
			FilesManager.delete(pathArchivo);

			// The draft row is removed, then the encrypted file is found by replacing "_d.pdf" in
			// the decrypted path with ".pdf": "/drafts/ab_d.pdf" gives "/drafts/ab.pdf". A failure
			// to delete it is ignored.
			int idInt = bundle.getInt(BORRADOR_ENVIO_ID);
			// Eliminamos el borrador de la BD
			BorradoresBdHelper.deleteBorrador(contexto, idInt);
			// Borramos el fichero de la tarjeta
			try {FilesManager.delete(pathArchivo.replace("_d.pdf", ".pdf"));} catch (Exception e) {}
			// Pintamos la pantalla de borradores
			menuHelper.activarMostrarMenu(MenuActivo.borradores, contexto);
			DialogHelper.mostrarDialogo(getString(R.string.dialog_mensaje_envio_ok), false, this);
			// The flag changes how the refresh that follows ends: from the launcher it leads to
			// showConfirmFirmarBorradorEnviado, otherwise to a new drafts request.
			Global.borradorEnviado	=	true;
			launchThreadGetDocumentos();
		}	
	}
	
	private void initColores(GeneralData generalData) {
		// Views the layout may lack are looked up first; without espacioinferior2 no colour is
		// applied. An unparseable colour string makes Color.parseColor throw before anything is
		// painted, which is logged and leaves the default colours.
		ImageView espacioinferior = findViewById(R.id.espacioinferior2);
		Button botonActualizar = findViewById(R.id.bt_actualizar);
		if (espacioinferior != null) {
			try {
				// Si hay color corporativo, pintamos el layout con él
				if (generalData.getColorCorporativo()!= null && (!generalData.getColorCorporativo().equals(""))) {
					setColorCorporativoOnLayout(espacioinferior, botonActualizar, generalData.getColorCorporativo());
				}
			} catch (Exception e) {
				Log.w(Activity_Listado.class.getName(), "Error init colores " + e.getMessage());
			}
		}
	}
	
	private void setColorCorporativoOnLayout(ImageView espacioinferior, Button botonActualizar, String color) {
		int colorCorporativo = Color.parseColor(color);	
		// Pintamos el fondo
		espacioinferior.setBackgroundColor(colorCorporativo);
		// Pintamos el botón de actualizar
		botonActualizar.setBackgroundColor(colorCorporativo);
		// Pintamos los títulos
		LinearLayout barraTitulos = findViewById(R.id.barra_titulos_documentos_firma);
		// The documents title bar, the menu bar, its four markers and the list header are used
		// without null checks; the drafts and templates title bars are optional.
		barraTitulos.setBackgroundColor(colorCorporativo);
		
		barraTitulos = findViewById(R.id.barra_titulos_borradores);
		if (barraTitulos != null)
			barraTitulos.setBackgroundColor(colorCorporativo);
		barraTitulos = findViewById(R.id.barra_titulos_plantillas);
		if (barraTitulos != null)
			barraTitulos.setBackgroundColor(colorCorporativo);

		LinearLayout barraMenu = findViewById(R.id.barra_menu);
		ImageView menuActivadoPendientes = barraMenu.findViewById(R.id.filtroactivadoPendientes);
		ImageView menuActivadoFirmados = barraMenu.findViewById(R.id.filtroactivadoFirmados);
		ImageView menuActivadoPlantillas = barraMenu.findViewById(R.id.filtroactivadoPlantillas);
		ImageView menuActivadoDocumentos = barraMenu.findViewById(R.id.filtroactivadoDocumentos);
		menuActivadoPendientes.setBackgroundColor(colorCorporativo);
		menuActivadoFirmados.setBackgroundColor(colorCorporativo);
		menuActivadoPlantillas.setBackgroundColor(colorCorporativo);
		menuActivadoDocumentos.setBackgroundColor(colorCorporativo);
		// Color de los títulos de cada documento
		TextView cabeceraListado = findViewById(R.id.tv_cabecera_listado);
		cabeceraListado.setTextColor(colorCorporativo);
	}
	
	// ---- LLAMADAS A OTRAS ACTIVITYS ---
	private void launchActivityVisorDocumentos(String rutaFichero, Boolean isFirmado, int id) {
		// Guardado en la BD Accesos del documento Seleccionado
		String empresa = Global.getPreferencias(contexto).getCodigo();
		// The access record uses the code and login from the preferences, or the launcher
		// request's empresa and usuario when a launcher intent exists; the document id is stored
		// as text.
		String usuario = Global.getPreferencias(contexto).getLogin();
		if (LauncherHelper.intentLanzador != null) {
			empresa = LauncherHelper.launcherRequest.getEmpresa();
			usuario = LauncherHelper.launcherRequest.getUsuario();
		}
    	final Acceso acceso = new Acceso(empresa, usuario, String.valueOf(id));
    	AccesosBDHelper.updateData(contexto, acceso);
    	// The first document matching the id becomes Global.documentoSeleccionado.
    	Global.documentoSeleccionado = DocumentsBdHelper.getDocPorId(contexto, id).get(0);
		// The in-app reader gets the decrypted path and the signed flag; its result comes back as
		// ACTIVITY_PDF to onActivityResult.
		final Intent i = new Intent(contexto, PDFReaderAct.class);
		i.putExtra(DECRYPTED_FILE_PATH, rutaFichero);
		i.putExtra(DECRYPTED_FILE_DOC_FIRMADO, isFirmado);
		ocultarProgreso();
		
		startActivityForResult(i, ACTIVITY_PDF);
	}
	
	// ---- MÉTODOS PRIVADOS ----
	
	/**
	 * Recargamos el adaptador
	 */
	private void recargarAdapterBorradores() {
		ArrayList<Borrador> borradores = BorradoresBdHelper.getBorradoresFromBD(contexto);
		// A null list leaves the adapter as it is. An existing adapter is cleared and refilled in
		// place, so a list already bound to it updates; otherwise a new one is created but not
		// attached to any list here.
		if (borradores != null) {
			if (adaptadorBorradores != null) {
				adaptadorBorradores.clear();
				adaptadorBorradores.addAll(borradores);
			} else
				adaptadorBorradores = new AdapterBorradores(contexto, R.layout.list_item_borrador, this, borradores);
		}
	}
	
	/**
	 * Borra los ficheros que no están registrados en la BD y los ficheros caducados
	 */
	private void borrarNoRegistradosYCaducados() {
		// Mostramos el dialogo
		mostrarProgresoSinFondo("", getString(R.string.dialog_mensaje_checkFichero));
		Thread objDecrypt = new Thread() {
			public void run() {
				try {
					// The pause comes before any file is deleted, while handleEndGetDocuments
					// updates the database.
					Thread.sleep(1000);
					FilesManager.deleteUnregisteredFiles(contexto);
					GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
					FilesManager.deleteFicherosCaducados(generalData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The end message is sent even after an exception, so the chain goes on.
				handler.sendEmptyMessage(HANDLER_WHAT_BORRAR_NO_REGISTRADOS_Y_CADUCADOS);
			}
		};
		objDecrypt.start();
	}
	
	
	// ---- TAREAS ASÍNCRONAS ----

   	public void launchThreadDecryptFile() {
    	// The selection is read once, at call time, and the signed flag is worked out on this
    	// thread before the worker starts.
    	final Documento documento = Global.documentoSeleccionado;
    	mostrarProgresoSinFondo("", getString(R.string.visualizar_carga_mensaje));
	    final GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);
    	final Boolean isFirmado = documento.getIsFirmado(contexto);
    	Thread objDecrypt = new Thread() {
    		public void run() {
    			String pathDesencriptado;
    			try {
    				// decrypt returns the path of the decrypted copy; on failure an empty path is
    				// sent instead, which handleEndDecryptDocument reports.
    				pathDesencriptado = FilesManager.decrypt(documento.getFilePath(gData), gData, documento.getIdInt());
    			} catch (Exception e) {
    				Log.e("Activity_Listado", "launchThreadDecryptFile: " + e.getMessage());
    				ocultarProgreso();
    				pathDesencriptado = "";
    			}
    			
    			Message msg = new Message();
    			Bundle bundle = new Bundle();
    			bundle.putString(DECRYPTED_FILE_PATH, pathDesencriptado);
    			bundle.putBoolean(DECRYPTED_FILE_DOC_FIRMADO, isFirmado);
    			bundle.putInt(DECRYPTED_FILE_ID, documento.getIdInt());
    			msg.setData(bundle);
    			msg.what = HANDLER_END_DECRYPT_DOCUMENT;

    		    handler.sendMessage(msg);
    		    }
    	    };
    	    objDecrypt.start();
    }
   	
   	// Pedimos el documento desencriptado para abrirlo y encriptarlo otra vez cuando se guarde
   	public void launchThreadDecryptDraft(final Borrador borrador) {
   		// Showing the progress is wrapped, so a failure there does not stop the decryption.
   		try {
    	mostrarProgresoSinFondo("", getString(R.string.visualizar_carga_mensaje));
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    final GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);
    	Thread objDecrypt = new Thread() {
    		public void run() {
    			try {
	    			// A one-second pause before the stored draft file is decrypted.
	    			Thread.sleep(1000);
	    			String pathDesencriptado = FilesManager.decrypt(borrador.getFichero(contexto, gData).getAbsolutePath(), gData, borrador.getIdInt());
	    			// The temporary path is kept on the caller's object and also sent in the
	    			// bundle, since handleEndDecryptDraft reloads the draft from the database.
	    			borrador.setRutaFicheroTemporal(pathDesencriptado);
	    			Message msg = new Message();
	    			Bundle bundle = new Bundle();
	    			bundle.putString(BORRADOR_DESENCRIPTADO_FILEPATH, pathDesencriptado);
	    			bundle.putInt(BORRADOR_DESENCRIPTADO_ID_INT, borrador.getIdInt());
	    			bundle.putBoolean(BORRADOR_DESENCRIPTADO_IS_FROM_SERVER, borrador.getIsFromServer());
	    			msg.setData(bundle);
	    			msg.what = HANDLER_END_DECRYPT_DRAFT;
					handler.sendMessage(msg);
    			} catch (Exception e) {
	    			Log.e("Activity_Listado", "launchThreadDecryptDraft: " + e.getMessage());
    				// On failure the error dialog is attempted, the stored draft file is deleted,
    				// and the list refresh and progress hiding run on the UI thread.
    				try {
    					DialogHelper.mostrarDialogo(getString(R.string.listado_error_no_desencriptable), false, Activity_Listado.this);
    				} catch (Exception o) {
    					o.printStackTrace();
    				}
                	try {
                    	if (!Boolean.valueOf(FilesManager.delete(borrador.getFichero(contexto, gData))))
                    		Log.w(Activity_Listado.class.getName(), "Error borrando fichero borrador");
                	} catch (Exception e3) {
                		DialogHelper.mostrarDialogo(getString(R.string.error_no_existe_fichero), false, Activity_Listado.this);
                	}
                	runOnUiThread(refrescarTrasDescifrado);
    			}
			}
			
    	};
    	objDecrypt.start();
   	}
   	
   	
   	public void launchThreadDecryptDraftForSending(final Borrador borrador, final String titulo1, final String titulo2, final String email) {
    	mostrarProgresoSinFondo("", getString(R.string.visualizar_carga_mensaje));
	    final GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);
	    Thread objDecrypt = new Thread() {
    		public void run() {
    			// Declared outside the try so the catch can delete the same file.
    			File fichero = null;
    			try {
    				fichero = (borrador.getFichero(contexto, gData));
    				String pathDesencriptado = FilesManager.decrypt(fichero.getAbsolutePath(), gData, borrador.getIdInt());
    				Message msg = new Message();
	    			Bundle bundle = new Bundle();
	    			bundle.putString(BORRADOR_DESENCRIPTADO_DISPLAY_NAME, borrador.getNombreArchivoDisplay());
	    			bundle.putString(BORRADOR_DESENCRIPTADO_FILEPATH, pathDesencriptado);
	    			bundle.putString(BORRADOR_DESENCRIPTADO_TITULO1, titulo1);
	    			bundle.putString(BORRADOR_DESENCRIPTADO_TITULO2, titulo2);
	    			bundle.putString(BORRADOR_DESENCRIPTADO_EMAIL, email);
	    			bundle.putBoolean(BORRADOR_DESENCRIPTADO_IS_FROM_SERVER, borrador.getIsFromServer());
	    			bundle.putInt(BORRADOR_DESENCRIPTADO_ID_TIPO, borrador.getIdTipoDocumento());
	    			bundle.putInt(BORRADOR_DESENCRIPTADO_ID_INT, borrador.getIdInt());
	    			msg.setData(bundle);
	    			msg.what = HANDLER_END_DECRYPT_DRAFT_FOR_SENDING;
					handler.sendMessage(msg);
    			} catch (Exception e) {
    				// Same failure handling as launchThreadDecryptDraft: dialog, delete the stored
    				// file, refresh on the UI thread.
    				Log.e("Activity_Listado", "launchThreadDecryptDraft: " + e.getMessage());
    				try {
    					DialogHelper.mostrarDialogo(getString(R.string.listado_error_no_desencriptable), false, Activity_Listado.this);
    				} catch (Exception o) {
    					o.printStackTrace();
    				}
    				FilesManager.delete(fichero);
    				runOnUiThread(refrescarTrasDescifrado);
    			}
		    }
	    };
	    objDecrypt.start();
   	}
    
    /**
     * Downloads the selected document and encrypts it in place. A partial file is deleted and the
     * error recorded on failure. Message 1 is posted on both outcomes, unless the download was
     * stopped, and handleEndDownload reports any error.
     */
    public void launchThreadDownloadDocument() {
    	showDownloadProgress(getString(R.string.visualizar_descarga_documento_mensaje));
		// Reset before the thread starts, so a stop raised for an earlier download does not end
		// this one.
		FilesManager.stopDownload = false;
    	downloadThread = new Thread() {
    		public void run() {
    			File file = null;
    			try {
	    			Documento documento = Global.documentoSeleccionado;
	    			Preferencias preferencias = Global.getPreferencias(contexto); 
	    			GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
	    			// The document is downloaded, then the file at the document's path is
	    			// encrypted; a failure in either step deletes the downloaded file if it
	    			// exists.
	    			file = FilesManager.downloadDocument(documento, dialogoProgreso, preferencias, generalData, contexto);
	    			FilesManager.encrypt(documento.getFilePath(generalData), generalData, documento.getIdInt());
    			} catch (Exception e) {
    				if (file != null)
    					if (file.exists())
    						FilesManager.delete(file);
    				// Recorded so that handleEndDownload reports it; a stopped download reports nothing.
    				if (!FilesManager.stopDownload)
    					GetFileErrors.setUnknownException(e);
    				Log.e("Activity_Listado", "launchThreadDownloadDocument: error descargando el documento");
    			}
    			// A stopped download posts nothing here, since the back-key path has already
    			// posted its own message.
    			if (!FilesManager.stopDownload)
    				handler.sendEmptyMessage(HANDLER_WHAT_DOWNLOAD);
    		    }
    	    };
    	downloadThread.start();
    }
    
    /**
     * Only the back key can end this dialog. On the document menus it stops the download, deletes
     * the partial file and closes the dialog. On the other menus it posts 26, which stops the
     * thread and waits for it.
     */
    private void showDownloadProgress(String mensaje) {
        // Replaces the inherited dialogoProgreso, which each download thread passes to
        // FilesManager.
        dialogoProgreso = new ProgressDialog(this);
        dialogoProgreso.setCancelable(false);
        dialogoProgreso.setOnKeyListener(new DialogInterface.OnKeyListener() {  
            
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                boolean result	=	false;  
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {	
					// Si estamos en los documentos Firmados o en los Pendientes
					// Y le damos para atras en el progress dialog borramos el archivo descargado
	               if (menuHelper.getMenuActivo() == MenuActivo.firmados || menuHelper.getMenuActivo() == MenuActivo.pendientes)  {
	            		// On the document menus the stop is handled here: downloading flag off,
	            		// stop flag on, the selected document's file deleted, and code 2 posted
	            		// only to hide the progress.
	            		Global.downloadingFile = false;
	            		FilesManager.stopDownload = true;
	            		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
	            		FilesManager.delete(Global.documentoSeleccionado, generalData);
	            		handler.sendEmptyMessage(HANDLER_END_DOWNLOAD_STOP);
	            	}
	            	else
	            		// Paramos la descarga en curso
	            		handler.sendEmptyMessage(26);
	               // The back key is consumed on both branches.
	               result =	true;  
	            }  
	            return result;  
            }  
        });  
        
        dialogoProgreso.setMessage(mensaje);
        dialogoProgreso.setIndeterminate(false);
        dialogoProgreso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogoProgreso.setProgressDrawable(getResources().getDrawable(R.drawable.mi_barra_progreso));
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
	    	dialogoProgreso.show();
	    }
    }
    
    /**
     * Downloads and encrypts a draft and stores its file in the database. From the launcher a
     * successful download goes straight on to decryption for editing; otherwise, and on an error,
     * it ends like the other downloads.
     */
    public void launchThreadDownloadDraft(final Borrador borrador) {
		showDownloadProgress(getString(R.string.visualizar_descarga_borrador_mensaje));
		FilesManager.stopDownload = false;
    	final Preferencias preferencias = Global.getPreferencias(contexto);
    	final GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);
    	downloadThread = new Thread() {
    		public void run() {
    			File file = null;
    			try {
	    			// The downloaded file is encrypted, attached to the draft and saved through
	    			// updateBorrador; a failure at any step deletes the file if it exists.
	    			file = FilesManager.downloadBorrador(borrador, dialogoProgreso, gData, preferencias, contexto);
	    			FilesManager.encrypt(file.getAbsolutePath(), gData, borrador.getIdInt());
	    			borrador.setFichero(file);
	    			BorradoresBdHelper helper = new BorradoresBdHelper();
	    			helper.updateBorrador(contexto, borrador, gData);
    			} catch (Exception e) {
    				if (file != null)
    					if (file.exists())
    						FilesManager.delete(file);
    				if (!FilesManager.stopDownload)
    					GetFileErrors.setUnknownException(e);
    				Log.e("Activity_Listado", "launchThreadDownloadDocument: error descargando el documento");
    			}
    			// From the launcher with no recorded error, decryption starts directly from this
    			// thread and ends in HANDLER_END_DECRYPT_DRAFT, which opens the draft; otherwise
    			// handleEndDownload takes over.
    			if (LauncherHelper.vieneDeLauncher && !GetFileErrors.hayErrores())
    				launchThreadDecryptDraft(borrador);
    			else
    				handler.sendEmptyMessage(HANDLER_WHAT_DOWNLOAD);
    		    }
    	    };
    	downloadThread.start();
	}
 
    public void launchThreadDownloadPlantilla(final Plantilla plantilla) {
		showDownloadProgress(getString(R.string.visualizar_descarga_plantilla_mensaje));
		// Unlike the other downloads, a template failure is always recorded and message 25 is
		// always posted, even after a stop.
		FilesManager.stopDownload = false;
    	final Preferencias preferencias = Global.getPreferencias(contexto);
    	final GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);
    	downloadThread = new Thread() {
    		public void run() {
    			try { 
	    			FilesManager.downloadPlantilla(plantilla, dialogoProgreso, gData, preferencias, contexto);
    			} catch (Exception e) {
    				GetFileErrors.setUnknownException(e);
    				Log.e("ListadoActivity", "launchThreadDownloadDocument: error descargando el documento: " + e.getMessage());
    			}
    			handler.sendEmptyMessage(25);
    		    }
    	    };
    	downloadThread.start();
	}
    
    /**
     * Opens the item whose id the launcher request names: a draft through the drafts adapter,
     * otherwise the document through the list adapter. An id that is neither fails to open and is
     * reported. This happens only once per launch, guarded by hasDocBeenLaunched.
     */
    private void openDocFromLauncherRequestIfShould() {
		// The stored drafts are loaded first to tell whether the launcher id names a draft.
		ArrayList<Borrador> borradores = BorradoresBdHelper.getBorradoresFromBD(contexto);
		// Debemos abrir un fichero porque venimos del Lanzador
		if (!LauncherHelper.hasDocBeenLaunched) {
            try {
            	// A request id that is not a number, for example "abc", makes Integer.valueOf
            	// throw; that and any failure while opening are reported as a missing document.
            	int documentoID = Integer.valueOf(LauncherHelper.launcherRequest.getDocumento());
            	Borrador borrador = Borrador.getBorradorById(borradores, documentoID);
            	Log.w(Activity_Listado.class.getName(), "openDocFromLauncherRequestIfShould antes de documentoClicked");
            	if (borrador != null)
            		adaptadorBorradores.borradorClicked(borrador);
            	else
            		adaptadorListado.documentoClicked(documentoID);
            	// Set only after a click went through; after an exception it stays false, so a
            	// later call tries again.
            	LauncherHelper.hasDocBeenLaunched = true;
        	} catch (Exception e) {
        		LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_DOCUMENTO_INEXISTENTE, getString(R.string.listado_error_documento_launcher_no_valido));
        	}
    	}
    }
    
    private void openPDF(final Borrador borradorEnEdicion) throws android.content.ActivityNotFoundException, Exception {
    	try {
	    	File pdfToOpen = new File(borradorEnEdicion.getRutaFicheroTemporal());
	    	// Set before anything is started: onRestart and finishPdfEdition read the draft being
	    	// edited from Global, and the launcher flag keeps onResume from leaving the list and
	    	// lets finishPdfEdition offer sending.
	    	Global.borradorEnEdicion = borradorEnEdicion;
	    	LauncherHelper.borradorEnEdicionFromLauncher = true;
	
	    	Uri data = Uri.fromFile(pdfToOpen);

	    	// The external app is granted read access to the file URI.
	    	contexto.grantUriPermission("com.adobe.reader", data, Intent.FLAG_GRANT_READ_URI_PERMISSION);

	    	PackageManager packageManager = getPackageManager();

			// getLaunchIntentForPackage returns null when the package is not installed; the call
			// on it then throws, the generic catch rethrows, and handleEndDecryptDraft shows the
			// unknown error and offers the install.
			Intent iStart2 = packageManager.getLaunchIntentForPackage("com.adobe.reader");

			iStart2.setAction(Intent.ACTION_VIEW);
			iStart2.setDataAndType(data, "application/pdf");

			/*
			 * EJECUCION DEL PDF
			 */

			mostrarProgresoSinFondo("", getString(R.string.visualizar_carga_plantilla_pdf));

			// The progress shown above stays until onResume or onActivityResult hides it.
			startActivityForResult(iStart2, ACTIVITY_PDF);
		
			/**
			 * OBSERVER
			 */
			
			Log.w("FileObserver", "ARRANCAMOS EL OBSERVER");
			try {
				// The observer is started only when the installed app's version passes this check;
				// for other versions no observer exists and the edit ends through onRestart.
				final String sversion = packageManager.getPackageInfo("com.adobe.reader", 0).versionName;
				final Version version = Version.getVersionFromVersionName(sversion);
				Log.w("FileObserver", "sversion" + sversion);
				if (version.getMayor() >= 15 && version.getMenor() <= 1 && version.getMicro() < 1) {
					// Watches the temporary copy; on the chosen close event it hands
					// terminarEdicion to the UI thread and stops watching, so the observer ends
					// the edit once.
					observer = new FileObserver(borradorEnEdicion.getRutaFicheroTemporal()) {
	                    @Override
	                    public void onEvent(int event, String file) {
	                    	Log.w("FileObserver", "Evento " + event);
	                    	if (version.getMayor() < 15) {
		                    	if (event == FileObserver.CLOSE_WRITE) {
			                    	Log.w("FileObserver", "CLOSE_WRITE");
									runOnUiThread(terminarEdicion);
									stopWatching();
								}
							} else {
		                    	if (event == FileObserver.CLOSE_NOWRITE) {
			                    	Log.w("FileObserver", "CLOSE_NOWRITE");
									runOnUiThread(terminarEdicion);
									stopWatching();
								}
							}
	                    }
	                };
	                observer.startWatching();
				}
			} catch (PackageManager.NameNotFoundException nf) {
                observer = new FileObserver(borradorEnEdicion.getRutaFicheroTemporal()) {
                    @Override
                    public void onEvent(int event, String file) {
                    	if (event == FileObserver.CLOSE_WRITE) {
	                    	Log.w("FileObserver", "CLOSE_WRITE");
							runOnUiThread(terminarEdicion);
							stopWatching();
						}
                    }
                };
                observer.startWatching();
			}
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
   
    private void finishPdfEdition() {
    	try {
			Log.w("FileObserver", "--ENCRYPT");
			GeneralData gData = GeneralData.getGeneralDataFromBD(contexto);

			Borrador borradorEditado = Global.borradorEnEdicion;
			File ficheroGuardado = borradorEditado.getFichero(contexto, gData);
			int id = Global.borradorEnEdicion.getIdInt();
			// The edited temporary copy is re-encrypted and the result copied over the draft's
			// stored file.
			File reencrypted = FilesManager.encrypt(borradorEditado.getRutaFicheroTemporal(), gData, id);
			FilesManager.copy(reencrypted, ficheroGuardado);
			// An exception before this line leaves the draft marked as in edit, so the next
			// onRestart tries again; every exception is only printed.
			Global.borradorEnEdicion = null;
			Log.w("FileObserver", "--REFRESH");
			Log.w("FileObserver", "--NOTIFY");
			// The documents adapter is notified after saving; from the launcher, with the launcher
			// draft flag still set, the user is then offered to send the draft.
			adaptadorListado.notifyDataSetChanged();
			Log.w("FileObserver", "--PARANDO WATCHER");

			Log.w("FileObserver", "--GUARDADOOO");
			// Si lo hemos modificado desde el launcher sugerimos enviarlo.
			if (LauncherHelper.vieneDeLauncher && LauncherHelper.borradorEnEdicionFromLauncher)
				showConfirmSendBorrador();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    // --- DIALOGOS  --
    
    /**
	 * Muestra un mensaje al usuario para que descargue un lector PDF de la tienda Google Play
	 */
	public void showConfirmInstalarPDFReader() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.abrir_play_store))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.boton_aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
		            // A market URI is tried first, with the web store page as fallback when no app
		            // handles it; the package comes from Global.getNombrePaquetePDF.
		            startActivity(new Intent(Intent.ACTION_VIEW, 
		                    Uri.parse("market://details?id=" + Global.getNombrePaquetePDF())));
		        } catch (android.content.ActivityNotFoundException anfe) {
		            startActivity(new Intent(Intent.ACTION_VIEW, 
		                    Uri.parse("http://play.google.com/store/apps/details?id=" + Global.getNombrePaquetePDF())));
		        }
			}
		})
		.setNegativeButton(getResources().getString(R.string.boton_cancelar), null)
		.show();
	}
	
	private void showConfirmSendBorrador() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.confirm_send_document))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.boton_aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepting looks the launcher id up among the stored drafts and opens the send
				// dialog; an unknown id records a missing-document error. Cancel records a
				// cancellation and closes the activity.
				int documentoID = Integer.valueOf(LauncherHelper.launcherRequest.getDocumento());
				ArrayList<Borrador> pendientes = BorradoresBdHelper.getBorradoresFromBD(contexto);
				Borrador documentoSelec = Borrador.getBorradorById(pendientes, documentoID);
				if (documentoSelec == null) {
					LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_ERROR_DOCUMENTO_INEXISTENTE, getString(R.string.listado_error_documento_launcher_no_valido));
				}
				else {
					showDialogSend(documentoSelec);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.boton_cancelar), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_CANCELADO, "");
				finish();
			}
		})
		.show();
	}
	
	private void showConfirmFirmarBorradorEnviado() {
		ocultarProgreso();
		// Reset so openDocFromLauncherRequestIfShould can open the launcher's item again after the
		// draft was sent.
		LauncherHelper.hasDocBeenLaunched = false;
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.confirm_sign_document))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.boton_aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Abre el Documento pendiente
				menuHelper.activarMostrarMenu(MenuActivo.pendientes, contexto);
				openDocFromLauncherRequestIfShould();
			}
		})
		.setNegativeButton(getResources().getString(R.string.boton_cancelar), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LauncherHelper.setError(LauncherResponse.BIOSIGN_RESULT_CANCELADO, "");
				finish();
			}
		})
		.show();
	}
	
	
	public void showDialogSend(final Borrador borrador) {
		final GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		
		// A plain Dialog with its own layout; cancel is disabled, so only the two buttons close
		// it.
		final Dialog dialog	=	new Dialog(this, R.style.SendDocumentDialog);
		
		dialog.setContentView(R.layout.send_document_dialog);
		dialog.setTitle(getString(R.string.dialog_send_document));
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.style.LargeTitleTheme);
		dialog.setCancelable(false);
		
	    // The views are looked up after show(); the dialog is not shown while the activity is
	    // finishing.
	    if (!isFinishing()) {
	    	dialog.show();
	    }
	    
		final EditText textTitulo1	=	dialog.findViewById(R.id.textTitulo1);
		final EditText textTitulo2	=	dialog.findViewById(R.id.textTitulo2);
		final EditText textEmail	=	dialog.findViewById(R.id.textEmail);
		final TextView textError	=	dialog.findViewById(R.id.textoError);
		
		Button botonEnviar			=	dialog.findViewById(R.id.botonEnviar);
		Button botonCancelar		=	dialog.findViewById(R.id.botonCancelar);
		
		TextView	titulo1		=   dialog.findViewById(R.id.tv_titulo1);
		TextView	titulo2		=   dialog.findViewById(R.id.tv_titulo2);
		
		// The stored labels replace the layout's texts only when non-empty.
		if(generalData.getTitulo1()!=null && !generalData.getTitulo1().equals(""))
			titulo1.setText(generalData.getTitulo1());
		if(generalData.getTitulo2()!=null && !generalData.getTitulo2().equals(""))	
			titulo2.setText(generalData.getTitulo2());
		

		
		// -1 marks no colour. The buttons keep their default colour when the string is empty,
		// equals "#e91500", or parses to -1, as "#ffffff" does. Example: "#0000ff" parses to
		// -16776961 and both buttons take it.
		int colorCorporativo = -1;
		String colorCorp	=	generalData.getColorCorporativo();
		if (colorCorp != null && !colorCorp.equals(""))
			colorCorporativo = Color.parseColor(colorCorp);
		
		if (colorCorp != null && (! colorCorp.equals("")) &&  (!colorCorp.equals("#e91500")) && colorCorporativo != -1) {
			botonEnviar.setBackgroundColor(colorCorporativo);
			botonCancelar.setBackgroundColor(colorCorporativo);
		}
		botonCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Cancel closes only the dialog, or the whole activity when it came from the
		    	// launcher.
		    	dialog.dismiss();
		    	// Si viene del launcher, sale de la app
	        	if (LauncherHelper.vieneDeLauncher)
	        		finish();
			}
		});
		
		botonEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String titulo1	=	textTitulo1.getText().toString();
				String titulo2	=	textTitulo2.getText().toString(); 
				String email = textEmail.getText().toString();
				// An empty email is accepted; otherwise it must pass Global.isEmailValid, or the
				// error text is shown and the dialog stays open.
				if (email.equals("") || Global.isEmailValid(email))  {
					dialog.dismiss();
					// Clearing the flag stops finishPdfEdition from offering to send again and
					// lets onResume leave the list.
					LauncherHelper.borradorEnEdicionFromLauncher = false;
					launchThreadDecryptDraftForSending(borrador, titulo1, titulo2, email);			
				} else {
					textError.setText(getString(R.string.dialog_mensaje_error_correo));
					textError.setVisibility(TextView.VISIBLE);
				}
			}
		});
	}

    /**
     * Método que muestra el listado según el menu activo
     * Si hay datos en BD recargamos la lista con los datos de la BD
     * Si no hay datos en BD mostramos la pantalla de "No hay datos disponibles"
     */
    public void showListadoActivo() {
		// The default branch shows documents for any other menu value; the table titles are
		// refreshed afterwards.
		switch (this.menuHelper.getMenuActivo()) {
		case pendientes:
			showTablaDocumentosFirma();
			break;
		case firmados:
			showTablaDocumentosFirma();
			break;
		case plantillas:
			showTablaPlantillas();
			break;
		case borradores:
			showTablaDocumentosEnvio();
			break;
		default:
			showTablaDocumentosFirma();
			break;
		}
		this.menuHelper.refreshTableTitles(contexto);
	}
	
	// ---- RENDERIZAR LAS TABLAS DE LISTADOS SEGUN EL MENU ACTIVO ---
	
	private void showTablaDocumentosEnvio() {
		ArrayList<Borrador> borradores = BorradoresBdHelper.getBorradoresFromBD(contexto);
		// A new adapter is built each time and replaces the static one; the info message depends
		// on whether the drafts table has rows.
		adaptadorBorradores = new AdapterBorradores(contexto, R.layout.list_item_borrador, this, borradores);
		final ListView tabla = findViewById( R.id.tl_listado );
		tabla.setAdapter(adaptadorBorradores);
		boolean hayDocumentos = BorradoresBdHelper.hayDatos(contexto);
		this.menuHelper.showInfoMensaje(hayDocumentos);

	}
	// Selecciona los documentos Firmados o Pendientes de firmar según el menú activo
		private void showTablaDocumentosFirma() {
			ListView tabla = findViewById( R.id.tl_listado );
			
			ArrayList<Documento> documentos = new ArrayList<Documento>();
				final MenuActivo menuActivo = this.menuHelper.getMenuActivo();
				// The signed menu lists signed documents; any other menu lists unsigned ones, both
				// in the order MenuHelper holds.
				if (menuActivo == MenuActivo.firmados)  {
					documentos = DocumentsBdHelper.getDocumentosPorFirmadoFromBDWithOrder(contexto, true, MenuHelper.getOrdenActivoListadoDocumentos());
				} else
					documentos = DocumentsBdHelper.getDocumentosPorFirmadoFromBDWithOrder(contexto, false, MenuHelper.getOrdenActivoListadoDocumentos());

			adaptadorListado = new AdapterListado(contexto, R.layout.list_item_documento, this, documentos);
			tabla.setAdapter(adaptadorListado);
			this.menuHelper.showInfoMensaje(false);
			// The info message follows whether the query returned any documents.
			boolean hayDocumentos = !documentos.isEmpty();
			this.menuHelper.showInfoMensaje(hayDocumentos);
			
			
		}
		
		private void showTablaPlantillas() {
			// Template rows and their existence are read separately; the info message follows
			// hayPlantillas.
			final Boolean hayDatos = PlantillasBdHelper.hayPlantillas(contexto);
			final ArrayList<Plantilla> plantillas = PlantillasBdHelper.getPlantillasFromBD(contexto);
			adapterPlantillas = new AdapterPlantillas(contexto, R.layout.list_item_plantilla, this, plantillas);
			final ListView tabla = findViewById(R.id.tl_listado);
			tabla.setAdapter(adapterPlantillas);
			
			this.menuHelper.showInfoMensaje(hayDatos);
		}
		
		// ---- TRABAJO CON DIALOGOS ----

	    private void showUploadProgress(String titulo, String mensaje) {
	    	// Not cancelable and without a key listener, so only code closes it;
	    	// handleSendDocument hides it.
	    	dialogoProgreso = new ProgressDialog(this);
	    	dialogoProgreso.setCancelable(false);
	    	dialogoProgreso.setMessage(mensaje);
	    	dialogoProgreso.setIndeterminate(false);
	    	dialogoProgreso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	dialogoProgreso.setProgressDrawable(getResources().getDrawable(R.drawable.mi_barra_progreso));
	    	dialogoProgreso.show();
	    }

	    // ---- MANIPULACION DE LOS LOGOS DE LA EMPRESA ----
	    
		private void restoreLogo() {
	        byte[] bLogoEmpresa = GeneralData.getGeneralDataFromBD(contexto).getImagenLogo();
	        
	        // A null or empty stored image falls back to the bundled logo.
	        if (bLogoEmpresa != null && bLogoEmpresa.length>0)
	            restoreCustomLogoFromGeneralData(bLogoEmpresa);
	        else
	            restoreStockLogo();
	        
	    }
		
		private void restoreStockLogo() {
			Logger.appendLog("Activity_Main restoreStockLogo");
	        Drawable logo = getResources().getDrawable(R.drawable.portafirmas);

	        // The logo keeps its aspect ratio at the set height unless that would pass 80% of the
	        // screen width. Example: a 1000 px screen and a width of 900 at that height give a
	        // width of 800, with the height recomputed for 800.
	        int alturaLogo = (int) getResources().getDimension(R.dimen.altura_logo_foldersign);
	        int anchuraLogo = ImageUtils.getAnchuraAjustadaParaAltura(logo, alturaLogo);
	        
	        // El logo ocupara 80% de la anchura de la pantalla como mucho.
	        if (anchuraLogo > ImageUtils.getAnchuraPantalla(contexto)*0.8) {
	            anchuraLogo = (int) Math.round(ImageUtils.getAnchuraPantalla(contexto)*0.8);
	            alturaLogo = ImageUtils.getAlturaAjustadaParaAnchura(logo, (int)Math.round(ImageUtils.getAnchuraPantalla(contexto)*0.8));
	        }
	        
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        
			// The bitmap is cleared so the drawable set as background is what shows.
			empresaLogo.setImageBitmap(null);
	        empresaLogo.getLayoutParams().width = anchuraLogo;
	        empresaLogo.getLayoutParams().height = alturaLogo;
			empresaLogo.setBackgroundDrawable(logo);
			Logger.appendLog("Activity_Main restoreStockLogo 2");
		}
		
	    private void restoreCustomLogoFromGeneralData(byte[] bLogoEmpresa) {
	    	Logger.appendLog("Activity_Main restoreCustomLogoFromGeneralData");
	        // The stored bytes are decoded into a bitmap, which is shown as the image with the
	        // background cleared.
	        Bitmap bMap = BitmapFactory.decodeByteArray(bLogoEmpresa, 0, bLogoEmpresa.length);
	        
	        // Hidden while the size is changed, and shown again once the new bitmap is in place.
	        empresaLogo.setVisibility(View.GONE);
	        
	        //rezise logo
	        int alturaLogo = (int) getResources().getDimension(R.dimen.altura_logo_foldersign);
	        // Same 80% width cap as restoreStockLogo, measured on the decoded bitmap.
	        int anchuraLogo = ImageUtils.getAnchuraAjustadaParaAltura(bMap, alturaLogo);
	        
	        // El logo ocupara 80% de la anchura de la pantalla como mucho.
	        if (anchuraLogo > ImageUtils.getAnchuraPantalla(contexto)*0.8) {
	            anchuraLogo = (int) Math.round(ImageUtils.getAnchuraPantalla(contexto)*0.8);
	            alturaLogo = ImageUtils.getAlturaAjustadaParaAnchura(bMap, (int)Math.round(ImageUtils.getAnchuraPantalla(contexto)*0.8));
	        }
	        
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        empresaLogo.getLayoutParams().width = anchuraLogo;
	        empresaLogo.getLayoutParams().height = alturaLogo;
	        empresaLogo.setBackgroundDrawable(null);
	        empresaLogo.setImageBitmap(bMap);
	        empresaLogo.setVisibility(View.VISIBLE);
	        BitmapDrawable d = new BitmapDrawable(bMap);
	        empresaLogo.setImageDrawable(d);
	        Logger.appendLog("Activity_Main restoreCustomLogoFromGeneralData 2");
	    }
}
