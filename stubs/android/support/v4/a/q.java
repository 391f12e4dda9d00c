// Stand-in for the support library's FragmentPagerAdapter (android.support.v4.a.q), written from this
// app's calls: pages are fragments a(int) kept attached to the given (child) manager; a page's view
// lives in the ViewPager while the page exists, and only the current page has menu visibility.
package android.support.v4.a;

import android.support.v4.view.n;
import android.view.View;
import android.view.ViewGroup;

public abstract class q extends n {

	private final m pages;
	private h primary;

	public q(m fm) {
		pages = fm;
	}

	public abstract h a(int position);

	@Override
	public Object a(ViewGroup container, int position) {
		h fragment = a(position);
		pages.showPage(fragment, container);
		return fragment;
	}

	@Override
	public void a(ViewGroup container, Object object) {
		pages.hidePage((h) object, container);
	}

	@Override
	public boolean a(View view, Object object) {
		return view != null && ((h) object).root == view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		h fragment = (h) object;
		pages.setPrimary(primary, fragment);
		primary = fragment;
	}
}
