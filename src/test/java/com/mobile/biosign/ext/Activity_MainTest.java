/*
 * Robolectric tests of the login screen, reached through the package's launcher intent. They check
 * its fields and language menu, a good login that stores the company data and opens the list,
 * wrong or empty input, and a language change that restarts the screen. entrar fills and submits
 * the form. Results are read from the started intents, the dialogs, the database helpers and the
 * calls the server recorded.
 */
package com.mobile.biosign.ext;

import static com.mobile.biosign.StandIn.aceptar;
import static com.mobile.biosign.StandIn.entrar;
import static com.mobile.biosign.StandIn.esperar;
import static com.mobile.biosign.StandIn.mensajeDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.biosign.StandIn;
import com.mobile.biosign.data.Acceso;
import com.mobile.biosign.helpers.databasehelpers.AccesosBDHelper;
import com.mobile.biosign.helpers.databasehelpers.DataBaseHelper;
import com.mobile.biosign.data.EndPointsEmpresa;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.helpers.databasehelpers.EndpointsSyncBdHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

	@Rule
	public StandIn standIn = new StandIn();

	private Activity_Main abrirLogin() {
		// Checks that the launcher intent points at Activity_Main before building it, so the
		// launcher entry is tested along with the screen.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage("com.mobile.biosign.ext");
		assertEquals(Activity_Main.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_Main.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensLoginScreenWithItsFieldsAndLanguageMenu() {
		Activity_Main activity = abrirLogin();
		assertNotNull((EditText) activity.findViewById(R.id.et_email));
		assertNotNull((EditText) activity.findViewById(R.id.et_cod_corto));
		assertNotNull((EditText) activity.findViewById(R.id.et_pin));
		assertEquals(activity.getString(R.string.boton_entrar), ((Button) activity.findViewById(R.id.boton_entrada)).getText().toString());

		// The options menu is inflated into a RoboMenu, which is enough to find the three language
		// items.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.esp));
		assertNotNull(menu.findItem(R.id.eng));
		assertNotNull(menu.findItem(R.id.pt));
	}

	@Test
	public void loginStoresTheCompanyAndOpensTheList() {
		Activity_Main activity = abrirLogin();
		entrar(activity, "ana@acme.example", "ACME", "1234");
		// The login runs in the background, so the test waits until the list has been started.
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(Activity_Listado.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		EndPointsEmpresa endpoints = EndpointsSyncBdHelper.getEndPointsEmpresaFromBD(activity);
		// The saved sync endpoint is the server's base URL, and the company data the server
		// returned (id 7, colour, code) is stored.
		assertEquals(standIn.server.getBaseUrl(), endpoints.getEpSyncDevices());
		GeneralData empresa = GeneralData.getGeneralDataFromBD(activity);
		assertEquals(7, empresa.getIdEmpresa());
		assertEquals("#1565C0", empresa.getColorCorporativo());
		assertEquals("Acme", Global.getPreferencias(activity).getCodigo());
		assertEquals("ana@acme.example", Global.getPreferencias(activity).geteMail());
		// The login also fills the document types table and shows the company's logo as a bitmap.
		assertTrue(DataBaseHelper.hayDatosEnTabla("tipos_documento", activity));
		assertNotNull("the company's logo is shown", ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_main_logo)).getDrawable()).getBitmap());
	}

	@Test
	public void wrongPinShowsTheServersMessageAndTheScreenStaysUsable() {
		Activity_Main activity = abrirLogin();
		entrar(activity, "ana@acme.example", "ACME", "0000");
		// A wrong PIN shows the server's text; aceptar dismisses it and the form can be used
		// again.
		esperar(() -> "El PIN no es correcto".equals(mensajeDialogo()));
		aceptar();
		// An access is stored before the good login to see whether it survives.
		AccesosBDHelper.updateData(activity, new Acceso("Acme", "publico", "101"));

		entrar(activity, "ana@acme.example", "ACME", "1234");
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("the same user keeps the device's data", 1, AccesosBDHelper.getAccesosFromBD(activity).size());

		entrar(activity, "eva@acme.example", "ACME", "5555");
		// Logging in as a different user clears the stored accesses; this is checked right after
		// the form is submitted.
		assertTrue("another user's login wipes it", AccesosBDHelper.getAccesosFromBD(activity).isEmpty());
	}

	@Test
	public void emptyFieldShowsLoginErrorAndASecondTapWorks() {
		Activity_Main activity = abrirLogin();
		entrar(activity, "ana@acme.example", "", "1234");
		// An empty code gives the local login error dialog; after it is dismissed, an empty PIN
		// gives the same error.
		assertEquals(activity.getString(R.string.login_error), mensajeDialogo());
		aceptar();

		entrar(activity, "ana@acme.example", "ACME", "");
		assertEquals(activity.getString(R.string.login_error), mensajeDialogo());
	}

	@Test
	@Config(qualifiers = "es-rES")
	public void languageMenuRestartsTheScreenInEnglishAndLaterRequestsSendIt() {
		Activity_Main activity = abrirLogin();
		assertEquals("Correo electrónico", ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());

		// Choosing English finishes the screen and starts it again; the restart intent is built
		// into a new activity, which shows English labels.
		shadowOf(activity).clickMenuItem(R.id.eng);
		assertTrue(activity.isFinishing());
		Intent reinicio = shadowOf(activity).getNextStartedActivity();
		Activity_Main reiniciada = Robolectric.buildActivity(Activity_Main.class, reinicio).setup().get();
		assertEquals("E-mail", ((TextView) reiniciada.findViewById(R.id.tv_email)).getText().toString());

		entrar(reiniciada, "ana@acme.example", "ACME", "1234");
		esperar(() -> shadowOf(reiniciada).peekNextStartedActivity() != null);
		// The choice carries on into later requests: the next GetGeneralDataV2 call sends idioma
		// set to english.
		assertEquals("english", standIn.server.ultimaLlamada.get("GetGeneralDataV2").get("idioma"));
	}
}
