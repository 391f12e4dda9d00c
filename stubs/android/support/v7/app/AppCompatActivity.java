// Stand-in for the support library's AppCompatActivity, written from this app's calls:
// setSupportActionBar(Toolbar) makes the Toolbar the framework action bar (the app's themes have no
// window action bar), getDelegate() gives the delegate whose getSupportActionBar() is the action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

	private final AppCompatDelegate delegate = new AppCompatDelegate();

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
		delegate.actionBar = new ActionBar(this);
	}

	public AppCompatDelegate getDelegate() {
		return delegate;
	}
}
