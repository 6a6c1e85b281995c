// Stand-in for the support library's ActionBar: the four members the login screen calls, handed
// on to the platform action bar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayShowTitleEnabled(boolean show) { bar.setDisplayShowTitleEnabled(show); }

	public void setDisplayShowHomeEnabled(boolean show) { bar.setDisplayShowHomeEnabled(show); }

	public void setBackgroundDrawable(Drawable d) { bar.setBackgroundDrawable(d); }

	public void show() { bar.show(); }
}
