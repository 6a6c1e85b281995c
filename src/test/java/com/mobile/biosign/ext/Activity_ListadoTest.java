/*
 * Robolectric tests of the document list that abrirListado opens after login. They cover the first
 * sync, the pending and signed tabs, sorting by column, opening a document in the viewer, download
 * and decryption errors, file cleanup on refresh, and cancelling a download. The helpers read the
 * ListView's adapter directly: filas gives the document ids in the order shown, and pulsarFila
 * clicks a fresh row view for an id. Most tests change the StandIn server or files on disk, then
 * tap actualizar or a row. They check the rows, the dialog text and the stored records.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.abrirListado;
import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.esperarSinProgreso;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.adapters.AdapterListado;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.MenuHelper;
import com.mobile.biosign.helpers.databasehelpers.AccesosBDHelper;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PendingSignaturesBDHelper;
import com.radaee.reader.PDFReaderAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_ListadoTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Reads the ids from the adapter rather than from child views, so rows that were never laid
	 * out are counted too.
	 */
	private static List<Integer> filas(Activity_Listado listado) {
		ListView tabla = listado.findViewById(R.id.tl_listado);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < tabla.getAdapter().getCount(); i++) ids.add(((Documento) tabla.getAdapter().getItem(i)).getIdInt());
		return ids;
	}

	private static void pulsarFila(Activity_Listado listado, int id) {
		ListView tabla = listado.findViewById(R.id.tl_listado);
		// Builds a new row view at the id's position and clicks it; the id must already be listed,
		// since indexOf gives -1 for an id that is not.
		tabla.getAdapter().getView(filas(listado).indexOf(id), null, tabla).performClick();
	}

	private static String texto(Activity_Listado listado, int id) {
		return ((TextView) listado.findViewById(id)).getText().toString();
	}

	@Test
	public void syncFillsTheListAndARefreshDropsWhatTheServerNoLongerHas() {
		Activity_Listado listado = abrirListado();
		// After the first sync, the pending tab holds five documents with the highest id first,
		// and two pending signatures are stored for document 101.
		assertEquals(List.of(106, 105, 104, 102, 101), filas(listado));
		assertEquals(listado.getString(R.string.listado_mensaje_pendientes_lleno), texto(listado, R.id.tv_mensaje));
		assertEquals(2, PendingSignaturesBDHelper.getPendingSignaturesFromBD(listado, 101).size());

		standIn.server.retirarDocumento(104);
		// Removing the recorded GetPlantillas call lets the final check see whether the refresh
		// asked for the templates again.
		standIn.server.ultimaLlamada.remove("GetPlantillas");
		listado.findViewById(R.id.bt_actualizar).performClick();
		// The refresh runs in the background, so the progress dialog must be gone before the rows
		// are read.
		esperarSinProgreso(listado);
		assertEquals(List.of(106, 105, 102, 101), filas(listado));
		assertFalse("the templates were synced at login", standIn.server.ultimaLlamada.containsKey("GetPlantillas"));
	}

	@Test
	public void userWithoutDocumentsSeesTheEmptyMessage() {
		// A second account whose server data has no documents.
		Intent intent = StandIn.iniciarSesion("luis@acme.example", "ACME", "9876");
		Activity_Listado listado = Robolectric.buildActivity(Activity_Listado.class, intent).setup().get();
		// The list is built straight from the login intent, so the test waits for the first sync
		// before it reads the rows.
		StandIn.esperarPrimeraSincronizacion();
		assertEquals(List.of(), filas(listado));
		assertEquals(listado.getString(R.string.listado_mensaje_pendientes_vacio), texto(listado, R.id.tv_mensaje));
	}

	@Test
	public void signedTabShowsOnlySignedDocuments() {
		Activity_Listado listado = abrirListado();
		// The signed tab lists only document 103 and changes the header; switching back restores
		// the five pending ids.
		listado.findViewById(R.id.bt_filtro_firmado).performClick();
		assertEquals(List.of(103), filas(listado));
		assertEquals(listado.getString(R.string.listado_cabecera_firmados), texto(listado, R.id.tv_cabecera_listado));
		listado.findViewById(R.id.bt_filtro_no_firmado).performClick();
		assertEquals(List.of(106, 105, 104, 102, 101), filas(listado));

		// After 103 is withdrawn on the server, a refresh on the signed tab empties it and shows
		// the empty text for signed documents.
		standIn.server.retirarDocumento(103);
		listado.findViewById(R.id.bt_filtro_firmado).performClick();
		listado.findViewById(R.id.bt_actualizar).performClick();
		esperarSinProgreso(listado);
		assertEquals(List.of(), filas(listado));
		assertEquals(listado.getString(R.string.listado_mensaje_firmados_vacio), texto(listado, R.id.tv_mensaje));
	}

	@Test
	public void eachHeaderSortsByItsOwnColumnAndASecondTapReversesIt() {
		Activity_Listado listado = abrirListado();
		// The first tap on a header sorts in descending order, and a second tap on the same header
		// reverses it.
		listado.findViewById(R.id.titulo_1).performClick();
		assertEquals("Título 1 descending", List.of(106, 105, 104, 102, 101), filas(listado));
		listado.findViewById(R.id.titulo_1).performClick();
		assertEquals(List.of(101, 102, 104, 105, 106), filas(listado));
		listado.findViewById(R.id.titulo_2).performClick();
		assertEquals(List.of(106, 105, 104, 102, 101), filas(listado));
		// Sorting by name gives 106, 101, 102, 105, 104, an order that differs from the ids, so
		// the test shows the name column is the one used.
		listado.findViewById(R.id.titulo_nombre).performClick();
		assertEquals(List.of(106, 101, 102, 105, 104), filas(listado));
		listado.findViewById(R.id.titulo_nombre).performClick();
		assertEquals(List.of(104, 105, 102, 101, 106), filas(listado));
		listado.findViewById(R.id.titulo_estado).performClick();
		// For the state column, the test checks only that no rows are lost and which order
		// MenuHelper reports as active.
		assertEquals(5, filas(listado).size());
		assertEquals(MenuHelper.OrdenListado.OrdenacionEstadoMayorAMenor, MenuHelper.getOrdenActivoListadoDocumentos());
		listado.findViewById(R.id.titulo_estado).performClick();
		assertEquals(MenuHelper.OrdenListado.OrdenacionEstadoMenorAMayor, MenuHelper.getOrdenActivoListadoDocumentos());
	}

	@Test
	public void openingADocumentDownloadsItEncryptedQueuesAnAccessAndShowsIt() throws Exception {
		Activity_Listado listado = abrirListado();
		pulsarFila(listado, 101);
		// Downloading runs in the background, so the test waits for the viewer to be started.
		esperar(() -> shadowOf(listado).peekNextStartedActivityForResult() != null);

		Intent visor = shadowOf(listado).getNextStartedActivityForResult().intent;
		assertEquals(PDFReaderAct.class.getName(), visor.getComponent().getClassName());
		String descifrado = visor.getStringExtra("decrypted_file_path");
		// ISO-8859-1 maps each byte to one char, so the header test works on the raw bytes.
		assertTrue(new String(Files.readAllBytes(new File(descifrado).toPath()), "ISO-8859-1").startsWith("%PDF-"));
		Documento documento = DocumentsBdHelper.getDocPorId(listado, 101).get(0);
		byte[] guardado = Files.readAllBytes(new File(documento.getFilePath(GeneralData.getGeneralDataFromBD(listado))).toPath());
		// The decrypted copy starts with the PDF header, while the file at the document's stored
		// path does not, because it is kept encrypted.
		assertFalse("stored encrypted", new String(guardado, "ISO-8859-1").startsWith("%PDF-"));
		// Opening the document also queues an access record for 101.
		assertEquals("101", AccesosBDHelper.getAccesosFromBD(listado).get(0).getIdDocumento());
	}

	@Test
	public void downloadErrorsShowTheirMessages() {
		Activity_Listado listado = abrirListado();
		// With the server as set up, the download of 105 fails with the path error.
		pulsarFila(listado, 105);
		esperar(() -> listado.getString(R.string.error_ruta_descarga).equals(mensajeDialogo()));
		ShadowDialog.getLatestDialog().dismiss();

		// Once 102 is withdrawn, its download fails with a communication error, no viewer starts,
		// and its stored file name stays as it was.
		standIn.server.retirarDocumento(102);
		String nombre = DocumentsBdHelper.getDocPorId(listado, 102).get(0).getFileRealName();
		pulsarFila(listado, 102);
		esperar(() -> listado.getString(R.string.error_comunicacion).equals(mensajeDialogo()));
		assertNull(shadowOf(listado).peekNextStartedActivityForResult());
		assertEquals("no record of a file that was not downloaded", nombre, DocumentsBdHelper.getDocPorId(listado, 102).get(0).getFileRealName());
		ShadowDialog.getLatestDialog().dismiss();

		// After the saved password changes, the server refuses the download with the
		// authentication error.
		Global.getPreferencias(listado).setPass("otra");
		pulsarFila(listado, 101);
		esperar(() -> listado.getString(R.string.error_autenticacion).equals(mensajeDialogo()));
		assertNull(shadowOf(listado).peekNextStartedActivityForResult());
	}

	@Test
	public void aDocumentThatCannotBeDecryptedOrEncryptedIsReportedAndNotShown() throws Exception {
		Activity_Listado listado = abrirListado();
		pulsarFila(listado, 101);
		esperar(() -> shadowOf(listado).peekNextStartedActivityForResult() != null);
		// The first open downloads and stores the file; its viewer intent is consumed, so the
		// later null check means only that no new start happened.
		shadowOf(listado).getNextStartedActivityForResult();
		GeneralData empresa = GeneralData.getGeneralDataFromBD(listado);
		// Overwriting the stored file with five bytes makes it impossible to decrypt on the next
		// open.
		Files.write(new File(DocumentsBdHelper.getDocPorId(listado, 101).get(0).getFilePath(empresa)).toPath(), new byte[] {1, 2, 3, 4, 5});
		pulsarFila(listado, 101);
		esperar(() -> listado.getString(R.string.listado_error_no_desencriptable).equals(mensajeDialogo()));
		StandIn.aceptar();

		File temporales = new File(FilesManager.getPathTemporales(empresa));
		FilesManager.delete(temporales);
		// A plain file put where the temporary folder was makes opening 106 fail with a message
		// that starts with error_desconocido.
		Files.write(temporales.toPath(), new byte[] {1});
		pulsarFila(listado, 106);
		esperar(() -> mensajeDialogo() != null && mensajeDialogo().startsWith(listado.getString(R.string.error_desconocido)));
		assertNull(shadowOf(listado).peekNextStartedActivityForResult());
	}

	@Test
	public void aNewListAdapterLeavesTheShownOneDrawingItsOwnRows() {
		Activity_Listado listado = abrirListado();
		ListView tabla = listado.findViewById(R.id.tl_listado);
		// A new AdapterListado built for the same activity does not replace the one on the
		// ListView: row 4 still draws the name of document 101.
		new AdapterListado(listado, R.layout.list_item_documento, listado, new ArrayList<Documento>());
		View fila = tabla.getAdapter().getView(4, null, tabla);
		assertEquals("Contrato de servicio", ((TextView) fila.findViewById(R.id.textoNombre)).getText().toString());
	}

	@Test
	public void aRefreshRemovesUnregisteredFilesAndDocumentsDownloadedAWeekAgo() throws Exception {
		Activity_Listado listado = abrirListado();
		pulsarFila(listado, 101);
		esperar(() -> shadowOf(listado).peekNextStartedActivityForResult() != null);
		GeneralData empresa = GeneralData.getGeneralDataFromBD(listado);
		File caducado = new File(DocumentsBdHelper.getDocPorId(listado, 101).get(0).getFilePath(empresa));
		// Moves the file's modification time 8 × 24 × 60 × 60 × 1000 ms, or eight days, into the
		// past, which is beyond a week.
		caducado.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		// A file in the download folder that no document record points to.
		File ajeno = new File(FilesManager.getDownloadedPathByFilenameForDocs(empresa, "ajeno.pdf"));
		Files.write(ajeno.toPath(), new byte[] {1});
		FilesManager.delete(new File(FilesManager.getPathTemporales(empresa)));

		listado.findViewById(R.id.bt_actualizar).performClick();
		esperarSinProgreso(listado);
		assertFalse(ajeno.exists());
		assertFalse(caducado.exists());
	}

	@Test
	public void backDuringADownloadCancelsItAndRemovesThePartialFile() throws Exception {
		Activity_Listado listado = abrirListado();
		Dialog descarga;
		// The tap, the back key and the idle of the main looper all happen while this thread holds
		// the lock on the server object, so the dialog is dismissed before the lock is released.
		synchronized (standIn.server) {
			pulsarFila(listado, 101);
			descarga = ShadowDialog.getLatestDialog();
			descarga.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertFalse(descarga.isShowing());
		// Background threads must end before the check that no viewer started and that the
		// document is not marked as downloaded.
		standIn.esperarHilos();
		assertNull(shadowOf(listado).peekNextStartedActivityForResult());
		GeneralData empresa = GeneralData.getGeneralDataFromBD(listado);
		assertFalse(DocumentsBdHelper.getDocPorId(listado, 101).get(0).getIsDownloaded(empresa));
	}
}
