/*
 * ImageView that forces a square shape by making its measured height equal to whatever width the
 * normal measure pass produced.
 */
package com.jalmenix.gkkdmedan.wdg.ri;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class sq extends ImageView {

    public sq(Context context) {
        super(context);
    }

    public sq(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public sq(Context context, AttributeSet attrs, int defAtr) {
        super(context, attrs, defAtr);
    }

    // keep the view square: height follows the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes width from the superclass measure. For example, 120x80 becomes 120x120. The height
        // spec is ignored, so the view can grow taller than its parent allows.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
