package com.mobile.biosign.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mobile.biosign.ext.R;

/**
 * Message dialogs with a single OK button. They may be asked for from any thread.
 */
public class DialogHelper {

	/**
	 * Shows the message; when cerrarActividad is set, OK finishes the activity.
	 */
	public static void mostrarDialogo(final String mensaje, final boolean cerrarActividad, final Activity actividad) {
		// Posted to the UI thread, so worker threads may call it.
		actividad.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog cannot be shown on an activity that is going away; the message is
				// dropped then.
				if (actividad.isFinishing()) return;
				new AlertDialog.Builder(actividad)
						.setMessage(mensaje)
						.setCancelable(false)
						.setPositiveButton(R.string.boton_aceptar, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Not cancelable, so this is the only way out and the finish
								// always follows when asked for.
								if (cerrarActividad) actividad.finish();
							}
						})
						.show();
			}
		});
	}
}
