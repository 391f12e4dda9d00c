// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager), written from this
// app's calls: the adapter adds its pages to this view itself; all pages are made and only the current
// one is shown (no swiping; the page margin is ignored).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

	private n adapter;
	private int current;
	private final ArrayList<Object> pages = new ArrayList<>();
	private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(n adapter) {
		if (this.adapter != null) {
			for (Object page : pages) {
				this.adapter.a(this, page);
			}
		}
		pages.clear();
		this.adapter = adapter;
		current = 0;
		if (adapter == null) {
			return;
		}
		for (int position = 0; position < adapter.b(); position++) {
			pages.add(adapter.a(this, position));
		}
		showCurrent();
	}

	public int getCurrentItem() {
		return current;
	}

	public void a(int item, boolean smoothScroll) {
		if (adapter == null || pages.isEmpty()) {
			return;
		}
		int position = Math.max(0, Math.min(item, pages.size() - 1));
		if (position == current) {
			return;
		}
		current = position;
		showCurrent();
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
			listener.onPageSelected(position);
		}
	}

	public void a(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void setPageMargin(int marginPixels) {
	}

	private void showCurrent() {
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			for (int position = 0; position < pages.size(); position++) {
				if (adapter.a(child, pages.get(position))) {
					child.setVisibility(position == current ? VISIBLE : GONE);
				}
			}
		}
		if (!pages.isEmpty()) {
			adapter.setPrimaryItem(this, current, pages.get(current));
		}
	}
}
