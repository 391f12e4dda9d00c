/*
 * Plain TabLayout subclass. Its three constructors only forward their arguments to TabLayout, so
 * layout, tabs and styling all come from the superclass unchanged.
 */
package com.jalmenix.gkkdmedan.wdg.tl;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class actl extends TabLayout {

	public actl(Context context) {
		super(context);
	}

	public actl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public actl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
