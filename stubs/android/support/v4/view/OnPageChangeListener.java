// Stand-in for the support library's ViewPager.OnPageChangeListener (never named by this app; the type
// of ViewPager.addOnPageChangeListener, implemented by TabLayout.TabLayoutOnPageChangeListener).
package android.support.v4.view;

public interface OnPageChangeListener {

	void onPageSelected(int position);
}
