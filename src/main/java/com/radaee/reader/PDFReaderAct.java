/*
 * Shows a decrypted PDF in a reader view with a page-thumbnail strip, lets the user sign it
 * through a separate signing screen, and lets them skip a pending signature. onCreate takes the
 * selected document from the app-wide Global and the file path and signed flag from intent extras.
 * It then loads the document's skippable pending signatures and calls visualizarDoc, which
 * inflates the layout, wires the buttons and opens the file into both views. Server requests run
 * on plain threads and post a Bundle under the key "respuesta" to the handler, whose handle*
 * methods update the database and the activity result. onActivityResult reacts to the signing
 * screen, and onDestroy closes the PDF objects and deletes the decrypted file.
 */
package com.radaee.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobile.biosign.adapters.AdapterFirmasMultiples;
import com.mobile.biosign.comm.Request_GetValorContadorFirmas;
import com.mobile.biosign.comm.Request_SkipSignature;
import com.mobile.biosign.comm.Response_GetValorContadorFirma;
import com.mobile.biosign.comm.Response_SkipSignature;
import com.mobile.biosign.data.ContadorFirmasEnServidor;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.FirmaPendiente;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.data.TipoDocumento;
import com.mobile.biosign.data.TipoFirma;
import com.mobile.biosign.errors.CommErrors;
import com.mobile.biosign.ext.Activity_Firma;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.ConnectivityStateListenerActivity;
import com.mobile.biosign.ext.R;
import com.mobile.biosign.helpers.DialogHelper;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.Logger;
import com.mobile.biosign.helpers.databasehelpers.DocTypesBdHelper;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PendingSignaturesBDHelper;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;

import java.util.ArrayList;

/**
 * The thumbnail and reader listener callbacks below keep the reader and the thumbnail strip on the
 * same page; the link, script, media and attachment callbacks are left empty, so those actions do
 * nothing.
 */
public class PDFReaderAct extends ConnectivityStateListenerActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PDFReader.PDFReaderListener, PDFViewThumb.PDFThumbListener {

	/**
	 * Handed to the skip request from its worker thread; mostrarProgreso and ocultarProgreso show
	 * and hide the progress indicator around that request.
	 */
	ProgressDialog dialogoProgreso;
	/**
	 * Created with the activity and opened in loadDocumentOnScreen. It is closed and reopened on
	 * the same instance when onActivityResult redraws, and closed then set to null in onDestroy.
	 */
	private Document m_doc = new Document();

	private PDFReader m_reader = null;
	private PDFThumbView m_thumb = null;
	private Documento documentoSeleccionado;
	private FirmaPendiente firmaPendienteSeleccionada = null;
	/**
	 * Skippable pending signatures of the current document, reloaded in onCreate and
	 * onActivityResult. In the sequential flow the list is cut to its first entry. It feeds the
	 * skip dialog's adapter and, for random flow, the check that shows the skip button.
	 */
	private ArrayList<FirmaPendiente> firmasPendientesOmitibles = new ArrayList<FirmaPendiente>();
	/**
	 * Background threads post to the handler of the screen that started them. The last document
	 * and its path are static, so every instance shares them and each onCreate overwrites them.
	 */
	private Handler handler;
	private static boolean ultimoDocEstaFirmado;
	private static String ultimaRuta;
	/**
	 * Request code that onActivityResult matches to recognise the result of the signing screen.
	 */
	protected static final int ACTIVITY_FIRMA = 100;
	private Button bt_firmar;
	private Button bt_omitir;
	private CheckBox ch_condiciones;

	/**
	 * Message codes: each worker thread posts exactly one of these, and the handler's switch picks
	 * the matching handle* method.
	 */
	private static final int HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR = 4;
	private static final int HANDLER_END_SKIP_SIGNATURE = 5;

	@Override
	public void onBackPressed() {
		// Closes without the default back handling; any result already set with setResult is what
		// the caller receives.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.appendLog("Oncreate PdfReaderAct");
		
		// If super.onCreate, the library init or the global read throws, the error is only logged
		// and onCreate carries on with whatever documentoSeleccionado holds.
		try{
			super.onCreate(savedInstanceState);
			getWindow().setFormat(PixelFormat.RGBA_8888);
			// This Global is the PDF library's class; the one read on the next line is the app's
			// own class with the same simple name.
			Global.Init(this);	
			documentoSeleccionado = com.mobile.biosign.ext.Global.documentoSeleccionado;
		} catch (Exception e){
			Logger.appendLog("Error en init del pdf" + e.getMessage());
		}
		Logger.appendLog("Doc Seleccionado " + documentoSeleccionado.getIdInt());
		// getExtras() must not be null, so the intent has to carry extras. If the path extra is
		// absent, getString yields null and loadDocumentOnScreen opens nothing.
		ultimaRuta = getIntent().getExtras().getString("decrypted_file_path");
		ultimoDocEstaFirmado = getIntent().getExtras().getBoolean("decrypted_file_is_firmado");
	
		// The handler must exist before any worker thread can post to it, so it is created before
		// anything that could start one.
		crearHandler();
		firmasPendientesOmitibles = PendingSignaturesBDHelper.getFirmasOmitibles(contexto, documentoSeleccionado.getIdInt());
		//en el caso de ser secuencial, dejo solo la primer firma
		if(firmasPendientesOmitibles!= null && firmasPendientesOmitibles.size() >0 && documentoSeleccionado.getFlujoFirma() == Documento.FlujoFirma.SECUENCIAL ){
			// Example: with [A, B, C] from the database the field ends as [A]. A null or empty
			// result, or a non-sequential flow, leaves the list as returned.
			FirmaPendiente firmaPendiente = firmasPendientesOmitibles.get(0);
			firmasPendientesOmitibles = new ArrayList<FirmaPendiente>();
			firmasPendientesOmitibles.add(firmaPendiente);
		}
		visualizarDoc(ultimaRuta, ultimoDocEstaFirmado);
	}

	private void crearHandler() {
		Logger.appendLog("Oncreate crearHandler");
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so handleMessage and the handle* methods run on the UI thread. An unknown
		// message code only hides the progress indicator.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				ocultarProgreso();
				Bundle b = msg.getData();
				switch (msg.what) {
					case HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR: {
						handleEndGetValorContadorFirmasEnServidor(b);
						break;
					}
					case HANDLER_END_SKIP_SIGNATURE: {
						handleEndSkipSignature(b);
						break;
					}
				}
			}
		};
		Logger.appendLog("Oncreate crearHandler 2");
	}

	/**
	 * Reads the response the counter thread stored under "respuesta". On error it shows the
	 * response's message, or a generic text when that message is empty; otherwise it checks the
	 * server counter against the local one.
	 */
	private void handleEndGetValorContadorFirmasEnServidor(Bundle b) {
		Logger.appendLog("PdfReaderAct handleEndGetValorContadorFirmasEnServidor" );
		Response_GetValorContadorFirma respuesta = (Response_GetValorContadorFirma) b.getSerializable("respuesta");
		if (respuesta.getErrores().hayErrores()) {
			String error = respuesta.getMensaje(contexto);
			if (error.equals("")) {
				error = getString(R.string.error_desconocido);
			}
			DialogHelper.mostrarDialogo(error, false, this);
		} else {
			checkCoherenciaContadorLocalFirmas(respuesta.getContadorFirmasEnServidor());
		}
		Logger.appendLog("PdfReaderAct handleEndGetValorContadorFirmasEnServidor 2" );
	}


	/**
	 * Takes one of three outcomes. If the user for the server's position differs from the login,
	 * it marks the document changed and shows whose turn it is. If the server counter has reached
	 * the number of signatures, it reports the document fully signed. Otherwise a mismatch
	 * overwrites the local counter. Example: server 1, local 0, 3 signatures takes the third path;
	 * local becomes 1, it is saved, and the dialog is shown. Equal counters do nothing.
	 */
	private void checkCoherenciaContadorLocalFirmas(
			ContadorFirmasEnServidor contadorFirmasEnServidor) {
		Logger.appendLog("PdfReaderAct checkCoherenciaContadorLocalFirmas");

		int contadorFirmasActualEnServidor = contadorFirmasEnServidor.getCurrentSign();
		int contadorFirmasActualEnLocal = documentoSeleccionado.getContadorFirmas();
		int numFirmasDocumento = documentoSeleccionado.getNumFirmas();

		// getUsuarioDetalleFirma returns an empty string when the signature type at that index is
		// found, and "No encontrado" when the lookup throws; the result is compared verbatim with
		// the stored login.
		String nombreUsuario = getUsuarioDetalleFirma(contadorFirmasActualEnServidor);
		String login = com.mobile.biosign.ext.Global.getPreferencias(contexto).getLogin();
		if( !nombreUsuario.equals(login) ){
			Intent intentDocHaCambiado = new Intent(); //Aviso en el listado que el documento cambió, para que se actualice.
			intentDocHaCambiado.putExtra("DOC_HA_CAMBIADO", true);
			setResult(RESULT_OK, intentDocHaCambiado);
			DialogHelper.mostrarDialogo("La siguiente firma le corresponde al usuario " + nombreUsuario, true, this);
			
		} else if (contadorFirmasActualEnServidor >= numFirmasDocumento) {
			DialogHelper.mostrarDialogo(contexto.getString(R.string.recuperar_contador_firmas_documento_totalmente_firmado),
					true, this);
		} else {
			if (contadorFirmasActualEnLocal != contadorFirmasActualEnServidor) {
				//el contador del servidor no coincide con el local
				int contadorLocal = documentoSeleccionado.getContadorFirmas();
				//Actualizo local
				int contadorCorregido = contadorFirmasActualEnServidor;
				// The corrected count is persisted by passing a one-element list to the bulk
				// database update.
				documentoSeleccionado.setNumFirmaActual(contadorCorregido);
				ArrayList<Documento> docsACorregir = new ArrayList<Documento>();
				docsACorregir.add(documentoSeleccionado);
				GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
				DocumentsBdHelper.updateDocsOnBD(contexto, generalData, docsACorregir, false);
				// The dialog reads the signature positions from the corrected counter.
				showDialogErrorPrevioFirma( contadorLocal, contadorFirmasActualEnServidor);

			}
		}
		Logger.appendLog("PdfReaderAct checkCoherenciaContadorLocalFirmas 2");
	}

	/**
	 * The message is built from the current signature type's text and the text of the type at the
	 * next index. The two count parameters do not enter the message. Example: current number 1
	 * reads types at index 1 and 2. If either index is past the list, get throws, the exception is
	 * printed and no dialog appears.
	 */
	private void showDialogErrorPrevioFirma(int contadorFirmasActualEnLocal,
											int contadorFirmasActualEnServidor) {
		Logger.appendLog("PdfReaderAct showDialogErrorPrevioFirma" );

		//Intentando firmar un documento que ya se firmo
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String mensajeAConstruir = contexto.getString(R.string.recuperar_contador_firmas_exito_recepcion) + " ";
			mensajeAConstruir = mensajeAConstruir + getTextoTipoFirma();
			mensajeAConstruir = mensajeAConstruir + contexto.getString(R.string.recuperar_contador_firmas_exito_recepcion_parte_2) + " ";
			int posicion = documentoSeleccionado.getNumFirmaActual(contexto) + 1;
			mensajeAConstruir = mensajeAConstruir + getTextoTipoFirma(posicion);

			builder.setMessage(mensajeAConstruir)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.firma_aceptar), new DialogInterface.OnClickListener() {

						// Empty listener: the button only dismisses the dialog, as AlertDialog
						// buttons do by default.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.appendLog("PdfReaderAct showDialogErrorPrevioFirma" );
	}

	/**
	 * Shows progress on the UI thread, then runs the database reads and the skip request on a new
	 * thread. The result returns only through the handler, because views must not be touched off
	 * the main thread.
	 */
	private void launchThreadSkipSignature(final FirmaPendiente firmaSeleccionada) {
		Logger.appendLog("PdfReaderAct launchThreadSkipSignature" );
		String titulo = "";
		String mensaje = getString(R.string.dialog_mensaje_omitiendo);
		mostrarProgreso(titulo, mensaje);
		Thread thread = new Thread() {
			public void run() {
				GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
				Preferencias preferencias = com.mobile.biosign.ext.Global.getPreferencias(contexto);
				Request_SkipSignature rss = new Request_SkipSignature();
				Response_SkipSignature response = rss.skipSignature(firmaSeleccionada, dialogoProgreso, generalData, preferencias, contexto);
				Bundle bundle = new Bundle();
				bundle.putSerializable("respuesta", response);
				Message message = new Message();
				message.what = HANDLER_END_SKIP_SIGNATURE;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		thread.start();
		Logger.appendLog("PdfReaderAct launchThreadSkipSignature 2" );
	}


	/**
	 * Shows the server's exception message when present. Otherwise it shows a generic error and
	 * flags the document as changed. On success it deletes the pending signature locally, clears
	 * the selection and flags the change so the list refreshes.
	 */
	private void handleEndSkipSignature(Bundle bundle) {
		Logger.appendLog("PdfReaderAct handleEndSkipSignature" );
		ocultarProgreso();
		//Procesando resultados...
		Response_SkipSignature response = (Response_SkipSignature) bundle.getSerializable("respuesta");
		CommErrors errores = response.getErrores();
		if (errores.hayErrores()) {
			String exceptionMessage = errores.getExceptionMessage();
			//algun error
			if (exceptionMessage != null && !(exceptionMessage.equals("")) ) {
				DialogHelper.mostrarDialogo(exceptionMessage, true, this);
			} else {
				DialogHelper.mostrarDialogo( "Ocurrió un error durante la petición", true, this);
				//Aviso en el listado que el documento cambió, para que se actualice
				Intent intentDocHaCambiado = new Intent();
				intentDocHaCambiado.putExtra("DOC_HA_CAMBIADO", true);
				setResult(RESULT_OK, intentDocHaCambiado);
			}
		} else {
			DialogHelper.mostrarDialogo("Firma omitida correctamente", true, this);
			// Deletes the signature held in firmaPendienteSeleccionada, which is the same object
			// the send button passed to the worker thread.
			PendingSignaturesBDHelper.deleteItem(contexto, firmaPendienteSeleccionada);
			firmaPendienteSeleccionada = null;
			//Aviso en el listado que el documento cambió, para que se actualice
			Intent intentDocHaCambiado = new Intent();
			intentDocHaCambiado.putExtra("DOC_HA_CAMBIADO", true);
			setResult(RESULT_OK, intentDocHaCambiado);
		}
		Logger.appendLog("PdfReaderAct handleEndSkipSignature 2" );
	}

	/**
	 * Indexes the document type's signature list with the document's current signature number; an
	 * out-of-range number makes get throw.
	 */
	private String getTextoTipoFirma(){
		Logger.appendLog("PdfReaderAct getTextoTipoFirma" );
		int numFirmaActual = documentoSeleccionado.getNumFirmaActual(contexto);
		TipoDocumento tipoDocumento = DocTypesBdHelper.getFromBD(documentoSeleccionado.getIdTipoDocumento(), contexto);
		ArrayList<TipoFirma> firmas = tipoDocumento.getTiposFirma();
		TipoFirma firma = firmas.get(numFirmaActual);
		Logger.appendLog("PdfReaderAct getTextoTipoFirma 2" );
		return firma.getTexto();
	}

	/**
	 * Same lookup as above but at an explicit index, used for the next signature in the counter
	 * dialog.
	 */
	private String getTextoTipoFirma(int posicion){
		Logger.appendLog("PdfReaderAct getTextoTipoFirma posicion" );
		TipoDocumento tipoDocumento = DocTypesBdHelper.getFromBD(documentoSeleccionado.getIdTipoDocumento(), contexto);
		ArrayList<TipoFirma> firmas = tipoDocumento.getTiposFirma();
		TipoFirma firma = firmas.get(posicion);

		Logger.appendLog("PdfReaderAct getTextoTipoFirma posicion 2" );
		return firma.getTexto();
	}

	/**
	 * Any exception in the type lookup, including an out-of-range index, is turned into the "No
	 * encontrado" return value.
	 */
	private String getUsuarioDetalleFirma(int posicion){
		Logger.appendLog("PdfReaderAct getUsuarioDetalleFirma" );
		try {
			TipoDocumento tipoDocumento = DocTypesBdHelper.getFromBD(documentoSeleccionado.getIdTipoDocumento(), contexto);
			ArrayList<TipoFirma> firmas = tipoDocumento.getTiposFirma();
			TipoFirma firma = firmas.get(posicion);
			Logger.appendLog("PdfReaderAct getUsuarioDetalleFirma 2" );
			return "";
		} catch (Exception e){
			Logger.appendLog("PdfReaderAct getUsuarioDetalleFirma 2" );
			return "No encontrado";
		}
	}

	/**
	 * An unsigned document gets the viewer with the sign checkbox, sign button and possibly the
	 * skip button. A signed one gets a layout whose buttons are not wired here. The same path runs
	 * again from onActivityResult to redraw.
	 */
	private void visualizarDoc(String ruta, Boolean firmado) {
		Logger.appendLog("PdfReaderAct visualizarDoc");
		GeneralData generalData = GeneralData.getGeneralDataFromBD(contexto);
		int color;
		RelativeLayout layout;
		if (!firmado) {
			layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.visor, null);
			color = setupFirmadoLayout(layout, generalData);
			// Must follow setupFirmadoLayout, which is what looks up bt_omitir.
			enableSignatureSkipIfShould(color, documentoSeleccionado);
		} else {
			layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.visor_firmado, null);	

		}
		setContentView(layout);
		loadDocumentOnScreen(ruta, layout, generalData);
		Logger.appendLog("PdfReaderAct visualizarDoc 2");
	}

	private void loadDocumentOnScreen(String ruta, RelativeLayout layout, GeneralData generalData) {
		Logger.appendLog("PdfReaderAct loadDocumentOnScreen");
		if( ruta != null ){
			int ret = m_doc.Open(ruta, "");
			// Only return code 0 lets the views receive the document; every other code, listed or
			// not, finishes the activity and returns.
			switch( ret ){
			case -10:
				finish();
				return;
			// A corrupt file is deleted, the viewer closes and a new list replaces the one beneath it.
			case -3:
				//Documento Corrupto.
				FilesManager.delete(documentoSeleccionado, generalData);
				Toast.makeText(contexto, getString(R.string.listado_error_corrupto), Toast.LENGTH_LONG).show();
				startActivity(new Intent(contexto, Activity_Listado.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				return;
			case -2:
				// finish() only schedules closing, so every failure returns before the views are
				// given the unopened document.
				finish();
				return;
			case -1:
				finish();
				return;
			case 0:
				break;
			default:
				finish();
				return;
			}
			// Both views are looked up through the freshly inflated layout, so a redraw binds the
			// new views rather than the old ones.
			m_reader = layout.findViewById(R.id.PDFView);
			m_thumb = layout.findViewById(R.id.PDFThumb);
			m_thumb.setContentDescription("");
			// The reader gets the document first. A failure opening the thumbnails is printed and
			// ignored, so the reader still shows pages without the strip.
			m_reader.PDFOpen(m_doc, false, null);
			try {
				m_thumb.thumbOpen(m_doc, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.appendLog("PdfReaderAct loadDocumentOnScreen 2");

	}

	/**
	 * The parameter shadows the field of the same name. Random flow checks the in-memory list,
	 * which may be null. Any other flow queries the database afresh, so its full, untrimmed count
	 * decides. The button is shown only when at least one skippable signature exists; otherwise it
	 * keeps the layout's own visibility.
	 */
	private void enableSignatureSkipIfShould(int color,
			final Documento documentoSeleccionado) {
		Logger.appendLog("PdfReaderAct enableSignatureSkipIfShould");
		Documento.FlujoFirma flujoFirma = documentoSeleccionado.getFlujoFirma();
		int idDocSeleccionado = documentoSeleccionado.getIdInt();
		if( flujoFirma == Documento.FlujoFirma.ALEATORIA){
			if(firmasPendientesOmitibles != null && firmasPendientesOmitibles.size() > 0){
				bt_omitir.setVisibility(View.VISIBLE);
				bt_omitir.setBackgroundColor(color);
				bt_omitir.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialogOmitirFirma(documentoSeleccionado);
					}
				});
			}
		} else {
			ArrayList<FirmaPendiente> omitiblesEnBD = PendingSignaturesBDHelper.getFirmasOmitibles(contexto, idDocSeleccionado);
			if( omitiblesEnBD.size() > 0){
				bt_omitir.setVisibility(View.VISIBLE);
				bt_omitir.setBackgroundColor(color);
				bt_omitir.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialogOmitirFirma(documentoSeleccionado);
					}
				});
			}
		}
		Logger.appendLog("PdfReaderAct enableSignatureSkipIfShould 2");
	}


	/**
	 * Stores the checkbox and button fields used later, and returns the parsed corporate colour
	 * for the skip button. Color.parseColor throws on a malformed value, and nothing here catches
	 * it.
	 */
	private int setupFirmadoLayout(RelativeLayout layout,				
			GeneralData generalData) {

		Logger.appendLog("PdfReaderAct setupFirmadoLayout");
		ch_condiciones = layout.findViewById(R.id.ch_condiciones);
		bt_firmar = layout.findViewById(R.id.bt_firmar);

		int color = Color.parseColor(generalData.getColorCorporativo());
		bt_firmar.setBackgroundColor(color);
		bt_firmar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Signing opens only with the conditions box ticked. The signing screen gets this
				// intent's path and signed flag, and its result comes back to onActivityResult
				// under ACTIVITY_FIRMA.
				if (ch_condiciones.isChecked()) {
					Intent i = new Intent(getBaseContext(), Activity_Firma.class);
					i.putExtra("decrypted_file_path",
							getIntent().getStringExtra("decrypted_file_path"));
					i.putExtra("decrypted_file_is_firmado", getIntent()
							.getBooleanExtra("decrypted_file_is_firmado", false));
					startActivityForResult(i, ACTIVITY_FIRMA);
				} else {
					Toast toast = Toast.makeText(contexto, getString(R.string.visualizar_aviso), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}

		});
		// Looked up here rather than in enableSignatureSkipIfShould, so that method depends on
		// this one running first.
		bt_omitir = layout.findViewById(R.id.bt_omitir);
		Logger.appendLog("PdfReaderAct setupFirmadoLayout 2");
		return color;
	}

	@Override
	protected void onDestroy() {
		Logger.appendLog("onDestroy");
		try{
			// The thumbnails, the reader and the document are closed while still referenced, and
			// only then are the references dropped.
			if( m_thumb != null)
			m_thumb.thumbClose();
			if( m_reader != null)
				m_reader.PDFClose();
			m_doc.Close();
			m_thumb = null;		
			m_doc = null;
			m_reader = null;
			System.gc();
			Global.RemoveTmp();
			super.onDestroy();
			// After the viewer is closed, the decrypted copy named in the intent extras is removed
			// from disk; a null or empty path skips the delete.
			String ruta = getIntent().getExtras().getString("decrypted_file_path");
	
			if (ruta != null && !ruta.equals("")) {
				FilesManager.delete(ruta);	
			}
		
		} catch (Exception e){
			Logger.appendLog("Error en onDestroy");
		}
	}

	@Override
	public void OnPageChanged(int pageno) {
		m_thumb.thumbGotoPage(pageno);
	}

	@Override
	public void OnPageClicked(int pageno) {
		m_reader.PDFGotoPage(pageno);
	}

	@Override
	public void OnPageModified(int pageno) {
		m_thumb.thumbUpdatePage(pageno);
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void OnOpenURI(String url) {
	}

	@Override
	public void OnOpenJS(String script) {
	}

	@Override
	public void OnOpenMovie(String path) {

	}

	@Override
	public void OnOpen3D(String path) {

	}

	@Override
	public void OnOpenSound(int[] params, String path) {

	}

	@Override
	public void OnOpenAttachment(String path) {

	}

	// Omitir firma
	private void showDialogOmitirFirma(final Documento documento) {
		// Builds a non-cancelable dialog listing the skippable signatures. Sending requires a row
		// to have been tapped; the choice is kept in firmaPendienteSeleccionada for the worker
		// thread and handleEndSkipSignature.
		Logger.appendLog("PdfReaderAct showDialogOmitirFirma");
		final Dialog dialog = new Dialog(this, R.style.SendDocumentDialog);
		dialog.setContentView(R.layout.firmas_layout);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.style.LargeTitleTheme);
		dialog.setCancelable(false);
		final ListView listaFirmas = dialog.findViewById(R.id.listaFirmas);
		ViewGroup.LayoutParams layout = listaFirmas.getLayoutParams();
		int height = (int) (getResources().getDimension(R.dimen.listado_documento_altura));

		// The list's height follows the number of rows up to three, then stays at three. Example:
		// a 60-pixel row gives 120 for two entries and 180 for five.
		if (firmasPendientesOmitibles != null
				& firmasPendientesOmitibles.size() <= 3) {
			layout.height = firmasPendientesOmitibles.size() * height;
			listaFirmas.setLayoutParams(layout);
			listaFirmas.setMinimumHeight(height * firmasPendientesOmitibles.size());
			listaFirmas.requestLayout();
		} else {
			layout.height = height * 3;
			listaFirmas.setLayoutParams(layout);
		}
		int idTipoDocumento = documento.getIdTipoDocumento();
		TipoDocumento tipo = DocTypesBdHelper.getFromBD(idTipoDocumento,
				contexto);
		final ArrayAdapter<FirmaPendiente> adapter = new AdapterFirmasMultiples(
				contexto, R.layout.list_item_firma, this,
				firmasPendientesOmitibles, tipo);
		listaFirmas.setAdapter(adapter);
		// With one entry the title asks for confirmation and the row is scrolled to. setSelection
		// does not fill firmaPendienteSeleccionada; only a tap in the item listener does.
		if (firmasPendientesOmitibles.size() > 1) {
			dialog.setTitle(getString(R.string.omitir_firma));
		} else {
			dialog.setTitle(getString(R.string.omitir_firma_confirmacion));
			listaFirmas.setSelection(0);
		}
		listaFirmas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// seteo los botones
		GeneralData gd = GeneralData.getGeneralDataFromBD(contexto);
		String sColor = gd.getColorCorporativo();
		if (sColor != null) {
			try {
				if (!sColor.equals("")) {
					int color = Color.parseColor(sColor);
					final Button botonEnviar = dialog.findViewById(R.id.botonEnviar);					
					final Button botonCancelar = dialog.findViewById(R.id.botonCancelar);

					botonEnviar.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								// With no row tapped, send does nothing and the dialog stays open.
								if (firmaPendienteSeleccionada != null) {
									launchThreadSkipSignature(firmaPendienteSeleccionada);
									dialog.dismiss();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					botonCancelar.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					botonEnviar.setBackgroundColor(color);
					botonCancelar.setBackgroundColor(color);
				}
			} catch (Exception e) {
			}
		}

		listaFirmas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				view.setSelected(true);
				firmaPendienteSeleccionada = adapter
						.getItem(position);
			}

		});

		// Cleared before showing, so a row picked in an earlier opening of the dialog is not sent
		// again.
		firmaPendienteSeleccionada = null;
		dialog.show();
		listaFirmas.setSelection(0);
		Logger.appendLog("PdfReaderAct showDialogOmitirFirma 2");
	}

	/**
	 * Fetches the server's signature counter on a worker thread, and posts the response for
	 * handleEndGetValorContadorFirmasEnServidor to check on the main thread.
	 */
	private void launchThreadGetValorContadorFirmasEnServidor() {
		Thread thread = new Thread() {
			public void run() {
				Request_GetValorContadorFirmas rgvcf = new Request_GetValorContadorFirmas();
				Response_GetValorContadorFirma response = rgvcf.getValorContadorFirmasEnServidor(contexto);
				Bundle bundle = new Bundle();
				bundle.putSerializable("respuesta", response);
				Message message = new Message();
				message.what = HANDLER_END_GET_VALOR_CONTADOR_FIRMAS_EN_SERVIDOR;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	@Override
	public void OnAnnotClicked(PDFVPage arg0, Page.Annotation arg1) {
	}

	@Override
	public void OnSelectEnd(String arg0) {
	}

	@Override
	protected void onResume() {
		Logger.appendLog("PdfReaderAct onResume");
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		//Si es secuencial, esto se verifica nuevamente porque ya se completó la primer firma
		// y queda la siguiente

		firmasPendientesOmitibles = PendingSignaturesBDHelper.getFirmasOmitibles( contexto, documentoSeleccionado.getIdInt());
		if(firmasPendientesOmitibles!= null && firmasPendientesOmitibles.size() >0 && documentoSeleccionado.getFlujoFirma() == Documento.FlujoFirma.SECUENCIAL ){
			FirmaPendiente firmaPendiente = firmasPendientesOmitibles.get(0);
			firmasPendientesOmitibles = new ArrayList<FirmaPendiente>();
			firmasPendientesOmitibles.add(firmaPendiente);
		}
		Logger.appendLog("PdfReaderAct onActivityResult");
		// Only a RESULT_OK from the signing screen acts, and data must then be non-null. The
		// extras are checked in order: skippables first, then changed, then FIRMA_OK. Example:
		// with both DOC_TIENE_OMITIBLES and DOC_HA_CAMBIADO true, only the redraw happens. The
		// bare setResult is replaced by the later branches that attach extras.
		if( requestCode == ACTIVITY_FIRMA ){
			if( resultCode == RESULT_OK ){
				setResult(RESULT_OK);
				Boolean hayQueVolverAPintar = data.getBooleanExtra("DOC_HA_CAMBIADO", false);
				Boolean hayQueVolverAPintarPorOmitible = data.getBooleanExtra("DOC_TIENE_OMITIBLES", false);

				//el documento tiene firmas omitibles, se vuelve a pintar
				if( hayQueVolverAPintarPorOmitible ){
					// The layout is rebuilt and the document reopened from the same decrypted
					// path, once the one shown is closed.
					if( m_thumb != null)
						m_thumb.thumbClose();
					m_reader.PDFClose();
					m_doc.Close();
					// Reopens the same decrypted file with the stored flag; the file still exists
					// because only onDestroy deletes it.
					visualizarDoc(ultimaRuta, ultimoDocEstaFirmado);

				//El documento cambió, hay que volver a listado para actualizar el documento
				} else if(hayQueVolverAPintar){
					Intent intentDocHaCambiado = new Intent();
					intentDocHaCambiado.putExtra("DOC_HA_CAMBIADO", true);
					setResult(RESULT_OK, intentDocHaCambiado);
					finish();

					//Se firmó ok
				} else if ( data.getBooleanExtra("FIRMA_OK", false) ) {
					Intent intentRedirigirAlListado = new Intent();
					intentRedirigirAlListado.putExtra("FIRMA_OK", true);
					setResult(RESULT_OK, intentRedirigirAlListado);
					verMensajeOk();
				}
			}
		}
		Logger.appendLog("PdfReaderAct onActivityResult 2");
	}

	/**
	 * Non-cancelable success dialog: accepting closes this screen and returns the FIRMA_OK result
	 * set just before.
	 */
	private void verMensajeOk() {
		Logger.appendLog("PdfReaderAct verMensajeOk" );
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.firma_ok_mensaje)).setCancelable(false)
				.setPositiveButton(getString(R.string.firma_aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		Logger.appendLog("PdfReaderAct verMensajeOk 2" );
	}

}
