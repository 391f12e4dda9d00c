// Stand-in for the support library's PagerAdapter (android.support.v4.view.n), written from this app's
// overrides: a(ViewGroup,int) instantiateItem, a(ViewGroup,Object) destroyItem, a(View,Object)
// isViewFromObject, b() getCount, c() page width (a fraction of the pager's width).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class n {

	public Object a(ViewGroup container, int position) {
		return null;
	}

	public void a(ViewGroup container, Object object) {
	}

	public boolean a(View view, Object object) {
		return false;
	}

	public abstract int b();

	public float c() {
		return 1f;
	}

	// Told by ViewPager which page is current (the fragment pager adapter gives it the menu).
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}
}
