package com.mobile.biosign.helpers;

import android.app.Activity;
import android.content.Intent;

import com.mobile.biosign.data.LauncherRequest;
import com.mobile.biosign.data.LauncherResponse;

/**
 * State of a start by another app: its request, how far the flow has come, and the result that
 * goes back to it.
 */
public class LauncherHelper {

	public static boolean vieneDeLauncher = false;
	public static boolean borradorEnEdicionFromLauncher = false;
	/**
	 * True until leerPeticion sees a start by another app.
	 */
	public static boolean hasDocBeenLaunched = true;
	public static boolean isLoginFirstTimeLaunched = true;
	public static boolean isListadoFirstTimeLaunched = true;
	public static Intent intentLanzador;
	public static LauncherRequest launcherRequest;

	/** Extra of the result that carries the message for the calling app. */
	public static final String EXTRA_MENSAJE = "mensaje";

	/**
	 * OK with an empty message until setError records something else.
	 */
	private static int codigoResultado = LauncherResponse.BIOSIGN_RESULT_OK;
	private static String mensajeResultado = "";

	/** Records the result for the calling app. */
	public static void setError(int codigo, String mensaje) {
		codigoResultado = codigo;
		mensajeResultado = mensaje;
	}

	public static boolean hayQueSalirDelLogin() {
		// Another app's flow leaves the login only after its first pass.
		return vieneDeLauncher && !isLoginFirstTimeLaunched;
	}

	public static boolean hayQueSalirDelListado() {
		return vieneDeLauncher && !isListadoFirstTimeLaunched;
	}

	/**
	 * A new pass through the login: the flow starts again with no result recorded. Whether it is a
	 * start by another app is read afterwards by leerPeticion.
	 */
	public static void resetLauncherHelperFlags() {
		isLoginFirstTimeLaunched = true;
		isListadoFirstTimeLaunched = true;
		borradorEnEdicionFromLauncher = false;
		setError(LauncherResponse.BIOSIGN_RESULT_OK, "");
	}

	/**
	 * Reads the request of another app from the intent that started the login: a Uri whose param
	 * carries it, or its extras. A start with neither is a normal one. Returns false when the
	 * request is refused; its code is then recorded.
	 */
	public static boolean leerPeticion(Intent intent) {
		// A data Uri or any non-empty extras mark a start by another app. An empty bundle counts
		// as a normal start.
		vieneDeLauncher = intent.getData() != null || (intent.getExtras() != null && !intent.getExtras().isEmpty());
		intentLanzador = vieneDeLauncher ? intent : null;
		// Cleared first, so a refused request leaves no request from an earlier start.
		launcherRequest = null;
		// Another app's document has not been opened yet.
		hasDocBeenLaunched = !vieneDeLauncher;
		if (!vieneDeLauncher) return true;
		try {
			launcherRequest = intent.getData() != null ? new LauncherRequest(intent.getData()) : new LauncherRequest(intent.getExtras());
			return true;
		} catch (Exception e) {
			// Only the code is recorded; the message stays empty.
			setError(LauncherResponse.BIOSIGN_RESULT_ERROR_REQUEST_INVALID, "");
			return false;
		}
	}

	/** Hands the recorded result to the activity the calling app started. */
	public static void devolverResultado(Activity actividad) {
		// Sets the result only; the activity is not finished here.
		actividad.setResult(codigoResultado, new Intent().putExtra(EXTRA_MENSAJE, mensajeResultado));
	}
}
