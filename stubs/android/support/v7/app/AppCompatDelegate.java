// Stand-in for the support library's AppCompatDelegate (never named by this app: the type of
// android.support.v7.app.e.f(), used only as f().a() = the action bar, set by e.a(Toolbar)).
package android.support.v7.app;

public class AppCompatDelegate {

	ActionBar actionBar;

	AppCompatDelegate() {
	}

	public ActionBar a() {
		return actionBar;
	}
}
