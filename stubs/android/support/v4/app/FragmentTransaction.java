// Stand-in for the support library's FragmentTransaction, written from this app's calls:
// add and replace without a container id, addToBackStack, setCustomAnimations (ignored) and commit.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

	final FragmentManager manager;
	final ArrayList<Fragment> toAdd = new ArrayList<>();
	final ArrayList<Boolean> replacing = new ArrayList<>();
	boolean toBackStack;
	// Filled when run, so a back press can reverse it.
	final ArrayList<Fragment> added = new ArrayList<>();
	final ArrayList<Fragment> removed = new ArrayList<>();

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(Fragment fragment) {
		toAdd.add(fragment);
		replacing.add(false);
		return this;
	}

	public FragmentTransaction replace(Fragment fragment) {
		toAdd.add(fragment);
		replacing.add(true);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		toBackStack = true;
		return this;
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		// Ignored here; the library's plays these animations.
		return this;
	}

	public int commit() {
		manager.commit(this);
		return 0;
	}
}
