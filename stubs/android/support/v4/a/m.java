// Stand-in for the support library's FragmentManager (android.support.v4.a.m), written from this app's
// calls (only a() = beginTransaction is called). Transactions name no container: an activity-level
// manager puts fragment views into the view group that holds the activity's Toolbar, right after the
// Toolbar (and after fragment views it placed before), filling the rest. A child manager (h.k()) only
// serves the pager adapter q, whose pages go into the ViewPager.
package android.support.v4.a;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import java.util.ArrayList;

public class m {

	private static final String STATE_KEY = "android:support:fragments";

	private final i activity;   // host of an activity-level manager
	private final h parent;     // owner of a child manager
	private final ArrayList<h> added = new ArrayList<>();
	private final ArrayList<s> backStack = new ArrayList<>();
	private final ArrayList<s> pending = new ArrayList<>();

	m(i activity, h parent) {
		this.activity = activity;
		this.parent = parent;
	}

	public s a() {
		return new s(this);
	}

	private i host() {
		return parent != null ? parent.host : activity;
	}

	private boolean running() {
		i host = host();
		return host != null && host.hostResumed && (parent == null || parent.started);
	}

	// ---- transactions ----

	void commit(s transaction) {
		i host = host();
		if (host == null || host.isDestroyed()) {
			return;
		}
		if (container() == null) {
			pending.add(transaction);
			return;
		}
		run(transaction);
	}

	private void run(s transaction) {
		ViewGroup container = container();
		for (int n = 0; n < transaction.toAdd.size(); n++) {
			if (transaction.replacing.get(n)) {
				for (h old : new ArrayList<>(added)) {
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
			h fragment = transaction.toAdd.get(n);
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
		s transaction = backStack.remove(backStack.size() - 1);
		for (h fragment : transaction.added) {
			if (fragment.manager == this) {
				detach(fragment);
			}
			menuChanged(fragment);
		}
		ViewGroup container = container();
		if (container == null) {
			return true;
		}
		for (h fragment : transaction.removed) {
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
		for (h fragment : new ArrayList<>(added)) {
			if (fragment.parentView == null) {
				show(fragment, container);
			}
		}
		while (!pending.isEmpty()) {
			run(pending.remove(0));
		}
	}

	// ---- pager pages (child manager) ----

	void showPage(h fragment, ViewGroup pager) {
		attach(fragment);
		if (!added.contains(fragment)) {
			added.add(fragment);
		}
		fragment.menuVisible = false;
		show(fragment, pager);
	}

	void hidePage(h fragment, ViewGroup pager) {
		if (fragment.manager == this && fragment.parentView == pager) {
			hide(fragment);
		}
	}

	void setPrimary(h old, h fragment) {
		if (old != null && old != fragment) {
			old.menuVisible = false;
			menuChanged(old);
		}
		fragment.menuVisible = true;
		menuChanged(fragment);
	}

	// ---- fragment states ----

	private void attach(h fragment) {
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
			fragment.a(fragment.savedState);
		}
	}

	private void show(h fragment, ViewGroup container) {
		if (fragment.parentView != null) {
			hide(fragment);
		}
		Bundle state = fragment.savedState;
		fragment.savedState = null;
		View view = fragment.a(host().getLayoutInflater(), container, state);
		fragment.root = view;
		fragment.parentView = container;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			place(container, view);
		}
		fragment.g(state);
		if (view != null && fragment.viewState != null) {
			view.restoreHierarchyState(fragment.viewState);
		}
		fragment.viewState = null;
		if (running()) {
			fragment.started = true;
			fragment.t();
			if (fragment.child != null) {
				fragment.child.resumeAll();
			}
		}
	}

	private void hide(h fragment) {
		hide(fragment, true);
	}

	// A fragment replaced onto the back stack keeps what it loaded: its view and its child
	// fragments' views go (e()) without u(), and on pop the new views get the old ones' saved state
	// back, as the app's forms expect when a picker returns (cart/CartFragment2,
	// address/UserAddressFragment: no reload on return).
	private void hide(h fragment, boolean destroyView) {
		if (fragment.parentView == null) {
			return;
		}
		if (fragment.started) {
			fragment.started = false;
			fragment.e();
		}
		if (fragment.child != null) {
			fragment.child.hideAll(destroyView);
		}
		View view = fragment.root;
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
			fragment.u();
		}
	}

	// Destroys the view and forgets the fragment completely, so any manager may attach it again.
	private void detach(h fragment) {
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
		for (h fragment : new ArrayList<>(added)) {
			hide(fragment, destroyView);
		}
	}

	void resumeAll() {
		for (h fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null) {
				fragment.started = true;
				fragment.t();
				if (fragment.child != null) {
					fragment.child.resumeAll();
				}
			}
		}
	}

	void stopAll() {
		for (h fragment : new ArrayList<>(added)) {
			if (fragment.started) {
				fragment.started = false;
				fragment.e();
			}
			if (fragment.child != null) {
				fragment.child.stopAll();
			}
		}
	}

	void destroyAll() {
		for (h fragment : new ArrayList<>(added)) {
			detach(fragment);
		}
		for (s transaction : backStack) {
			for (h fragment : transaction.removed) {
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
		for (h fragment : added) {
			if (fragment.parentView != null) {
				Bundle state = new Bundle();
				fragment.d(state);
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
			h fragment;
			try {
				fragment = (h) Class.forName(entry.getString("class")).getDeclaredConstructor().newInstance();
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
		for (h fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null && fragment.menuVisible) {
				if (fragment.hasMenu) {
					fragment.a(menu, inflater);
				}
				if (fragment.child != null) {
					fragment.child.createMenu(menu, inflater);
				}
			}
		}
	}

	boolean selectItem(MenuItem item) {
		for (h fragment : new ArrayList<>(added)) {
			if (fragment.parentView != null && fragment.menuVisible) {
				if (fragment.hasMenu && fragment.a(item)) {
					return true;
				}
				if (fragment.child != null && fragment.child.selectItem(item)) {
					return true;
				}
			}
		}
		return false;
	}

	private void menuChanged(h fragment) {
		i host = host();
		if (fragment.hasMenu && host != null) {
			host.invalidateOptionsMenu();
		}
	}

	// ---- where fragment views go ----

	private ViewGroup container() {
		i host = host();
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
		for (h fragment : added) {
			if (fragment.root == view) {
				return true;
			}
		}
		return false;
	}
}
