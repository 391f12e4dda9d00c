/*
 * TabLayout subclass whose only addition is a public field holding the Context it was built with.
 * Each constructor forwards to TabLayout, then stores that context.
 */
package com.jalmenix.gkkdmedan.wdg.tl;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class avtl extends TabLayout{

	/**
	 * Public and mutable. It holds the same context that each constructor passed to the
	 * superclass.
	 */
	public Context context;

	public avtl(Context context) {
		super(context);
		this.context = context;
	}

	public avtl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public avtl(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet, defaultStyle);
		this.context = context;
	}
}
