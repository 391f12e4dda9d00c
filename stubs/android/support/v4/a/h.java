// Stand-in for the support library's Fragment (android.support.v4.a.h = android.support.v4.app.Fragment),
// written from this app's calls. The manager (m) and the host activity (i) drive the lifecycle methods.
package android.support.v4.a;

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

public class h {

	// Package-private only: subclasses in the app must not see any field of this class.
	i host;            // last host activity, kept after detach for late callbacks
	m manager;         // manager the fragment is attached to, null when detached
	m child;           // child manager, made on first k()
	View root;         // view made by a(LayoutInflater, ViewGroup, Bundle)
	ViewGroup parentView; // container while shown, null otherwise
	Bundle savedState; // restored state, handed to the next view creation
	SparseArray<Parcelable> viewState; // view state kept while on the back stack
	boolean created;   // a(Bundle) ran for the current attach
	boolean started;   // t() ran and e() has not yet
	boolean hasMenu;
	boolean menuVisible = true;

	public h() {
	}

	public final Context h() {
		return host;
	}

	public final i i() {
		return host;
	}

	public final Resources j() {
		return host.getResources();
	}

	public final m k() {
		if (child == null) {
			child = new m(null, this);
		}
		return child;
	}

	public final void m() {
		hasMenu = true;
	}

	public final String a(int resId) {
		return host.getString(resId);
	}

	public final void a(Intent intent) {
		host.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		host.startFromFragment(this, intent, requestCode);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void a(Bundle savedInstanceState) {
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void a(Menu menu, MenuInflater inflater) {
	}

	public boolean a(MenuItem item) {
		return false;
	}

	public void d(Bundle outState) {
	}

	public void e() {
	}

	public void g(Bundle savedInstanceState) {
	}

	public void t() {
	}

	public void u() {
	}
}
