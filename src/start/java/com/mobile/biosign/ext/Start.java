/*
 * Runs the app once in Robolectric for a visual check. It starts a StandInServer, points
 * Global.URL_GET_CONFIG at it, launches Activity_Main with the package's launch intent, draws the
 * window into a PNG and prints every visible non-empty text.
 */
package com.mobile.biosign.ext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the stand-in server and the app in Robolectric: the manifest's launcher activity opens,
 * its screen is saved to target/start.png and its visible text is printed.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(0);
		// Set before the activity is built, so any code that reads URL_GET_CONFIG during setup
		// already gets the server's URL.
		Global.URL_GET_CONFIG = server.getBaseUrl();
		System.out.println("Stand-in server: " + server.getBaseUrl());

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mobile.biosign.ext");
		Activity activity = Robolectric.buildActivity(Activity_Main.class, launcher).setup().visible().get();
		View pantalla = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws for a zero width or height, so this relies on visible()
		// having laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		imprimirTexto(pantalla);
		server.stop();
	}

	private static void imprimirTexto(View v) {
		// A hidden view hides its whole subtree, so the recursion stops there. Views are visited
		// depth-first in child order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimirTexto(((ViewGroup) v).getChildAt(i));
	}
}
