package com.mobile.biosign.helpers;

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
	public static boolean hasDocBeenLaunched = true;
	public static boolean isLoginFirstTimeLaunched = true;
	public static boolean isListadoFirstTimeLaunched = true;
	public static Intent intentLanzador;
	public static LauncherRequest launcherRequest;

	private static int codigoResultado = LauncherResponse.BIOSIGN_RESULT_OK;
	private static String mensajeResultado = "";

	/** Records the result for the calling app. */
	public static void setError(int codigo, String mensaje) {
		codigoResultado = codigo;
		mensajeResultado = mensaje;
	}

	public static boolean hayQueSalirDelLogin() {
		return vieneDeLauncher && !isLoginFirstTimeLaunched;
	}

	public static boolean hayQueSalirDelListado() {
		return vieneDeLauncher && !isListadoFirstTimeLaunched;
	}

	/** A new pass through the login: the flow starts again with no result recorded. */
	public static void resetLauncherHelperFlags() {
		isLoginFirstTimeLaunched = true;
		isListadoFirstTimeLaunched = true;
		borradorEnEdicionFromLauncher = false;
		hasDocBeenLaunched = !vieneDeLauncher;
		setError(LauncherResponse.BIOSIGN_RESULT_OK, "");
	}
}
