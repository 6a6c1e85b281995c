package app.codec;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Screen that captures a signature on a SignaturePad (view id 11). Accept captures the image and
 * the datagram on a worker thread behind a progress dialog and hands them to onSignatureCaptured;
 * Cancel clears the pad and closes the screen.
 */
public class SignatureActivity extends Activity {

	private byte[] imageBytes;
	private Datagram datagram;
	private boolean dialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pad's id, 11, is the one the class comment names. Nothing else sets an id on it.
		SignaturePad pad = new SignaturePad(this);
		pad.setId(11);
		Button cancelar = new Button(this);
		cancelar.setText(android.R.string.cancel);
		cancelar.setOnClickListener(new CancelClickListener(this));
		Button aceptar = new Button(this);
		aceptar.setText(android.R.string.ok);
		aceptar.setOnClickListener(new StartClickListener(this));
		LinearLayout botones = new LinearLayout(this);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		botones.addView(cancelar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		botones.addView(aceptar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout raiz = new LinearLayout(this);
		raiz.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 gives the pad all the height the button row leaves.
		raiz.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		raiz.addView(botones);
		setContentView(raiz);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		// Back cannot close it while capture runs; finishWithResult is what dismisses it.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DismissListener(this));
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// This runs each time the dialog is shown, so the flag marks it as on screen. The dismiss
		// listener clears it.
		dialogShown = true;
	}

	/** Called on the UI thread with the captured image and datagram bytes (both null when nothing was captured). */
	protected void onSignatureCaptured(byte[] image, byte[] datagram) {
		// A null image means nothing was captured, so the result is cancelled.
		setResult(image == null ? RESULT_CANCELED : RESULT_OK);
		finish();
	}

	/**
	 * May be called from the worker thread. The dialog and the callback are UI work, so they are
	 * posted.
	 */
	void finishWithResult(final byte[] image, final byte[] datagram) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// dismissDialog throws for a dialog that was never shown; the flag guards it.
				if (dialogShown) dismissDialog(0);
				onSignatureCaptured(image, datagram);
			}
		});
	}

	void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	void onDialogDismissed() {
		dialogShown = false;
	}

	static boolean isDialogShown(SignatureActivity activity) {
		return activity.dialogShown;
	}

	static Runnable getLoadTask(SignatureActivity activity) {
		return new LoadRunnable(activity);
	}

	static void setImageBytes(SignatureActivity activity, byte[] imageBytes) {
		activity.imageBytes = imageBytes;
	}

	static byte[] getImageBytes(SignatureActivity activity) {
		return activity.imageBytes;
	}

	static void setDatagram(SignatureActivity activity, Datagram datagram) {
		activity.datagram = datagram;
	}

	static Datagram getDatagram(SignatureActivity activity) {
		return activity.datagram;
	}
}
