/*
 * ListView that measures itself tall enough for all of its rows, so it does not scroll internally
 * and can sit inside a scrolling parent.
 */
package com.jalmenix.gkkdmedan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollLV extends ListView{

	public NonScrollLV(Context context) {
		super(context);
	}

	public NonScrollLV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollLV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller's height spec is discarded. A very large AT_MOST bound lets the list report
		// the full height of every row. Shifting right by 2 keeps the size inside MeasureSpec's
		// size bits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writes the measured height back into the layout params so later layout passes keep the
		// full height.
		params.height = getMeasuredHeight();
	}
}
