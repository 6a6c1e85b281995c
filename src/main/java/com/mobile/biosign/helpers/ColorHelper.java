package com.mobile.biosign.helpers;

import android.graphics.Color;

/**
 * Shades of the corporate colour.
 */
public class ColorHelper {

	/** The colour halfway towards white. */
	public static int getLighterColor(int color) {
		// Each channel moves halfway to 255, e.g. red 100 becomes 177. Alpha is dropped and the
		// result is opaque.
		return Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
	}
}
