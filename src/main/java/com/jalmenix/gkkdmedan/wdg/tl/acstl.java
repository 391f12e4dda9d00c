/*
 * TabLayout subclass that adds nothing. Each of its three constructors passes its arguments
 * straight to TabLayout, so it behaves exactly as TabLayout does.
 */
package com.jalmenix.gkkdmedan.wdg.tl;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class acstl extends TabLayout{

	public acstl(Context context) {
		super(context);
	}

	public acstl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public acstl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
