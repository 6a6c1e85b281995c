/*
 * Tests Activity_Listado on its templates and drafts tabs, each against the StandIn rule's server
 * and a fresh rule instance, since JUnit builds one per test method. Helpers build up state in
 * steps. borradorDesdePlantilla downloads a template and taps it again, borradorLocal then
 * dismisses the reader offer, and borradorDescargado downloads the server draft from the drafts
 * tab. fila and nombres read rows straight from the list adapter. inicio tells a plain PDF from a
 * stored, encrypted one by its first five bytes. Later checks go to files on disk,
 * BorradoresBdHelper rows and the server's last call.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.abrirListado;
import static com.mobile.biosign.StandIn.aceptar;
import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.esperarSinProgreso;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlantillasYBorradoresTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The row is built from the adapter with a null convertView and is never attached. Clicks on
	 * its children still reach the listeners the adapter set on it.
	 */
	private static View fila(Activity_Listado listado, int posicion) {
		ListView tabla = listado.findViewById(R.id.tl_listado);
		return tabla.getAdapter().getView(posicion, null, tabla);
	}

	/**
	 * Names are read in adapter order, so list comparisons depend on that order unless the caller
	 * sorts them.
	 */
	private static List<String> nombres(Activity_Listado listado) {
		ListView tabla = listado.findViewById(R.id.tl_listado);
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < tabla.getAdapter().getCount(); i++)
			nombres.add(((TextView) fila(listado, i).findViewById(R.id.textoNombre)).getText().toString());
		return nombres;
	}

	private static String inicio(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the five bytes compare exactly with "%PDF-". A
		// file shorter than five bytes makes the String constructor throw instead of returning.
		return new String(Files.readAllBytes(f.toPath()), 0, 5, "ISO-8859-1");
	}

	@Test
	public void templatesAreSyncedAndCopiesOlderThanTheServersAreRemoved() throws Exception {
		Activity_Listado listado = abrirListado();
		listado.findViewById(R.id.bt_filtro_plantillas).performClick();
		// The templates tab lists two entries in this order. Position 1, the damaged one, is what
		// aCorruptTemplateIsDeleted taps.
		assertEquals(List.of("Contrato tipo", "Plantilla dañada"), nombres(listado));

		File obsoleta = new File(FilesManager.getPathTemplates(GeneralData.getGeneralDataFromBD(listado)) + "contrato_tipo.pdf");
		// The templates folder may not exist before any download, so it is created before the
		// one-byte file is written.
		obsoleta.getParentFile().mkdirs();
		Files.write(obsoleta.toPath(), new byte[] {1});
		// A modification time of 0, the epoch, makes the local copy older than the server's, so
		// the refresh at 186 must delete it.
		obsoleta.setLastModified(0);
		listado.findViewById(R.id.bt_actualizar).performClick();
		esperarSinProgreso(listado);
		assertFalse(obsoleta.exists());
	}

	@Test
	public void downloadingATemplateStoresItUnencryptedWithItsDate() throws Exception {
		TimeZone zona = TimeZone.getDefault();
		// The zone is changed only while the list opens and is restored in finally, even if
		// opening throws, so later tests run in the original zone. The expected modification time
		// at 207 is fixed in GMT either way.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		Activity_Listado listado;
		try {
			listado = abrirListado();
		} finally {
			TimeZone.setDefault(zona);
		}
		listado.findViewById(R.id.bt_filtro_plantillas).performClick();
		fila(listado, 0).performClick();
		esperarSinProgreso(listado);

		File plantilla = new File(FilesManager.getPathTemplates(GeneralData.getGeneralDataFromBD(listado)) + "contrato_tipo.pdf");
		// The template is stored as plain PDF, unlike drafts, whose first bytes differ.
		assertEquals("%PDF-", inicio(plantilla));
		assertEquals("the server's 12:30 GMT", Instant.parse("2026-12-01T12:30:00Z").toEpochMilli(), plantilla.lastModified());
		// The row is rebuilt after the download, so its status text shows the new state.
		assertEquals(listado.getString(R.string.listado_estado_descargada), ((TextView) fila(listado, 0).findViewById(R.id.textoEstado)).getText().toString());
	}

	/** Downloads the template at the position and taps it again: a draft is made from it. */
	private static Activity_Listado borradorDesdePlantilla(int posicion) {
		Activity_Listado listado = abrirListado();
		listado.findViewById(R.id.bt_filtro_plantillas).performClick();
		fila(listado, posicion).performClick();
		esperarSinProgreso(listado);
		// The second tap on the same, now downloaded, row opens the template, and that is what
		// creates the draft.
		fila(listado, posicion).performClick();
		return listado;
	}

	/** A local draft made from the template, once the offer to install a reader is dismissed. */
	private static Activity_Listado borradorLocal() {
		Activity_Listado listado = borradorDesdePlantilla(0);
		// No reader has been installed (instalarLector is not called), so opening the draft ends
		// in the store offer. It is dismissed rather than accepted, so no store intent is queued.
		esperar(() -> listado.getString(R.string.abrir_play_store).equals(mensajeDialogo()));
		ShadowDialog.getLatestDialog().dismiss();
		return listado;
	}

	@Test
	public void aDownloadedTemplateBecomesAnEncryptedLocalDraft() throws Exception {
		Activity_Listado listado = borradorDesdePlantilla(0);
		esperar(() -> listado.getString(R.string.abrir_play_store).equals(mensajeDialogo()));

		// Picks the first draft not from the server. get() throws NoSuchElementException if none
		// was made.
		Borrador borrador = BorradoresBdHelper.getBorradoresFromBD(listado).stream().filter(b -> !b.getIsFromServer()).findFirst().get();
		assertEquals("Contrato tipo", borrador.getNombreArchivoDisplay());
		File copia = borrador.getFichero(listado, GeneralData.getGeneralDataFromBD(listado));
		// Drafts made from templates are kept under /Pdfs/, while downloaded server drafts go
		// under /Drafts/ (see 301).
		assertTrue(copia.getPath().contains("/Pdfs/"));
		assertFalse("stored encrypted", "%PDF-".equals(inicio(copia)));
		// The header text shows the list has moved to the drafts tab after the draft was made.
		assertEquals(listado.getString(R.string.listado_cabecera_borradores), ((TextView) listado.findViewById(R.id.tv_cabecera_listado)).getText().toString());
	}

	@Test
	public void aCorruptTemplateIsDeleted() {
		Activity_Listado listado = borradorDesdePlantilla(1);
		// Read straight after the click with no wait, so the corrupt-file message must already be
		// shown by the time performClick returns.
		assertEquals(listado.getString(R.string.listado_error_corrupto), mensajeDialogo());
		assertFalse(new File(FilesManager.getPathTemplates(GeneralData.getGeneralDataFromBD(listado)) + "dañada.pdf").exists());
	}

	@Test
	public void aServerDraftGoneFromTheServerKeepsALocalDraftWithTheSameId() throws Exception {
		Activity_Listado listado = abrirListado();
		GeneralData empresa = GeneralData.getGeneralDataFromBD(listado);
		File fichero = new File(FilesManager.getDownloadedPathByFilenameForBorradoresLocales(empresa, "local.pdf"));
		Files.write(fichero.toPath(), new byte[] {1});
		Borrador local = new Borrador();
		// 401 is also the id of the server draft: later tests withdraw 401 and then find the
		// downloaded server draft by it. The local row therefore shares an id with a server draft.
		local.setIdInt(401);
		local.setIsFromServer(false);
		local.setFichero(fichero);
		new BorradoresBdHelper().updateBorrador(listado, local, empresa);

		// The server stops listing 401 before the reload. The local draft with that id must
		// survive with its origin flag and its file.
		standIn.server.retirarDocumento(401);
		listado.launchThreadGetBorradores();
		esperarSinProgreso(listado);
		List<Borrador> quedan = BorradoresBdHelper.getBorradoresFromBD(listado);
		assertEquals(1, quedan.size());
		assertFalse(quedan.get(0).getIsFromServer());
		assertTrue(fichero.exists());
	}

	/** Opens the list on the Drafts tab. */
	private static Activity_Listado borradores() {
		Activity_Listado listado = abrirListado();
		listado.findViewById(R.id.bt_filtro_documentos).performClick();
		return listado;
	}

	private static Borrador borrador(Activity_Listado listado, boolean delServidor) {
		// Returns the first draft whose origin matches, and throws if there is none.
		return BorradoresBdHelper.getBorradoresFromBD(listado).stream().filter(b -> b.getIsFromServer() == delServidor).findFirst().get();
	}

	/** Downloads the server draft from the Drafts tab. */
	private static Activity_Listado borradorDescargado() {
		Activity_Listado listado = borradores();
		// Tapping the pending-download area of row 0 starts the server draft's download. The wait
		// that follows lets it finish before callers look at files.
		fila(listado, 0).findViewById(R.id.layoutDescargaPendiente).performClick();
		esperarSinProgreso(listado);
		return listado;
	}

	@Test
	public void draftRefreshMergesServerDraftsWithLocalOnes() {
		Activity_Listado listado = borradorLocal();
		listado.findViewById(R.id.bt_actualizar).performClick();
		esperarSinProgreso(listado);
		// Sorted because the merge order is not what the test checks. One name comes from the
		// server draft and one from the local draft made from the template.
		assertEquals(List.of("Borrador de contrato", "Contrato tipo"), nombres(listado).stream().sorted().toList());
	}

	@Test
	public void aServerDraftIsDownloadedEncrypted() throws Exception {
		Activity_Listado listado = borradorDescargado();
		File fichero = borrador(listado, true).getFichero(listado, GeneralData.getGeneralDataFromBD(listado));
		assertTrue(fichero.getPath().contains("/Drafts/"));
		assertFalse("%PDF-".equals(inicio(fichero)));
		// Once downloaded, row 0 shows its downloaded actions.
		assertEquals(View.VISIBLE, fila(listado, 0).findViewById(R.id.layoutAccionesDescargado).getVisibility());
	}

	@Test
	public void aDraftEditedInTheReaderIsEncryptedBackOverTheStoredOne() throws Exception {
		// With a reader installed, editing starts the reader for a result instead of the store
		// offer seen in withoutAReaderTheAppOffersToInstallOne.
		StandIn.instalarLector();
		Activity_Listado listado = borradorDescargado();
		fila(listado, 0).findViewById(R.id.botonEditar).performClick();
		esperar(() -> shadowOf(listado).peekNextStartedActivityForResult() != null);
		Intent lectura = shadowOf(listado).getNextStartedActivityForResult().intent;
		assertEquals("application/pdf", lectura.getType());

		// Reads the plain copy handed to the reader, changes its second-to-last byte and writes it
		// back, so the stored draft must take in this change. The file must hold at least two
		// bytes.
		byte[] editado = com.mobile.biosign.helpers.FilesManager.readFile(new File(lectura.getData().getPath()));
		editado[editado.length - 2] = 'X';
		Files.write(new File(lectura.getData().getPath()).toPath(), editado);
		// Stopping and restarting the list activity plays the return from the reader. The check
		// below expects the edited copy to be encrypted back over the stored file at this point.
		StandIn.controladorListado.pause().stop().restart().start().resume();

		GeneralData empresa = GeneralData.getGeneralDataFromBD(listado);
		Borrador guardado = borrador(listado, true);
		// decrypt takes the stored path, the company data and the draft id and returns the path of
		// a plain copy. Its bytes must equal the edited bytes exactly.
		String descifrado = FilesManager.decrypt(guardado.getFichero(listado, empresa).getPath(), empresa, guardado.getIdInt());
		assertTrue(java.util.Arrays.equals(editado, Files.readAllBytes(new File(descifrado).toPath())));
	}

	@Test
	public void aDraftThatCannotBeDecryptedIsDeletedWithAMessage() throws Exception {
		Activity_Listado listado = borradorDescargado();
		File fichero = borrador(listado, true).getFichero(listado, GeneralData.getGeneralDataFromBD(listado));
		// Three arbitrary bytes replace the encrypted file, so decrypting it on edit fails.
		Files.write(fichero.toPath(), new byte[] {1, 2, 3});
		fila(listado, 0).findViewById(R.id.botonEditar).performClick();
		// Both the error message and the deletion of the file must be seen before the condition
		// holds.
		esperar(() -> listado.getString(R.string.listado_error_no_desencriptable).equals(mensajeDialogo()) && !fichero.exists());
		standIn.esperarHilos();
	}

	@Test
	public void deletingADraftRemovesItsFileAndRow() throws Exception {
		Activity_Listado listado = borradorLocal();
		Borrador local = borrador(listado, false);
		File fichero = local.getFichero(listado, GeneralData.getGeneralDataFromBD(listado));
		// Row order is not fixed, so the local draft's row is found by its name.
		int fila = nombres(listado).indexOf("Contrato tipo");

		fila(listado, fila).findViewById(R.id.botonBorrar).performClick();
		// Deleting first asks for confirmation. aceptar confirms it, and only then are the file
		// and row removed.
		assertEquals(listado.getString(R.string.confirm_borrar_documento), mensajeDialogo());
		aceptar();
		assertFalse(fichero.exists());
		assertNull(BorradoresBdHelper.getBorrador(listado, local.getIdInt()));
	}

	/** Opens the send dialog of the draft at the row and fills it. */
	private static Dialog enviar(Activity_Listado listado, int fila, String email) {
		// Opens the send dialog from the row, fills both title fields and the email, and taps
		// send. The dialog is returned so callers can read its error and send again.
		fila(listado, fila).findViewById(R.id.botonEnviar).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.textTitulo1)).setText("Gómez");
		((EditText) dialogo.findViewById(R.id.textTitulo2)).setText("EXP-900");
		((EditText) dialogo.findViewById(R.id.textEmail)).setText(email);
		dialogo.findViewById(R.id.botonEnviar).performClick();
		return dialogo;
	}

	@Test
	public void sendingADraftUploadsItWithBothTitlesAndRemovesIt() {
		Activity_Listado listado = borradorLocal();
		int local = borrador(listado, false).getIdInt();

		Dialog dialogo = enviar(listado, nombres(listado).indexOf("Contrato tipo"), "no es un correo");
		// A malformed email keeps the dialog open with its error text shown.
		assertEquals(View.VISIBLE, dialogo.findViewById(R.id.textoError).getVisibility());
		assertEquals(listado.getString(R.string.dialog_mensaje_error_correo), ((TextView) dialogo.findViewById(R.id.textoError)).getText().toString());
		((EditText) dialogo.findViewById(R.id.textEmail)).setText("luis@acme.example");
		dialogo.findViewById(R.id.botonEnviar).performClick();

		esperar(() -> listado.getString(R.string.dialog_mensaje_envio_ok).equals(mensajeDialogo()));
		// The server records its last call by method name. The upload carried the second title,
		// and its file name is the display name plus ".pdf".
		assertEquals("EXP-900", standIn.server.ultimaLlamada.get("SendDocument").get("titulo2"));
		assertEquals("Contrato tipo.pdf", standIn.server.ultimaLlamada.get("SendDocument").get("nombreFichero"));
		assertNull(BorradoresBdHelper.getBorrador(listado, local));
	}

	@Test
	public void aSendTheServerRefusesShowsAnErrorAndKeepsTheDraft() {
		Activity_Listado listado = borradorDescargado();
		standIn.server.retirarDocumento(401);
		// An empty email gets through to the server here, so it is not rejected like the malformed
		// one at 366. The refusal comes from the withdrawn document.
		enviar(listado, 0, "");
		esperar(() -> listado.getString(R.string.error_desconocido_send_borrador).equals(mensajeDialogo()));
		assertNotNull(BorradoresBdHelper.getBorrador(listado, 401));
	}

	@Test
	public void withoutAReaderTheAppOffersToInstallOne() {
		Activity_Listado listado = borradorDescargado();
		fila(listado, 0).findViewById(R.id.botonEditar).performClick();
		esperar(() -> listado.getString(R.string.abrir_play_store).equals(mensajeDialogo()));
		aceptar();
		Intent tienda = shadowOf(listado).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		// Accepting the offer starts ACTION_VIEW on a market URI for a reader app.
		assertEquals("market://details?id=com.adobe.reader", tienda.getDataString());
	}
}
