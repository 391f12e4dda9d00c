// Stand-in for the design library's TabLayout with its Tab, OnTabSelectedListener and
// TabLayoutOnPageChangeListener, written from this app's calls.
// A row of tab holders showing each tab's custom view; a click selects the tab.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {

	private final ArrayList<Tab> tabs = new ArrayList<>();
	private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
	private Tab selected;

	public TabLayout(Context context) {
		super(context);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Tab newTab() {
		return new Tab();
	}

	public void addTab(final Tab tab) {
		tab.parent = this;
		tab.position = tabs.size();
		tabs.add(tab);
		tab.holder = new FrameLayout(getContext());
		tab.holder.setClickable(true);
		tab.holder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.select();
			}
		});
		tab.showView();
		addView(tab.holder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		if (selected == null) {
			tab.select();
		}
	}

	public Tab getTabAt(int index) {
		return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
	}

	public void addOnTabSelectedListener(OnTabSelectedListener listener) {
		listeners.add(listener);
	}

	private void select(Tab tab) {
		// Selecting the current tab again does nothing here, and a change calls only
		// onTabSelected; the library's listener also gets onTabReselected, and onTabUnselected for
		// the tab left behind.
		if (tab == selected) {
			return;
		}
		selected = tab;
		for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
			listener.onTabSelected(tab);
		}
	}

	public static class Tab {

		/**
		 * position is a public field in this stub; the library hides it behind getPosition().
		 */
		public int position = -1;
		public View customView;
		private TabLayout parent;
		private FrameLayout holder;

		public Tab setCustomView(View customView) {
			this.customView = customView;
			showView();
			return this;
		}

		public void select() {
			if (parent != null) {
				parent.select(this);
			}
		}

		private void showView() {
			if (holder == null) {
				return;
			}
			holder.removeAllViews();
			if (customView != null) {
				if (customView.getParent() instanceof ViewGroup) {
					((ViewGroup) customView.getParent()).removeView(customView);
				}
				holder.addView(customView);
			}
		}
	}

	public interface OnTabSelectedListener {

		void onTabSelected(Tab tab);
	}

	public static class TabLayoutOnPageChangeListener implements OnPageChangeListener {

		private final TabLayout tabLayout;

		public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
			this.tabLayout = tabLayout;
		}

		@Override
		public void onPageSelected(int position) {
			Tab tab = tabLayout.getTabAt(position);
			if (tab != null) {
				tab.select();
			}
		}
	}
}
