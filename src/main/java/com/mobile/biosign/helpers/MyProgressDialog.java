/*
 * Wraps ProgressDialog so that its constructors apply only the options supplied. Invalid strings,
 * a null drawable and a non-positive style are skipped, leaving ProgressDialog's defaults.
 */
package com.mobile.biosign.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
	public MyProgressDialog(Context context, String msg, Drawable drw, int style) {
		super(context);
		
		if (UtilsString.isValid(msg)) {
			setMessage(msg);
		}
		// STYLE_SPINNER is 0, so only a horizontal style is ever set explicitly.
		if (style > 0) {
			setProgressStyle(style);
		}
        if (drw != null) {
        	setIndeterminateDrawable(drw);
        }
	}
	
	public MyProgressDialog(Context context, String title, String message, Drawable drw, boolean cancelable, boolean indeterminate) {
		super(context);
		if (UtilsString.isValid(title)) {
			setTitle(title);
		}
		if (UtilsString.isValid(message)) {
			setMessage(message);
		}
        if (drw != null) {
        	setIndeterminateDrawable(drw);
        }
        
        setCancelable(cancelable);
        setIndeterminate(indeterminate);
	}
	
	/**
	 * dismiss is skipped when the dialog is not showing, so repeated calls do nothing.
	 */
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
