// Stand-in for the support library's FragmentManager, written from this app's calls (only
// beginTransaction() is called). Transactions name no container: an activity-level
// manager puts fragment views into the view group that holds the activity's Toolbar, right after the
// Toolbar (and after fragment views it placed before), filling the rest. A child manager (getChildFragmentManager())
// only serves the FragmentPagerAdapter, whose pages go into the ViewPager.
package android.support.v4.app;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import java.util.ArrayList;

public class FragmentManager {

	private static final String STATE_KEY = "android:support:fragments";

	private final FragmentActivity activity;   // host of an activity-level manager
	private final Fragment parent;     // owner of a child manager
	private final ArrayList<Fragment> added = new ArrayList<>();
	private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
	private final ArrayList<FragmentTransaction> pending = new ArrayList<>();

	FragmentManager(FragmentActivity activity, Fragment parent) {
		this.activity = activity;
		this.parent = parent;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	private FragmentActivity host() {
		return parent != null ? parent.host : activity;
	}

	private boolean running() {
		FragmentActivity host = host();
		// Fragments start here only once the host is resumed; the library starts them with the
		// host's onStart and resumes them with its onResume, which this stub never calls.
		return host != null && host.hostResumed && (parent == null || parent.started);
	}

	// ---- transactions ----

	void commit(FragmentTransaction transaction) {
		FragmentActivity host = host();
		// A commit on a destroyed or missing host is dropped silently here; the library throws
		// IllegalStateException unless the commit allows state loss.
		if (host == null || host.isDestroyed()) {
			return;
		}
		if (container() == null) {
			pending.add(transaction);
			return;
		}
		// With a container, the transaction runs at once; the library's commit only schedules it
		// for the main thread.
		run(transaction);
	}

	private void run(FragmentTransaction transaction) {
		ViewGroup container = container();
		for (int n = 0; n < transaction.toAdd.size(); n++) {
			// Having no containers, a replace here removes every added fragment, where the library
			// removes only those in the named container.
			if (transaction.replacing.get(n)) {
				for (Fragment old : new ArrayList<>(added)) {
					if (transaction.toBackStack) {
						hide(old, false);
						added.remove(old);
					} else {
						detach(old);
					}
					transaction.removed.add(old);
					menuChanged(old);
				}
			}
			Fragment fragment = transaction.toAdd.get(n);
			if (added.contains(fragment)) {
				continue;
			}
			attach(fragment);
			added.add(fragment);
			show(fragment, container);
			transaction.added.add(fragment);
			menuChanged(fragment);
		}
		if (transaction.toBackStack) {
			backStack.add(transaction);
		}
	}

	boolean popBackStack() {
		if (backStack.isEmpty()) {
			return false;
		}
		FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
		for (Fragment fragment : transaction.added) {
			if (fragment.manager == this) {
				detach(fragment);
			}
			menuChanged(fragment);
		}
		ViewGroup container = container();
		if (container == null) {
			return true;
		}
		for (Fragment fragment : transaction.removed) {
			if (fragment.manager != this || added.contains(fragment)) {
				continue;
			}
			added.add(fragment);
			show(fragment, container);
			menuChanged(fragment);
		}
		return true;
	}

	// Activity start: views of restored fragments, then transactions committed before the content view.
	void runPending() {
		ViewGroup container = container();
		if (container == null) {
			return;
		}
		for (Fragment fragment : new ArrayList<>(added)) {
			if (fragment.parentView == null) {
				show(fragment, container);
			}
		}
		while (!pending.isEmpty()) {
			run(pending.remove(0));
		}
	}

	// ---- pager pages (child manager) ----

	void showPage(Fragment fragment, ViewGroup pager) {
		attach(fragment);
		if (!added.contains(fragment)) {
			added.add(fragment);
		}
		fragment.menuVisible = false;
		show(fragment, pager);
	}

	void hidePage(Fragment fragment, ViewGroup pager) {
		if (fragment.manager == this && fragment.parentView == pager) {
			hide(fragment);
		}
	}

	void setPrimary(Fragment old, Fragment fragment) {
		if (old != null && old != fragment) {
			old.menuVisible = false;
			menuChanged(old);
		}
		fragment.menuVisible = true;
		menuChanged(fragment);
	}

	// ---- fragment states ----

	private void attach(Fragment fragment) {
		if (fragment.manager != null && fragment.manager != this) {
			fragment.manager.detach(fragment);
		}
		if (fragment.manager != this) {
			fragment.manager = this;
			fragment.host = host();
			fragment.created = false;
		}
		if (!fragment.created) {
			fragment.created = true;
			fragment.onCreate(fragment.savedState);
		}
	}

	private void show(Fragment fragment, ViewGroup container) {
		if (fragment.parentView != null) {
			hide(fragment);
		}
		Bundle state = fragment.savedState;
		fragment.savedState = null;
		View view = fragment.onCreateView(host().getLayoutInflater(), container, state);
		fragment.root = view;
		fragment.parentView = container;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			place(container, view);
		}
		fragment.onActivityCreated(state);
		if (view != null && fragment.viewState != null) {
			view.restoreHierarchyState(fragment.viewState);
		}
		fragment.viewState = null;
		if (running()) {
			fragment.started = true;
			fragment.onStart();
			if (fragment.child != null) {
				fragment.child.resumeAll();
			}
		}
	}

	private void hide(Fragment fragment) {
		hide(fragment, true);
	}

	// A fragment replaced onto the back stack keeps what it loaded: its view and its child
	// fragments' views go (onStop()) without onDestroyView(), and on pop the new views get the old ones' saved state
	// back, as the app's forms expect when a picker returns (cart/CartFragment2,
	// address/UserAddressFragment: no reload on return).
	private void hide(Fragment fragment, boolean destroyView) {
		if (fragment.parentView == null) {
			return;
		}
		if (fragment.started) {
			fragment.started = false;
			fragment.onStop();
		}
		if (fragment.child != null) {
			fragment.child.hideAll(destroyView);
		}
		View view = fragment.root;
		// Unlike this path, the library calls onDestroyView for a fragment replaced onto the back
		// stack and builds its view again on pop.
		if (!destroyView && view != null) {
			fragment.viewState = new SparseArray<>();
			view.saveHierarchyState(fragment.viewState);
		}
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		fragment.root = null;
		fragment.parentView = null;
		if (destroyView) {
			fragment.onDestroyView();
		}
	}

	// Destroys the view and forgets the fragment completely, so any manager may attach it again.
	private void detach(Fragment fragment) {
		// Removal ends at onStop and onDestroyView; the library would go on to onDestroy and
		// onDetach, which this stub's Fragment lacks.
		hide(fragment);
		if (fragment.child != null) {
			fragment.child.destroyAll();
			fragment.child = null;
		}
		added.remove(fragment);
		fragment.viewState = null;
		fragment.manager = null;
		fragment.created = false;
		fragment.menuVisible = true;
	}

	private void hideAll(boolean destroyView) {
		for (Fragment fragment : new ArrayList<>(added)) {
			hide(fragment, destroyView);
		}
	}

	void resumeAll() {
		for (Fragment fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null) {
				fragment.started = true;
				fragment.onStart();
				if (fragment.child != null) {
					fragment.child.resumeAll();
				}
			}
		}
	}

	void stopAll() {
		for (Fragment fragment : new ArrayList<>(added)) {
			if (fragment.started) {
				fragment.started = false;
				fragment.onStop();
			}
			if (fragment.child != null) {
				fragment.child.stopAll();
			}
		}
	}

	void destroyAll() {
		for (Fragment fragment : new ArrayList<>(added)) {
			detach(fragment);
		}
		for (FragmentTransaction transaction : backStack) {
			for (Fragment fragment : transaction.removed) {
				if (fragment.manager == this) {
					detach(fragment);
				}
			}
		}
		backStack.clear();
		pending.clear();
	}

	// ---- saved state (activity level only) ----

	void save(Bundle outState) {
		ArrayList<Bundle> list = new ArrayList<>();
		// Only fragments with a view are saved, and the back stack is not; the library keeps
		// back-stack entries across recreation.
		for (Fragment fragment : added) {
			if (fragment.parentView != null) {
				Bundle state = new Bundle();
				fragment.onSaveInstanceState(state);
				Bundle entry = new Bundle();
				entry.putString("class", fragment.getClass().getName());
				entry.putBundle("state", state);
				list.add(entry);
			}
		}
		outState.putParcelableArrayList(STATE_KEY, list);
	}

	void restore(Bundle savedInstanceState) {
		ArrayList<Bundle> list = savedInstanceState.getParcelableArrayList(STATE_KEY);
		if (list == null) {
			return;
		}
		for (Bundle entry : list) {
			Fragment fragment;
			try {
				fragment = (Fragment) Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			fragment.savedState = entry.getBundle("state");
			attach(fragment);
			added.add(fragment);
		}
	}

	// ---- options menu: shown fragments with a menu, pager pages only when current ----

	void createMenu(Menu menu, MenuInflater inflater) {
		for (Fragment fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null && fragment.menuVisible) {
				if (fragment.hasMenu) {
					fragment.onCreateOptionsMenu(menu, inflater);
				}
				if (fragment.child != null) {
					fragment.child.createMenu(menu, inflater);
				}
			}
		}
	}

	boolean selectItem(MenuItem item) {
		for (Fragment fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null && fragment.menuVisible) {
				if (fragment.hasMenu && fragment.onOptionsItemSelected(item)) {
					return true;
				}
				if (fragment.child != null && fragment.child.selectItem(item)) {
					return true;
				}
			}
		}
		return false;
	}

	private void menuChanged(Fragment fragment) {
		FragmentActivity host = host();
		if (fragment.hasMenu && host != null) {
			host.invalidateOptionsMenu();
		}
	}

	// ---- where fragment views go ----

	private ViewGroup container() {
		FragmentActivity host = host();
		if (host == null || host.getWindow() == null || host.getWindow().peekDecorView() == null) {
			return null;
		}
		ViewGroup content = host.findViewById(android.R.id.content);
		if (content == null || content.getChildCount() == 0) {
			return null;
		}
		View toolbar = findToolbar(content);
		if (toolbar != null && toolbar.getParent() instanceof ViewGroup) {
			return (ViewGroup) toolbar.getParent();
		}
		View root = content.getChildAt(0);
		return root instanceof ViewGroup ? (ViewGroup) root : content;
	}

	private static View findToolbar(View view) {
		if (view instanceof Toolbar) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int n = 0; n < group.getChildCount(); n++) {
				View found = findToolbar(group.getChildAt(n));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void place(ViewGroup container, View view) {
		if (parent != null) {
			container.addView(view);
			return;
		}
		// After the Toolbar and after the fragment views already placed here.
		int index = container.getChildCount();
		int after = -1;
		for (int n = 0; n < container.getChildCount(); n++) {
			View child = container.getChildAt(n);
			if (child instanceof Toolbar || isFragmentView(child)) {
				after = n;
			}
		}
		if (after >= 0) {
			index = after + 1;
		}
		ViewGroup.LayoutParams params;
		if (container instanceof LinearLayout) {
			params = ((LinearLayout) container).getOrientation() == LinearLayout.VERTICAL
					? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
					: new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		} else {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		container.addView(view, index, params);
	}

	private boolean isFragmentView(View view) {
		for (Fragment fragment : added) {
			if (fragment.root == view) {
				return true;
			}
		}
		return false;
	}
}
