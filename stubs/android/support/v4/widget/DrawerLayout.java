// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout), written
// from this app's calls: isDrawerOpen() tells whether a drawer is open, closeDrawers(boolean)
// closes it. Children with a horizontal
// layout_gravity are drawers: hidden while closed, shown over the content while open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	private boolean open;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showDrawers(false);
	}

	public boolean isDrawerOpen() {
		return open;
	}

	public void closeDrawers(boolean animate) {
		showDrawers(false);
	}

	public void openDrawer(int gravity) {
		// The gravity is ignored and every drawer opens, where the library's opens the one at that
		// edge.
		showDrawers(true);
	}

	private void showDrawers(boolean show) {
		open = show;
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
			if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
					&& (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) != 0) {
				child.setVisibility(show ? VISIBLE : GONE);
			}
		}
	}
}
