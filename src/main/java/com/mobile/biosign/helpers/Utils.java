package com.mobile.biosign.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.mobile.biosign.data.Preferencias;
import com.mobile.biosign.ext.Global;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

/**
 * Helpers shared by the requests, the files and the login.
 */
public class Utils {

	private static final Random random = new Random();

	/** The password as the protocol carries it: URL-safe Base64 of its UTF-8 bytes. */
	public static String encrypt(String pass) throws UnsupportedEncodingException {
		// No padding and no line breaks; e.g. "ab" gives "YWI". URL-safe means '-' and '_' stand
		// in for '+' and '/'.
		return Base64.encodeToString(pass.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** The certificate PIN in the same encoding as the password. */
	public static String encryptCertificate(String pin) {
		return Base64.encodeToString(pin.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static String generateUniqueId() {
		return UUID.randomUUID().toString();
	}

	/** A positive id of at most eight digits, as the draft's file key needs. */
	public static int generateUniqueIdInt() {
		// nextInt gives 0..99999998, so the result is 1..99999999.
		return random.nextInt(99999999) + 1;
	}

	public static String getFullUrl(String endpoint, String page) {
		// Joins with exactly one slash: "base" and "x" give "base/x", as do "base/" and "x".
		return endpoint.endsWith("/") ? endpoint + page : endpoint + "/" + page;
	}

	public static String getPhoneModel() {
		// No "|" is left in the result.
		return (Build.MANUFACTURER + " " + Build.MODEL).replace("|", " ");
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	/** Whether the e-mail or short code, which tell the user, differ from those stored before. */
	public static boolean checkCambioUsuario(Context context) {
		Preferencias actual = Global.getPreferencias(context);
		String[] anterior = Global.getOldPreferencias();
		// Before any save the old values are null, so equals fails and this counts as a change.
		return !(actual.geteMail().equals(anterior[3]) && actual.getCodCorto().equals(anterior[4]));
	}

	/** Deletes the files the previous user downloaded. */
	public static void deleteData(Context context) {
		// listFiles returns null when the folder is missing or unreadable; nothing is deleted
		// then.
		File[] ficheros = new File(FilesManager.DIR_LOCAL).listFiles();
		if (ficheros != null)
			for (File f : ficheros) FilesManager.delete(f);
	}
}
