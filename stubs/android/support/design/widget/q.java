// Stand-in for the design library's TabLayout (android.support.design.widget.q) with Tab q.e,
// OnTabSelectedListener q.b and TabLayoutOnPageChangeListener q.f, written from this app's calls.
// A row of tab holders showing each tab's custom view; a click selects the tab.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class q extends LinearLayout {

	private final ArrayList<e> tabs = new ArrayList<>();
	private final ArrayList<b> listeners = new ArrayList<>();
	private e selected;

	public q(Context context) {
		super(context);
	}

	public q(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public q(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public e a() {
		return new e();
	}

	public void a(final e tab) {
		tab.parent = this;
		tab.e = tabs.size();
		tabs.add(tab);
		tab.holder = new FrameLayout(getContext());
		tab.holder.setClickable(true);
		tab.holder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.a();
			}
		});
		tab.showView();
		addView(tab.holder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		if (selected == null) {
			tab.a();
		}
	}

	public e a(int index) {
		return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
	}

	public void a(b listener) {
		listeners.add(listener);
	}

	private void select(e tab) {
		if (tab == selected) {
			return;
		}
		selected = tab;
		for (b listener : new ArrayList<>(listeners)) {
			listener.a(tab);
		}
	}

	public static class e {

		public int e = -1;
		public View f;
		private q parent;
		private FrameLayout holder;

		public e a(View customView) {
			f = customView;
			showView();
			return this;
		}

		public void a() {
			if (parent != null) {
				parent.select(this);
			}
		}

		private void showView() {
			if (holder == null) {
				return;
			}
			holder.removeAllViews();
			if (f != null) {
				if (f.getParent() instanceof ViewGroup) {
					((ViewGroup) f.getParent()).removeView(f);
				}
				holder.addView(f);
			}
		}
	}

	public interface b {

		void a(e tab);
	}

	public static class f implements OnPageChangeListener {

		private final q tabLayout;

		public f(q tabLayout) {
			this.tabLayout = tabLayout;
		}

		@Override
		public void onPageSelected(int position) {
			e tab = tabLayout.a(position);
			if (tab != null) {
				tab.a();
			}
		}
	}
}
