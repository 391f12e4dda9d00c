// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager), written from this
// app's calls: the adapter adds its pages to this view itself; all pages are made and those on screen
// are shown, each getPageWidth() (the adapter's) times the pager's width, from the current one on.
// A horizontal drag turns to the next or previous page (the page margin is ignored).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Unlike the support library's ViewPager, which only instantiates pages within its offscreen limit
 * and slides them under the finger, this stub instantiates every page in setAdapter and switches
 * pages by visibility and layout alone.
 */
public class ViewPager extends FrameLayout {

	private PagerAdapter adapter;
	private int current;
	private final ArrayList<Object> pages = new ArrayList<>();
	private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
	private float downX;
	private float downY;
	private boolean dragging;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			for (Object page : pages) {
				this.adapter.destroyItem(this, page);
			}
		}
		pages.clear();
		this.adapter = adapter;
		current = 0;
		if (adapter == null) {
			return;
		}
		for (int position = 0; position < adapter.getCount(); position++) {
			pages.add(adapter.instantiateItem(this, position));
		}
		showCurrent();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	/**
	 * smoothScroll is ignored in this stub, while the real ViewPager animates the change when it
	 * is true.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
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

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * This stub ignores the margin, while the real ViewPager leaves that many pixels between
	 * pages.
	 */
	public void setPageMargin(int marginPixels) {
	}

	// ---- dragging: once past the touch slop sideways the gesture is the pager's, lifting turns the page ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return drag(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drag(event);
		return !pages.isEmpty();
	}

	private boolean drag(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				if (!dragging && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& dx > Math.abs(event.getY() - downY)) {
					dragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					setCurrentItem(current + (event.getX() < downX ? 1 : -1), true);
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	// ---- pages narrower than the pager sit side by side ----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (adapter == null || adapter.getPageWidth() >= 1f) {
			return;
		}
		int width = (int) (adapter.getPageWidth() * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int n = 0; n < getChildCount(); n++) {
			if (getChildAt(n).getVisibility() != GONE) {
				getChildAt(n).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null || adapter.getPageWidth() >= 1f) {
			return;
		}
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			if (child.getVisibility() != GONE) {
				int x = getPaddingLeft() + (positionOf(child) - current) * child.getMeasuredWidth();
				child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			}
		}
	}

	private int positionOf(View child) {
		for (int position = 0; position < pages.size(); position++) {
			if (adapter.isViewFromObject(child, pages.get(position))) {
				return position;
			}
		}
		return -1;
	}

	private void showCurrent() {
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			int position = positionOf(child);
			if (position >= 0) {
				float offset = (position - current) * adapter.getPageWidth();
				child.setVisibility(offset >= 0 && offset < 1 ? VISIBLE : GONE);
			}
		}
		if (!pages.isEmpty()) {
			adapter.setPrimaryItem(this, current, pages.get(current));
		}
		requestLayout();
	}

	/** OnPageChangeListener, implemented by TabLayout.TabLayoutOnPageChangeListener. */
	public interface OnPageChangeListener {

		void onPageSelected(int position);
	}
}
