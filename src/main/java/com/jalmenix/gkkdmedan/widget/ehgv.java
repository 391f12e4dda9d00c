/*
 * GridView that can be switched to measure its full content height, so it stops scrolling and can
 * be nested inside a scrolling parent. Until expanded, it measures like a plain GridView.
 */
package com.jalmenix.gkkdmedan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ehgv extends GridView {

    /**
     * False by default. setExpanded does not request a layout, so a change applies at the next
     * measure pass.
     */
    boolean expanded = false;

    public ehgv(Context context) {
        super(context);
    }

    public ehgv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ehgv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Replaces the parent's height constraint with a large AT_MOST bound, so every row is
            // measured at full height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            // Stores the full height in the layout params so it holds for later layouts.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }
}
