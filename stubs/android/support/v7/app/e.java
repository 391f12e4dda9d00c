// Stand-in for the support library's AppCompatActivity (android.support.v7.app.e), written from this
// app's calls: a(Toolbar) makes the Toolbar the framework action bar (the app's themes have no window
// action bar), f() gives the delegate whose a() is the action bar.
package android.support.v7.app;

import android.support.v4.a.i;
import android.support.v7.widget.Toolbar;

public class e extends i {

	private final AppCompatDelegate delegate = new AppCompatDelegate();

	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
		delegate.actionBar = new ActionBar(this);
	}

	public AppCompatDelegate f() {
		return delegate;
	}
}
