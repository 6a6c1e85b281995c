/*
 * Scales one side of a Drawable or Bitmap from the other so the image keeps its width-to-height
 * ratio, and reads the screen width in pixels.
 */
package com.mobile.biosign.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Sizes that keep an image's aspect ratio.
 */
public class ImageUtils {

	public static int getAnchuraAjustadaParaAltura(Drawable d, int altura) {
		// Multiplies before dividing, so only the result truncates: height 100 on a 300x200 image
		// gives 30000/200 = 150.
		return altura * d.getIntrinsicWidth() / d.getIntrinsicHeight();
	}

	public static int getAnchuraAjustadaParaAltura(Bitmap b, int altura) {
		return altura * b.getWidth() / b.getHeight();
	}

	public static int getAlturaAjustadaParaAnchura(Drawable d, int anchura) {
		return anchura * d.getIntrinsicHeight() / d.getIntrinsicWidth();
	}

	public static int getAlturaAjustadaParaAnchura(Bitmap b, int anchura) {
		return anchura * b.getHeight() / b.getWidth();
	}

	public static int getAnchuraPantalla(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
