/*
 * Keeps one app-wide checker bound to the application context and splits the requested permissions
 * into granted and missing ones. When all are granted, the listener hears onPermissionGranted at
 * once. Otherwise the checker logs the missing list and posts a notification titled with the app's
 * label, whose intent opens the app's system settings page, and then calls onPermissionDenied. In
 * both cases the listener is told synchronously, on the caller's thread.
 */
package com.mobile.biosign.helpers.androidpermissions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.mobile.biosign.helpers.androidpermissions.helpers.Logger;
import com.mobile.biosign.helpers.androidpermissions.services.NotificationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checks the app's runtime permissions. When some are missing, a notification asks the user to
 * grant them in the app's settings.
 */
public class PermissionManager {

	public interface PermissionRequestListener {
		void onPermissionGranted();

		void onPermissionDenied();
	}

	private static final String CHANNEL_ID = "android-permissions";
	private static final Logger logger = Logger.loggerFor(PermissionManager.class);
	private static PermissionManager instance;
	private final Context context;

	private PermissionManager(Context context) {
		this.context = context;
	}

	public static synchronized PermissionManager getInstance(Context context) {
		// Stores the application context rather than the caller's, so the singleton holds no
		// activity. Later calls ignore their context argument.
		if (instance == null) instance = new PermissionManager(context.getApplicationContext());
		return instance;
	}

	public void checkPermissions(Collection<String> permissions, PermissionRequestListener listener) {
		List<String> denegados = new ArrayList<String>();
		for (String permiso : permissions)
			if (context.checkSelfPermission(permiso) != PackageManager.PERMISSION_GRANTED) denegados.add(permiso);
		if (denegados.isEmpty()) {
			listener.onPermissionGranted();
			return;
		}
		logger.e("Permissions not granted: " + denegados);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
		Intent ajustes = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationService notificaciones = new NotificationService(context);
		String titulo = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		// The notification id is the missing list's hashCode, so the same missing permissions in
		// the same order give the same id.
		notificaciones.notify(CHANNEL_ID, denegados.hashCode(), notificaciones.buildNotification(titulo, denegados.toString(), ajustes, null));
		listener.onPermissionDenied();
	}
}
