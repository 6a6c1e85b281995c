package com.mobile.biosign.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

	@Test
	public void launcherOpensLoginScreenWithItsFieldsAndLanguageMenu() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage("com.mobile.biosign.ext");
		assertNotNull(launcher);
		assertEquals(Activity_Main.class.getName(), launcher.getComponent().getClassName());

		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class, launcher).setup();
		Activity_Main activity = controller.get();
		assertNotNull((EditText) activity.findViewById(R.id.et_email));
		assertNotNull((EditText) activity.findViewById(R.id.et_cod_corto));
		assertNotNull((EditText) activity.findViewById(R.id.et_pin));
		assertEquals(activity.getString(R.string.boton_entrar), ((Button) activity.findViewById(R.id.boton_entrada)).getText().toString());

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.esp));
		assertNotNull(menu.findItem(R.id.eng));
		assertNotNull(menu.findItem(R.id.pt));
	}
}
