package com.mobile.biosign.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as sent to the server.
 */
public class VersionHelper {

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package; an empty string is returned if it is not found.
			return "";
		}
	}
}
