// Stand-in for the support library's FragmentTransaction (android.support.v4.a.s), written from this
// app's calls: add a(h) / replace b(h) without a container id, addToBackStack a(String), custom
// animations a(int,int,int,int) (ignored), commit b().
package android.support.v4.a;

import java.util.ArrayList;

public class s {

	final m manager;
	final ArrayList<h> toAdd = new ArrayList<>();
	final ArrayList<Boolean> replacing = new ArrayList<>();
	boolean toBackStack;
	// Filled when run, so a back press can reverse it.
	final ArrayList<h> added = new ArrayList<>();
	final ArrayList<h> removed = new ArrayList<>();

	s(m manager) {
		this.manager = manager;
	}

	public s a(h fragment) {
		toAdd.add(fragment);
		replacing.add(false);
		return this;
	}

	public s b(h fragment) {
		toAdd.add(fragment);
		replacing.add(true);
		return this;
	}

	public s a(String name) {
		toBackStack = true;
		return this;
	}

	public s a(int enter, int exit, int popEnter, int popExit) {
		return this;
	}

	public int b() {
		manager.commit(this);
		return 0;
	}
}
