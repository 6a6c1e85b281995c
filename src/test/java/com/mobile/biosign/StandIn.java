package com.mobile.biosign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.ext.Activity_Listado;
import com.mobile.biosign.ext.Activity_Main;
import com.mobile.biosign.ext.Global;
import com.mobile.biosign.ext.R;
import com.mobile.biosign.helpers.FilesManager;
import com.mobile.biosign.helpers.MenuHelper;
import com.mobile.biosign.helpers.databasehelpers.GeneralDataBdHelper;

import com.radaee.reader.PDFReaderAct;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test rule: a fresh stand-in server per test, with the app's configuration URL pointed at it. */
public class StandIn extends ExternalResource {
	public StandInServer server;
	/** The threads that ran before the test. */
	private Set<Thread> previos;
	/** What a thread of the test threw and did not catch: on Android, that closes the app. */
	private final List<Throwable> caidas = new Vector<Throwable>();
	private Thread.UncaughtExceptionHandler manejadorAnterior;

	@Override
	protected void before() throws Exception {
		// A snapshot, so only threads started during the test are waited for.
		previos = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		manejadorAnterior = Thread.getDefaultUncaughtExceptionHandler();
		// A JVM thread that throws just dies; recording the exception lets after fail the test.
		Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caidas.add(e));
		server = new StandInServer(0);
		Global.URL_GET_CONFIG = server.getBaseUrl();
		// The app keeps its folder, the list's sort order and tab in statics, as a process would;
		// each test has its own storage.
		FilesManager.DIR_LOCAL = Environment.getExternalStorageDirectory() + "/PortafirmasMF/";
		MenuHelper.setOrdenActivoListadoDocumentos(null);
		MenuHelper.menuActivo = MenuHelper.MenuActivo.pendientes;
	}

	/**
	 * A crash in a worker thread during the test fails it. The app's worker threads (unnamed, so
	 * Thread-N) outlive the test's screens and post to their handlers, some of them static: they
	 * are ended here, so that none posts into the next test.
	 */
	@Override
	protected void after() {
		// Restored before any assertion, so the next test starts with the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(manejadorAnterior);
		try {
			// Only the first crash is reported as the cause.
			if (!caidas.isEmpty()) throw new AssertionError("the app crashed in a worker thread", caidas.get(0));
		} finally {
			// In finally, so threads end and the server stops even when the test fails.
			terminarHilos(true);
			server.stop();
		}
	}

	/** Waits until the app's worker threads that this test started have ended, then runs what they posted. */
	public void esperarHilos() {
		terminarHilos(false);
		// Runs the callbacks the ended threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void terminarHilos(boolean interrumpir) {
		// Repeats until a pass finds none, since a joined thread may have started another.
		for (boolean quedan = true; quedan; ) {
			quedan = false;
			for (Thread hilo : Thread.getAllStackTraces().keySet()) {
				// Unnamed threads get the default name Thread-N; named ones are left alone.
				if (previos.contains(hilo) || !hilo.getName().startsWith("Thread-")) continue;
				quedan = true;
				// After the test, threads are interrupted to end sooner; esperarHilos lets them
				// finish their work.
				if (interrumpir) hilo.interrupt();
				try {
					// At most 30 s per thread; a thread still alive then fails the test.
					hilo.join(30000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				assertTrue("a worker thread did not end: " + hilo, !hilo.isAlive());
			}
		}
	}

	/** Runs the main looper until the condition holds (at most 30 s). */
	public static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs what the app posted before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			// Fails the test once 30 s have passed.
			assertTrue("timed out waiting", System.currentTimeMillis() < fin);
			try {
				// Gives the worker threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through the login screen and returns the intent it starts the list with. */
	public static Intent iniciarSesion(String email, String codigo, String pin) {
		Activity login = Robolectric.buildActivity(Activity_Main.class).setup().get();
		entrar(login, email, codigo, pin);
		esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The activity started for a result is taken off first; the intent returned is the next
		// plain start.
		shadowOf(login).getNextStartedActivityForResult();
		return shadowOf(login).getNextStartedActivity();
	}

	/** The list screen the last abrirListado opened. */
	public static ActivityController<Activity_Listado> controladorListado;

	/** Logs in as the seeded user and opens the list, waiting until its first sync has ended. */
	public static Activity_Listado abrirListado() {
		controladorListado = Robolectric.buildActivity(Activity_Listado.class, iniciarSesion("ana@acme.example", "ACME", "1234")).setup();
		esperarPrimeraSincronizacion();
		return controladorListado.get();
	}

	/**
	 * Waits until a list's first sync has ended: its last step, the drafts' sync, has marked them
	 * synced (the login clears the mark). The list's onResume closes the progress dialog that its
	 * onCreate showed, so a missing progress dialog does not tell that the sync has ended.
	 */
	public static void esperarPrimeraSincronizacion() {
		esperar(Global::isBorradoresSincronizadosEnLogin);
	}

	/** Logs in, opens the document from its tab as a user does and returns the viewer it starts. */
	public static ActivityController<PDFReaderAct> abrirVisor(int id) {
		Activity_Listado listado = abrirListado();
		// Document 103 is looked for under the signed filter; every other id in the tab shown by
		// default.
		if (id == 103) listado.findViewById(R.id.bt_filtro_firmado).performClick();
		ListView tabla = listado.findViewById(R.id.tl_listado);
		// If no row has the id, the wait below times out.
		for (int i = 0; i < tabla.getAdapter().getCount(); i++)
			if (((Documento) tabla.getAdapter().getItem(i)).getIdInt() == id)
				tabla.getAdapter().getView(i, null, tabla).performClick();
		esperar(() -> shadowOf(listado).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(PDFReaderAct.class, shadowOf(listado).getNextStartedActivityForResult().intent).setup();
	}

	/** The company as one that does not take the signer's position, so signing does not wait for it. */
	public static void sinLocalizacion(Activity activity) {
		GeneralData empresa = GeneralData.getGeneralDataFromBD(activity);
		// Saved back to the database, where the signing screens read it.
		empresa.setTieneLocalizacion(false);
		GeneralDataBdHelper.updateData(activity, empresa);
	}

	/** Installs a PDF reader that answers the app's edit intent. */
	public static void instalarLector() {
		PackageInfo lector = new PackageInfo();
		// The same package name that Global.getNombrePaquetePDF gives.
		lector.packageName = "com.adobe.reader";
		lector.versionName = "21.3.2";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(lector);
		ComponentName principal = new ComponentName("com.adobe.reader", "com.adobe.reader.Main");
		// A MAIN and LAUNCHER filter, so a launch intent for the package resolves.
		IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
		filtro.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(principal);
		pm.addIntentFilterForActivity(principal, filtro);
	}

	/** Waits until the activity shows no progress dialog. */
	public static void esperarSinProgreso(Activity activity) {
		esperar(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked; no dialog at all counts as no progress.
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	/** The latest message dialog on screen (not a progress dialog), or null. */
	public static AlertDialog dialogoAlerta() {
		List<Dialog> mostrados = ShadowDialog.getShownDialogs();
		for (int i = mostrados.size() - 1; i >= 0; i--)
			if (mostrados.get(i) instanceof AlertDialog && !(mostrados.get(i) instanceof ProgressDialog) && mostrados.get(i).isShowing())
				return (AlertDialog) mostrados.get(i);
		return null;
	}

	/** The message of the dialog on screen, or null. */
	public static String mensajeDialogo() {
		AlertDialog dialogo = dialogoAlerta();
		return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
	}

	/** Taps OK on the dialog on screen. */
	public static void aceptar() {
		// Needs a message dialog on screen; with none this throws NullPointerException.
		dialogoAlerta().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the credentials into the login screen and taps the enter button. */
	public static void entrar(Activity login, String email, String codigo, String pin) {
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_cod_corto)).setText(codigo);
		((EditText) login.findViewById(R.id.et_pin)).setText(pin);
		// performClick runs the listener synchronously, on this thread.
		login.findViewById(R.id.boton_entrada).performClick();
	}
}
