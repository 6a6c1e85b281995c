/*
 * Robolectric tests of the signing screen. Each test opens a document in the PDF viewer through
 * firmar, which ticks the conditions box, taps Sign and builds Activity_Firma from the intent the
 * viewer started for a result. The tests then drive the certificate PIN dialog, the list for
 * choosing a signature or the biometric pad. They check the result intent, the local database and
 * what the StandIn rule's server recorded. Changes on the server side go in between opening the
 * document and tapping Sign, through the Runnable overload of firmar.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.databasehelpers.DocumentsBdHelper;
import com.mobile.biosign.helpers.databasehelpers.PendingSignaturesBDHelper;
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

@RunWith(RobolectricTestRunner.class)
public class Activity_FirmaTest {

	/**
	 * JUnit rule whose server field the tests both change, to set up a case, and read, to check
	 * what the app sent.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Viewer built by the latest firmar call; firmaIntent and the replay of the result to the
	 * viewer read it, so firmar must run first.
	 */
	private PDFReaderAct visor;

	/** Opens the document, accepts the conditions and taps Sign: the signing screen starts. */
	private Activity_Firma firmar(int id, boolean localizacion) {
		// An empty Runnable means nothing changes on the server between opening the document and
		// signing it.
		return firmar(id, localizacion, () -> { });
	}

	/** As firmar, with a change on the server after the document was opened. */
	private Activity_Firma firmar(int id, boolean localizacion, Runnable enElServidor) {
		// The viewer is built before the Runnable runs, so it has loaded the document before the
		// server changes; the counter tests rely on this order.
		visor = StandIn.abrirVisor(id).get();
		enElServidor.run();
		// Tests that pass false call sinLocalizacion on the viewer; the location test keeps its
		// enabled GPS provider instead.
		if (!localizacion) StandIn.sinLocalizacion(visor);
		((CheckBox) visor.findViewById(R.id.ch_condiciones)).setChecked(true);
		// The conditions box is ticked before the tap, as a user would do, and the tap starts the
		// signing screen for a result.
		visor.findViewById(R.id.bt_firmar).performClick();
		// The intent the viewer started, with its extras, is the one Activity_Firma is built from;
		// setup() takes it through create, start and resume.
		Intent firma = shadowOf(visor).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Activity_Firma.class, firma).setup().get();
	}

	private static Dialog esperarDialogoPin() {
		// Both checks are needed because the latest dialog can be an earlier one, such as the
		// progress dialog, that has no PIN field.
		esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_pin_certificado) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types the PIN into the dialog's field and submits it through its send button, as a user
	 * would.
	 */
	private static void enviarPin(Dialog dialogo, String pin) {
		((EditText) dialogo.findViewById(R.id.txt_pin_certificado)).setText(pin);
		dialogo.findViewById(R.id.botonEnviar).performClick();
	}

	@Test
	public void cloudCertificateSignatureCompletesTheDocumentWithThePositionInTheProvider() {
		// Permission and an enabled GPS provider are set before firmar, so the signing screen can
		// ask for a position when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity_Firma firma = firmar(102, true);
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(40.4168);
		posicion.setLongitude(-3.7038);
		posicion.setTime(System.currentTimeMillis());
		// The fix is simulated only once the progress dialog shows the localizando text, so the
		// screen is already listening for it.
		esperar(() -> firma.getString(R.string.localizando).equals(mensajeProgreso()));
		shadowOf(lm).simulateLocation(posicion);

		Dialog pin = esperarDialogoPin();
		// The PIN dialog shows the name of the cloud certificate that the server returned.
		assertEquals("Certificado de Ana", ((TextView) pin.findViewById(R.id.tv_nombre_certificado)).getText().toString());
		enviarPin(pin, "4321");
		// The screen finishing is what marks the end of the signing.
		esperar(firma::isFinishing);

		Intent resultado = shadowOf(firma).getResultIntent();
		assertTrue(resultado.getBooleanExtra(Activity_Firma.FIRMA_OK, false));
		// The latitude and longitude of the simulated fix appear, between pipes, inside the
		// provider parameter of the last allowDocumentElectronicSignatureV2 call.
		assertTrue(standIn.server.ultimaLlamada.get("allowDocumentElectronicSignatureV2").get("provider").contains("|40.4168|-3.7038|"));
		// Locally, the document becomes signed and is no longer counted as downloaded.
		assertEquals(Global.ESTADO_FIRMADO, DocumentsBdHelper.getDocPorId(firma, 102).get(0).getEstado());
		assertFalse(DocumentsBdHelper.getDocPorId(firma, 102).get(0).getIsDownloaded(GeneralData.getGeneralDataFromBD(firma)));

		// The result goes back to the viewer as the answer to its signing request, and the viewer
		// then shows the success message.
		shadowOf(visor).receiveResult(firmaIntent(), Activity.RESULT_OK, resultado);
		assertEquals(visor.getString(R.string.firma_ok_mensaje), mensajeDialogo());
	}

	/**
	 * Request intent used only to replay results; it names just the target class and needs visor
	 * set by an earlier firmar.
	 */
	private Intent firmaIntent() {
		return new Intent(visor, Activity_Firma.class);
	}

	/**
	 * Gives the latest dialog's message only while that dialog is a ProgressDialog that is
	 * showing, and null otherwise, so esperar can poll it.
	 */
	private static String mensajeProgreso() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof android.app.ProgressDialog && d.isShowing() ? shadowOf((android.app.ProgressDialog) d).getMessage().toString() : null;
	}

	@Test
	public void anEmptyPinIsAskedAgainAndAWrongOneShowsTheServersText() {
		Activity_Firma firma = firmar(102, false);
		Dialog pin = esperarDialogoPin();
		// An empty PIN keeps the dialog open and shows the local password error in textoError.
		enviarPin(pin, "");
		assertEquals(View.VISIBLE, pin.findViewById(R.id.textoError).getVisibility());
		assertEquals(firma.getString(R.string.dialog_mensaje_error_password_certificado), ((TextView) pin.findViewById(R.id.textoError)).getText().toString());

		// A wrong PIN shows the server's own text, and document 102 still has its one signature
		// pending on the server.
		enviarPin(pin, "0000");
		esperar(() -> "El PIN del certificado no es correcto".equals(mensajeDialogo()));
		assertEquals(1, standIn.server.documento(102).firmas.size());
	}

	@Test
	public void inFreeOrderTheUserChoosesWhichSignatureToMake() {
		// Document 106 can be signed in free order, so before the PIN the screen offers a list of
		// its two signatures.
		Activity_Firma firma = firmar(106, false);
		esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listaFirmas) != null);
		Dialog elegir = ShadowDialog.getLatestDialog();
		ListView firmas = elegir.findViewById(R.id.listaFirmas);
		assertEquals(2, firmas.getAdapter().getCount());
		// Choosing position 1, the second row, makes the server record a signature with orden 1.
		firmas.performItemClick(firmas.getAdapter().getView(1, null, firmas), 1, 1);
		elegir.findViewById(R.id.botonEnviar).performClick();

		enviarPin(esperarDialogoPin(), "4321");
		esperar(() -> standIn.server.documento(106).firmas.size() == 1);
		assertEquals(1, standIn.server.documento(106).firmas.get(0).orden);
	}

	@Test
	public void counterChecksStopTheSignatureWhenTheServerDisagrees() {
		// Setting the server's actual counter to 1 after the viewer loaded document 101 makes the
		// counters disagree; the screen reports the change and sets DOC_HA_CAMBIADO in its result.
		Activity_Firma cambiado = firmar(101, false, () -> standIn.server.documento(101).actual = 1);
		esperar(() -> cambiado.getString(R.string.doc_ha_cambiado).equals(mensajeDialogo()));
		assertTrue(shadowOf(cambiado).getResultIntent().getBooleanExtra(Activity_Firma.DOC_HA_CAMBIADO, false));
	}

	@Test
	public void aDocumentAlreadyFullySignedOnTheServerIsNotSignedAgain() {
		// With actual set to 2, the count of the document's two signatures, the server treats
		// document 101 as fully signed.
		Activity_Firma firma = firmar(101, false, () -> standIn.server.documento(101).actual = 2);
		esperar(() -> firma.getString(R.string.recuperar_contador_firmas_documento_totalmente_firmado).equals(mensajeDialogo()));
	}

	@Test
	public void code603MeansNoSignaturesAreLeftForTheUser() {
		// Clearing the server's signatures leaves none for the user; the screen says so and also
		// sets DOC_HA_CAMBIADO.
		Activity_Firma firma = firmar(101, false, () -> standIn.server.documento(101).firmas.clear());
		esperar(() -> firma.getString(R.string.no_hay_firmas_pendientes).equals(mensajeDialogo()));
		assertTrue(shadowOf(firma).getResultIntent().getBooleanExtra(Activity_Firma.DOC_HA_CAMBIADO, false));
	}

	/** Starts a biometric signature and returns the pad's start intent. */
	private Intent panel(Activity_Firma firma) {
		// Waits until Activity_Firma has started something for a result, then consumes that
		// intent, so the next call sees the following start.
		esperar(() -> shadowOf(firma).peekNextStartedActivityForResult() != null);
		return shadowOf(firma).getNextStartedActivityForResult().intent;
	}

	@Test
	public void biometricSignatureStartsThePadAndItsResultEndsTheSignature() {
		Activity_Firma firma = firmar(101, false);
		Intent pad = panel(firma);
		// The pad intent for document 101 carries an instance id, a 32-byte state and the label of
		// the first signature.
		assertEquals(Activity_Panel_Firma.class.getName(), pad.getComponent().getClassName());
		assertNotNull(pad.getStringExtra(SealSignBSSConstants.BIOMETRIC_INSTANCE));
		assertEquals(32, pad.getByteArrayExtra(SealSignBSSConstants.BIOMETRIC_STATE).length);
		assertEquals("Firma del cliente", pad.getStringExtra(SealSignBSSConstants.ETIQUETA_TEXT));

		// The pad's answer is a copy of its start intent with a new state; the three bytes are
		// arbitrary.
		Intent firmado = new Intent(pad).putExtra(SealSignBSSConstants.BIOMETRIC_STATE, new byte[] {1, 2, 3});
		shadowOf(firma).receiveResult(pad, Activity.RESULT_OK, firmado);
		// Receiving the result starts the pad again, this time for the second signature.
		Intent siguiente = panel(firma);
		// The server counted one signature for the pad's instance, the local counter is 1, and one
		// pending signature is left.
		assertEquals(Integer.valueOf(1), standIn.server.firmasPorInstancia.get(pad.getStringExtra(SealSignBSSConstants.BIOMETRIC_INSTANCE)));
		assertEquals(1, DocumentsBdHelper.getDocPorId(firma, 101).get(0).getContadorFirmas());
		assertEquals(1, PendingSignaturesBDHelper.getPendingSignaturesFromBD(firma, 101).size());
		assertEquals("Firma del comercial", siguiente.getStringExtra(SealSignBSSConstants.ETIQUETA_TEXT));
	}

	@Test
	public void aCancelledPadClosesTheSigningScreen() {
		Activity_Firma firma = firmar(101, false);
		Intent pad = panel(firma);
		// Cancelling the pad closes the screen and leaves both of the server's signatures pending.
		shadowOf(firma).receiveResult(pad, Activity.RESULT_CANCELED, null);
		assertTrue(firma.isFinishing());
		assertEquals(2, standIn.server.documento(101).firmas.size());
	}
}
