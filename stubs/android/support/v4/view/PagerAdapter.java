// Stand-in for the support library's PagerAdapter, written from this app's overrides:
// instantiateItem, destroyItem (without a position), isViewFromObject, getCount and getPageWidth
// (without a position; a fraction of the pager's width).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

	/**
	 * Null here, where the library's throws UnsupportedOperationException unless overridden.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		return null;
	}

	public void destroyItem(ViewGroup container, Object object) {
	}

	public boolean isViewFromObject(View view, Object object) {
		return false;
	}

	public abstract int getCount();

	public float getPageWidth() {
		return 1f;
	}

	// Told by ViewPager which page is current (the fragment pager adapter gives it the menu).
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}
}
