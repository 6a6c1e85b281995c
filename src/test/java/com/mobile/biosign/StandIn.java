package com.mobile.biosign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.mobile.biosign.ext.Global;
import com.mobile.biosign.ext.R;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test rule: a fresh stand-in server per test, with the app's configuration URL pointed at it. */
public class StandIn extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Exception {
		server = new StandInServer(0);
		Global.URL_GET_CONFIG = server.getBaseUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	public static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			assertTrue("timed out waiting", System.currentTimeMillis() < fin);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Types the credentials into the login screen and taps the enter button. */
	public static void entrar(Activity login, String email, String codigo, String pin) {
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_cod_corto)).setText(codigo);
		((EditText) login.findViewById(R.id.et_pin)).setText(pin);
		login.findViewById(R.id.boton_entrada).performClick();
	}
}
