// Stand-in for the support library's Fragment, written from this app's calls. The FragmentManager and
// the host FragmentActivity drive the lifecycle methods.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	// Package-private only: subclasses in the app must not see any field of this class.
	FragmentActivity host;            // last host activity, kept after detach for late callbacks
	FragmentManager manager;         // manager the fragment is attached to, null when detached
	FragmentManager child;           // child manager, made on first getChildFragmentManager()
	View root;         // view made by onCreateView
	ViewGroup parentView; // container while shown, null otherwise
	Bundle savedState; // restored state, handed to the next view creation
	SparseArray<Parcelable> viewState; // view state kept while on the back stack
	boolean created;   // onCreate ran for the current attach
	boolean started;   // onStart() ran and onStop() has not yet
	boolean hasMenu;
	boolean menuVisible = true;

	public Fragment() {
	}

	/**
	 * Stays the last host after detach, where the library returns null once the fragment is
	 * detached.
	 */
	public final Context getContext() {
		return host;
	}

	public final FragmentActivity getActivity() {
		return host;
	}

	public final Resources getResources() {
		return host.getResources();
	}

	public final FragmentManager getChildFragmentManager() {
		if (child == null) {
			child = new FragmentManager(null, this);
		}
		return child;
	}

	public final void setHasOptionsMenu(boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	public final String getString(int resId) {
		return host.getString(resId);
	}

	public final void startActivity(Intent intent) {
		host.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		host.startFromFragment(this, intent, requestCode);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onStop() {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onDestroyView() {
	}
}
