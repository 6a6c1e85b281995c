package com.mobile.biosign.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.mobile.biosign.data.Borrador;
import com.mobile.biosign.data.Documento;
import com.mobile.biosign.data.FirmaPendiente;
import com.mobile.biosign.data.GeneralData;
import com.mobile.biosign.data.Preferencias;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by the whole app: the stored preferences, the document or draft in use, and the
 * sync flags of the current login.
 */
public class Global {

	public static final String PREFS_NAME = "PortafirmasPrefs";

	/** Base URL of the configuration service; the system property portafirmas.config.url sets it. */
	public static String URL_GET_CONFIG = System.getProperty("portafirmas.config.url", "http://localhost:8089/");

	/** Server state of a fully signed document. */
	public static final int ESTADO_FIRMADO = 2;

	/** Date sent with every request: the moment the app started. */
	public static final String DATE = getNowDate();

	private static final String PREFS_EMAIL = "email";
	private static final String PREFS_COD_CORTO = "codCorto";
	private static final String PREFS_PIN = "pin";

	public static Documento documentoSeleccionado;
	public static Borrador borradorEnEdicion;
	public static boolean borradorEnviado = false;
	public static boolean downloadingFile = false;

	private static Preferencias preferencias;
	/** What the store held just before the last save: codigo, user, pass, email, codCorto, pin. */
	private static String[] oldPreferencias = new String[6];
	private static boolean borradoresSincronizados = false;
	private static boolean plantillasSincronizadas = false;

	public static synchronized Preferencias getPreferencias(Context ctx) {
		// Loaded from storage only once; later saves replace the cached object.
		if (preferencias == null)
			preferencias = leer(ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
		return preferencias;
	}

	private static Preferencias leer(SharedPreferences settings) {
		// Defaults: user "publico" when none is stored, and an empty string for the rest.
		return new Preferencias(settings.getString(Preferencias.PREFS_PARAMETER_CODE, ""),
				settings.getString(Preferencias.PREFS_PARAMETER_USER, "publico"),
				settings.getString(Preferencias.PREFS_PARAMETER_PASSWORD, ""),
				settings.getString(Preferencias.PREFS_PARAMETER_IDIOMA, ""),
				settings.getString(PREFS_COD_CORTO, ""), settings.getString(PREFS_EMAIL, ""), settings.getString(PREFS_PIN, ""));
	}

	/**
	 * Replaces the cached object only; nothing is written to storage.
	 */
	public static synchronized void setPreferencias(Preferencias p) {
		preferencias = p;
	}

	public static synchronized void setPreferencias(Context ctx, Preferencias p) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Read from the store before the write, so the old values are what was stored, not the
		// cached object.
		Preferencias antes = leer(settings);
		oldPreferencias = new String[] {antes.getCodigo(), antes.getLogin(), antes.getPass(),
				antes.geteMail(), antes.getCodCorto(), antes.getPin()};
		// commit writes synchronously, so the cache is updated only after the store holds the
		// values.
		settings.edit()
				.putString(Preferencias.PREFS_PARAMETER_CODE, p.getCodigo())
				.putString(Preferencias.PREFS_PARAMETER_USER, p.getLogin())
				.putString(Preferencias.PREFS_PARAMETER_PASSWORD, p.getPass())
				.putString(Preferencias.PREFS_PARAMETER_IDIOMA, p.getIdioma())
				.putString(PREFS_EMAIL, p.geteMail())
				.putString(PREFS_COD_CORTO, p.getCodCorto())
				.putString(PREFS_PIN, p.getPin())
				.commit();
		preferencias = p;
	}

	/** The credentials stored before the last save: [0] codigo, [1] user, [2] pass, then email, codCorto, pin. */
	public static synchronized String[] getOldPreferencias() {
		// A copy, so callers cannot alter the snapshot.
		return oldPreferencias.clone();
	}

	public static void setBorradoresSincronizadasEnLogin(boolean sincronizados) {
		borradoresSincronizados = sincronizados;
	}

	public static boolean isBorradoresSincronizadosEnLogin() {
		return borradoresSincronizados;
	}

	public static void setPlantillasSincronizadasEnLogin(boolean sincronizadas) {
		plantillasSincronizadas = sincronizadas;
	}

	public static boolean isPlantillasSincronizadasEnLogin() {
		return plantillasSincronizadas;
	}

	/** The signer's provider name: the company, and the signer's login when a signature is given. */
	public static String getProvider(GeneralData generalData, Preferencias preferencias, FirmaPendiente firma) throws UnsupportedEncodingException {
		String proveedor = generalData.getNombre();
		// A null or empty login leaves the company name alone.
		if (firma != null && firma.getLoginUsuario() != null && !firma.getLoginUsuario().equals(""))
			proveedor += "/" + firma.getLoginUsuario();
		// E.g. "ACME/ana x" becomes "ACME%2Fana+x".
		return URLEncoder.encode(proveedor, "UTF-8");
	}

	/** The account that signs: the pending signature's user, or the app's login. */
	public static String getAccount(GeneralData generalData, Preferencias preferencias, FirmaPendiente firma) {
		if (firma != null && firma.getLoginUsuario() != null && !firma.getLoginUsuario().equals(""))
			return firma.getLoginUsuario();
		return preferencias.getLogin();
	}

	public static String getCurrentDate() {
		// For display, in the device locale.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public static String getNowDate() {
		// Locale.US keeps ASCII digits. No time zone and no milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getNombrePaquetePDF() {
		return "com.adobe.reader";
	}

	public static boolean isEmailValid(String email) {
		// Null is never valid.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
