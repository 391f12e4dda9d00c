// Stand-in for the support library's ActionBar (never named by this app: the type of
// getDelegate().getSupportActionBar()); hands on to the activity's framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}
}
