/*
 * Robolectric tests of requests from another app. Activity_Main is started with empresa, usuario,
 * password and documento extras or with a biosign URI; the user logs in, and Activity_Listado
 * opens the requested document or draft by itself. The tests move through the activity stack by
 * hand: each activity is built from the intent the one before it started, and resultadoAlVolver
 * resumes the list and then the login to read the result code given to the caller. abrir sets the
 * login and listado controllers, which visor and resultadoAlVolver then use.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.aceptar;
import static com.mobile.biosign.StandIn.entrar;
import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.LauncherResponse;
import com.mobile.biosign.helpers.databasehelpers.BorradoresBdHelper;
import com.radaee.reader.PDFReaderAct;

import es.dorrodor.sealsignbss.SealSignBSSConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LanzadorTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Kept so the tests can stop these activities and restart them later; abrir sets both, and one
	 * test sets login directly.
	 */
	private ActivityController<Activity_Main> login;
	private ActivityController<Activity_Listado> listado;

	/**
	 * The request as another app sends it: fixed company and user, an empty password, and the id
	 * of what to open.
	 */
	private static Intent peticion(String documento) {
		return new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class)
				.putExtra("empresa", "Acme").putExtra("usuario", "publico").putExtra("password", "").putExtra("documento", documento);
	}

	/** Another app starts the login with the request; the user logs in and the list opens. */
	private Activity_Listado abrir(Intent peticion, String email, String pin) {
		login = Robolectric.buildActivity(Activity_Main.class, peticion).setup();
		entrar(login.get(), email, "ACME", pin);
		esperar(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		// The list start is kept, and the start for a result is discarded so that later peeks see
		// only new starts.
		Intent lista = shadowOf(login.get()).getNextStartedActivity();
		shadowOf(login.get()).getNextStartedActivityForResult();
		// Pausing and stopping the login matches it going behind the list, as it would on a
		// device.
		login.pause().stop();
		listado = Robolectric.buildActivity(Activity_Listado.class, lista).setup();
		StandIn.sinLocalizacion(listado.get());
		return listado.get();
	}

	/** The viewer that the list opened for the request; the list leaves no progress dialog open. */
	private ActivityController<PDFReaderAct> visor() {
		// Also checks that the list left no progress dialog showing once the viewer was started.
		esperar(() -> shadowOf(listado.get()).peekNextStartedActivityForResult() != null);
		Intent visor = shadowOf(listado.get()).getNextStartedActivityForResult().intent;
		listado.pause().stop();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return Robolectric.buildActivity(PDFReaderAct.class, visor).setup();
	}

	private static Activity_Firma firmar(PDFReaderAct visor) {
		((CheckBox) visor.findViewById(R.id.ch_condiciones)).setChecked(true);
		visor.findViewById(R.id.bt_firmar).performClick();
		return Robolectric.buildActivity(Activity_Firma.class, shadowOf(visor).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Back from the screens above, the list and then the login close and answer the caller. */
	private int resultadoAlVolver() {
		// Restarting the list stands for coming back from the screens above; it finishes, then the
		// restarted login finishes and holds the code for the caller.
		listado.restart().start().resume();
		assertTrue(listado.get().isFinishing());
		login.restart().start().resume();
		assertTrue(login.get().isFinishing());
		return shadowOf(login.get()).getResultCode();
	}

	@Test
	public void aRequestedDocumentIsSignedAndTheCallerGetsOk() {
		abrir(peticion("102"), "ana@acme.example", "1234");
		ActivityController<PDFReaderAct> visor = visor();
		// The list opened the requested document by itself and stored it in
		// Global.documentoSeleccionado.
		assertEquals(102, Global.documentoSeleccionado.getIdInt());
		Activity_Firma firma = firmar(visor.get());
		esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_pin_certificado) != null);
		Dialog pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.txt_pin_certificado)).setText("4321");
		pin.findViewById(R.id.botonEnviar).performClick();
		esperar(firma::isFinishing);

		// The signing result is replayed to the viewer; aceptar dismisses the success message and
		// the viewer finishes.
		shadowOf(visor.get()).receiveResult(new Intent(visor.get(), Activity_Firma.class), Activity.RESULT_OK, shadowOf(firma).getResultIntent());
		aceptar();
		assertTrue(visor.get().isFinishing());
		assertEquals(LauncherResponse.BIOSIGN_RESULT_OK, resultadoAlVolver());
		// The signature leaves document 102 with no pending signatures on the server.
		assertTrue(standIn.server.documento(102).firmas.isEmpty());
	}

	@Test
	public void aFailedLoginFromAUriRequestAnswersWithTheLoginCode() {
		// The URI form carries the same fields as text that is Base64-encoded without line breaks
		// and then URL-encoded into the param query parameter.
		String param = Base64.encodeToString("empresa=Acme&usuario=publico&password=&documento=107".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		Intent peticion = new Intent(Intent.ACTION_VIEW, Uri.parse("biosign://firma?param=" + Uri.encode(param)));
		login = Robolectric.buildActivity(Activity_Main.class, peticion).setup();
		entrar(login.get(), "eva@acme.example", "ACME", "0000");
		esperar(() -> "El PIN no es correcto".equals(mensajeDialogo()));
		aceptar();
		assertTrue(login.get().isFinishing());
		// A failed login from this kind of request finishes the login with result code 34 and puts
		// the server's text in the mensaje extra.
		assertEquals(34, shadowOf(login.get()).getResultCode());
		assertEquals("El PIN no es correcto", shadowOf(login.get()).getResultIntent().getStringExtra("mensaje"));
	}

	@Test
	public void cancellingTheSignatureAnswersCancelled() {
		abrir(peticion("101"), "ana@acme.example", "1234");
		ActivityController<PDFReaderAct> visor = visor();
		Activity_Firma firma = firmar(visor.get());
		esperar(() -> shadowOf(firma).peekNextStartedActivityForResult() != null);
		Intent pad = shadowOf(firma).getNextStartedActivityForResult().intent;
		assertTrue(pad.hasExtra(SealSignBSSConstants.BIOMETRIC_STATE));
		shadowOf(firma).receiveResult(pad, Activity.RESULT_CANCELED, null);
		assertTrue(firma.isFinishing());
		// The viewer is finished by hand so that the list is the next screen to resume.
		visor.get().finish();
		assertEquals(LauncherResponse.BIOSIGN_RESULT_CANCELADO, resultadoAlVolver());
	}

	@Test
	public void aRequestForAnUnknownItemOpensNothingAndAnswersThatItDoesNotExist() {
		abrir(peticion("999"), "ana@acme.example", "1234");
		// Id 999 is unknown, so after the first sync nothing is started; the list is then stopped
		// so resultadoAlVolver can restart it.
		StandIn.esperarPrimeraSincronizacion();
		assertNull(shadowOf(listado.get()).peekNextStartedActivityForResult());
		listado.pause().stop();
		assertEquals(LauncherResponse.BIOSIGN_RESULT_ERROR_DOCUMENTO_INEXISTENTE, resultadoAlVolver());
	}

	@Test
	public void aRequestWithoutCredentialsIsRefused() {
		Intent peticion = new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class).putExtra("documento", "101");
		// With no empresa, usuario or password extras, the login finishes at once with the
		// invalid-request code.
		Activity_Main refusado = Robolectric.buildActivity(Activity_Main.class, peticion).setup().get();
		assertTrue(refusado.isFinishing());
		assertEquals(LauncherResponse.BIOSIGN_RESULT_ERROR_REQUEST_INVALID, shadowOf(refusado).getResultCode());
	}

	/** The requested draft is downloaded and opened in the reader by itself; back from it, the app asks to send it. */
	private Activity_Listado editarBorrador(String email, String pin) {
		// Called before the login, so that the list can hand the draft to an outside reader app.
		StandIn.instalarLector();
		Activity_Listado lista = abrir(peticion("401"), email, pin);
		esperar(() -> shadowOf(lista).peekNextStartedActivityForResult() != null);
		Intent lector = shadowOf(lista).getNextStartedActivityForResult().intent;
		assertEquals("com.adobe.reader", lector.getComponent().getPackageName());
		// The reader gets a file under /Temp/, not the stored copy.
		assertTrue(lector.getData().getPath().contains("/Temp/"));
		// Stopping and restarting the list stands for returning from the reader, which brings up
		// the send confirmation.
		listado.pause().stop().restart().start().resume();
		esperar(() -> lista.getString(R.string.confirm_send_document).equals(mensajeDialogo()));
		return lista;
	}

	@Test
	public void aRequestedDraftIsEditedSentAndThenOpenedToSign() {
		Activity_Listado lista = editarBorrador("luis@acme.example", "9876");
		aceptar();
		// After the confirmation is accepted, a dialog with a send button appears; sending removes
		// the draft from the server, and the app then asks to sign it.
		ShadowDialog.getLatestDialog().findViewById(R.id.botonEnviar).performClick();
		esperar(() -> lista.getString(R.string.confirm_sign_document).equals(mensajeDialogo()));
		assertTrue(standIn.server.borrador(401) == null);

		aceptar();
		// Accepting the second question opens the viewer for draft 401.
		visor();
		assertEquals(401, Global.documentoSeleccionado.getIdInt());
	}

	@Test
	public void aRequestedDraftThatCannotBeDownloadedAnswersTheDownloadError() {
		// Without a PDF on the server, the draft download fails with the path error; accepting it
		// finishes the list, and the login answers with the download error.
		standIn.server.borrador(401).pdf = null;
		Activity_Listado lista = abrir(peticion("401"), "luis@acme.example", "9876");
		esperar(() -> lista.getString(R.string.error_ruta_descarga).equals(mensajeDialogo()));
		aceptar();
		assertTrue(lista.isFinishing());
		login.restart().start().resume();
		assertEquals(LauncherResponse.BIOSIGN_RESULT_ERROR_CONEXION_DESCARGA, shadowOf(login.get()).getResultCode());
	}

	@Test
	public void aRequestedDraftThatCannotBeDecryptedIsReportedOverTheDocumentList() throws Exception {
		Activity_Listado antes = StandIn.abrirListado();
		antes.findViewById(R.id.bt_filtro_documentos).performClick();
		ListView tabla = antes.findViewById(R.id.tl_listado);
		// The draft is first downloaded through the documents tab by tapping the pending-download
		// area of the first row.
		tabla.getAdapter().getView(0, null, tabla).findViewById(R.id.layoutDescargaPendiente).performClick();
		StandIn.esperarSinProgreso(antes);
		File fichero = BorradoresBdHelper.getBorrador(antes, 401).getFichero(antes, GeneralData.getGeneralDataFromBD(antes));
		// Overwriting the downloaded file with three bytes makes it impossible to decrypt.
		Files.write(fichero.toPath(), new byte[] {1, 2, 3});

		Activity_Listado lista = abrir(peticion("401"), "ana@acme.example", "1234");
		esperar(() -> lista.getString(R.string.listado_error_no_desencriptable).equals(mensajeDialogo()));
		standIn.esperarHilos();
		// After the request, the error shows over the list, and the bad file is deleted once the
		// background threads end.
		assertFalse(fichero.exists());
	}

	@Test
	public void cancellingTheSendConfirmationAnswersCancelled() {
		Activity_Listado lista = editarBorrador("ana@acme.example", "1234");
		// Refusing the send confirmation finishes the list, and the login answers that the request
		// was cancelled.
		StandIn.dialogoAlerta().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(lista.isFinishing());
		login.restart().start().resume();
		assertEquals(LauncherResponse.BIOSIGN_RESULT_CANCELADO, shadowOf(login.get()).getResultCode());
	}
}
