// Stand-in for the commercial Radaee PDF SDK (no registry serves it): the library's set-up calls, with nothing to set up.
package com.radaee.pdf;

import android.app.Activity;

public class Global {

	public static boolean Init(Activity activity) {
		return true;
	}

	public static void RemoveTmp() {
	}
}
