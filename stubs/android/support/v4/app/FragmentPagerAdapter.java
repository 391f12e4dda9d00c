// Stand-in for the support library's FragmentPagerAdapter, written from this app's calls:
// pages are fragments getItem(int) kept attached to the given (child) manager; a page's view
// lives in the ViewPager while the page exists, and only the current page has menu visibility.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager pages;
	private Fragment primary;

	public FragmentPagerAdapter(FragmentManager fm) {
		pages = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Calls getItem every time; the library's reuses a fragment it already added.
		Fragment fragment = getItem(position);
		pages.showPage(fragment, container);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, Object object) {
		pages.hidePage((Fragment) object, container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view != null && ((Fragment) object).root == view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		pages.setPrimary(primary, fragment);
		primary = fragment;
	}
}
