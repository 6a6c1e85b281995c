// Stand-in for the support library's AppCompatActivity (not served by any registry): a plain
// framework Activity whose support action bar hands on to the platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
