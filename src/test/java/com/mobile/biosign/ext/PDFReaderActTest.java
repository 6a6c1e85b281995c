/*
 * Runs PDFReaderAct under Robolectric on documents that the StandIn rule sets up and abrir opens
 * by id. Document 101 starts with two pending signatures, 103 is signed, and 104 cannot be opened.
 * Each test reads the viewer's text, taps buttons, and then checks toasts, started intents, files
 * on disk, the local database and the rule's server. The two skip tests share omitirPrimera to go
 * through the skip dialog. They check counts only once mensajeDialogo returns the expected text.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.abrirListado;
import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PendingSignaturesBDHelper;
import com.radaee.reader.PDFReaderAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderActTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Returns the controller rather than the activity, so a test can drive the lifecycle later, as
	 * the first test does when it destroys the reader.
	 */
	private static ActivityController<PDFReaderAct> abrir(int id) {
		return StandIn.abrirVisor(id);
	}

	@Test
	public void pendingDocumentShowsThePageTheConditionsAndTheSignAndSkipButtons() {
		ActivityController<PDFReaderAct> controller = abrir(101);
		PDFReaderAct visor = controller.get();
		// The viewer writes the file name, a newline, and then page+1 over the page count, so the
		// first page of a one-page PDF ends in "1 / 1". The file name comes first, which is why
		// the check uses endsWith.
		assertTrue(((TextView) visor.findViewById(R.id.PDFView)).getText().toString().endsWith("1 / 1"));
		assertEquals(View.VISIBLE, visor.findViewById(R.id.bt_omitir).getVisibility());

		visor.findViewById(R.id.bt_firmar).performClick();
		assertEquals(visor.getString(R.string.visualizar_aviso), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visor).peekNextStartedActivityForResult());
		((CheckBox) visor.findViewById(R.id.ch_condiciones)).setChecked(true);
		visor.findViewById(R.id.bt_firmar).performClick();
		// Once the box is checked, the same tap starts Activity_Firma for a result. getNext
		// consumes that entry.
		assertEquals(Activity_Firma.class.getName(), shadowOf(visor).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The decrypted copy must exist while the reader is open. Its path is read from the
		// reader's own intent.
		File descifrado = new File(visor.getIntent().getStringExtra("decrypted_file_path"));
		assertTrue(descifrado.exists());
		// Pause, stop and destroy run in the order a real exit would. The check after them proves
		// the copy is removed during teardown.
		controller.pause().stop().destroy();
		assertFalse("leaving deletes the decrypted copy", descifrado.exists());
	}

	@Test
	public void signedDocumentIsShownReadOnly() {
		PDFReaderAct visor = abrir(103).get();
		// For the signed document 103, both the sign button and the conditions box are missing
		// from the layout, not just hidden.
		assertNull(visor.findViewById(R.id.bt_firmar));
		assertNull(visor.findViewById(R.id.ch_condiciones));
	}

	@Test
	public void corruptDocumentIsDeletedAndTheListReopens() {
		PDFReaderAct visor = abrir(104).get();
		assertEquals(visor.getString(R.string.listado_error_corrupto), ShadowToast.getTextOfLatestToast());
		Intent listado = shadowOf(visor).getNextStartedActivity();
		assertEquals(Activity_Listado.class.getName(), listado.getComponent().getClassName());
		// The mask test passes whenever FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags are
		// set with it.
		assertTrue("it replaces the list beneath", (listado.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(visor.isFinishing());
		// Empty text means the viewer never drew a page, so the corrupt file was never handed to
		// it.
		assertEquals("the reader is not given the unopened document", "", ((TextView) visor.findViewById(R.id.PDFView)).getText().toString());
		GeneralData empresa = GeneralData.getGeneralDataFromBD(visor);
		// After the failure, document 104 no longer counts as downloaded for this company.
		assertFalse(DocumentsBdHelper.getDocPorId(visor, 104).get(0).getIsDownloaded(empresa));
	}

	private void omitirPrimera(PDFReaderAct visor) {
		visor.findViewById(R.id.bt_omitir).performClick();
		android.app.Dialog dialogo = ShadowDialog.getLatestDialog();
		ListView firmas = dialogo.findViewById(R.id.listaFirmas);
		// The row view is built fresh from the adapter (null convertView) and is not attached.
		// performItemClick only passes it on to the list's click listener, which selects row 0.
		firmas.performItemClick(firmas.getAdapter().getView(0, null, firmas), 0, 0);
		dialogo.findViewById(R.id.botonEnviar).performClick();
	}

	@Test
	public void skippingASignatureRemovesItOnTheServerAndOnTheDevice() {
		PDFReaderAct visor = abrir(101).get();
		omitirPrimera(visor);
		esperar(() -> "Firma omitida correctamente".equals(mensajeDialogo()));
		// Document 101 starts with two signatures: a refused skip keeps two in the database. A
		// successful skip leaves one on the server and one on the device.
		assertEquals(1, standIn.server.documento(101).firmas.size());
		assertEquals(1, PendingSignaturesBDHelper.getPendingSignaturesFromBD(visor, 101).size());
	}

	@Test
	public void aSkipTheServerRefusesShowsItsReasonAndKeepsTheSignature() {
		PDFReaderAct visor = abrir(101).get();
		// The server is set to refuse before the dialog is sent, so the refusal text is what
		// mensajeDialogo must return.
		standIn.server.documento(101).firmas.get(1).omitible = false;
		omitirPrimera(visor);
		esperar(() -> "La firma no se puede omitir".equals(mensajeDialogo()));
		assertEquals(2, PendingSignaturesBDHelper.getPendingSignaturesFromBD(visor, 101).size());
	}
}
