// Stand-in for the support library's FragmentActivity (the type of Fragment.getActivity(),
// never named by this app; written from its calls). Hosts the activity-level fragment manager
// (getSupportFragmentManager()) and drives
// the fragments from the activity lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;

public class FragmentActivity extends Activity {

	private final FragmentManager manager = new FragmentManager(this, null);
	private final HashMap<Integer, Fragment> resultFragments = new HashMap<>();
	private int nextResultKey = 1;
	boolean hostResumed;

	public FragmentManager getSupportFragmentManager() {
		return manager;
	}

	// Request codes of fragments carry a key in the high 16 bits, so the result finds its fragment.
	void startFromFragment(Fragment fragment, Intent intent, int requestCode) {
		int key = nextResultKey++;
		resultFragments.put(key, fragment);
		// Higher bits of requestCode are dropped here; the library throws
		// IllegalArgumentException.
		startActivityForResult(intent, (key << 16) | (requestCode & 0xffff));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			manager.restore(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		manager.runPending();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hostResumed = true;
		manager.resumeAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hostResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.stopAll();
	}

	@Override
	protected void onDestroy() {
		manager.destroyAll();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		manager.save(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int key = requestCode >>> 16;
		if (key == 0) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Fragment fragment = resultFragments.remove(key);
		if (fragment != null) {
			fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (!manager.popBackStack()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		manager.createMenu(menu, getMenuInflater());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return manager.selectItem(item) || super.onOptionsItemSelected(item);
	}
}
