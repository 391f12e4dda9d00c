// Stand-in for the support library's AppCompatDelegate (never named by this app: the type of
// AppCompatActivity.getDelegate(), used only for the action bar set by setSupportActionBar(Toolbar)).
package android.support.v7.app;

public class AppCompatDelegate {

	ActionBar actionBar;

	AppCompatDelegate() {
	}

	public ActionBar getSupportActionBar() {
		return actionBar;
	}
}
