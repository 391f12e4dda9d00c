/*
 * ViewPager that reports it can always scroll horizontally in both directions, whatever the
 * current page or adapter.
 */
package com.jalmenix.gkkdmedan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class fhvv extends ViewPager {

	public fhvv(Context context) {
		super(context);
	}

	public fhvv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean canScrollHorizontally(int direction) {
		return true;
	}

}
