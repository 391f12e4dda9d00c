/*
 * TextView with a PTSans face that draws a stroke under each laid-out line of text. Colour and
 * thickness come from styleable attributes at construction and can be changed later through
 * setters, each of which redraws the view.
 */
package com.jalmenix.gkkdmedan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import com.jalmenix.gkkdmedan.AppResources;
import com.jalmenix.gkkdmedan.wdg.customfont.CustomFontTextView;

public class UnderlinedTextView extends CustomFontTextView {

    /**
     * Scratch rectangle reused by getLineBounds on every draw, so onDraw allocates nothing.
     */
    private Rect textBounds;
    private Paint linePaint;
    /**
     * Used as both the stroke width and the gap below the baseline, so it is kept in step with
     * linePaint.
     */
    private float lineWidth;

    public UnderlinedTextView(Context context) {
        // Passes null attrs; the superclass font code treats null as no textStyle.
        this(context, null, 0);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        // Two density-independent pixels in pixels. For example, density 3.0 gives 6px.
        float defaultLineWidth = 2 * resources.getDisplayMetrics().density;

        // read the underline color and width
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.UnderlinedTextView,
                defStyle, 0);

        // Without an underlineTint, the line is fully opaque red.
        int lineColor = attributes.getColor(AppResources.Styleable.UnderlinedTextView_underlineTint, 0xffff0000);
        lineWidth = attributes.getDimension(AppResources.Styleable.UnderlinedTextView_underlineStroke, defaultLineWidth);
        // The TypedArray must be recycled once its values have been read; they are copied into
        // locals first.
        attributes.recycle();

        this.textBounds = new Rect();

        // prepare the paint
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }

    public int getUnderLineColor() {
        return this.linePaint.getColor();
    }

    /**
     * Returns the stored field, not the paint's stroke width; both are set together.
     */
    public float getUnderlineWidth() {
        return lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int baseline;
        float left, right, width;

        // The line count and layout are read once; the loop draws one segment per line.
        int count = this.getLineCount();
        Layout textLayout = this.getLayout();

        for (int i = 0; i < count; i++) {

            // get the line's baseline
            baseline = this.getLineBounds(i, textBounds);

            int start = textLayout.getLineStart(i);
            // end is exclusive, so end - 1 is the last character on the line. For a line covering
            // indices 0 to 11, end is 12.
            int end = textLayout.getLineEnd(i);

            left = textLayout.getPrimaryHorizontal(start);
            // Width of the last character on the line (up to the line's right edge); it is added
            // to that character's position to reach the line's right edge.
            width = textLayout.getLineRight(i) - textLayout.getPrimaryHorizontal(end - 1);
            right = textLayout.getPrimaryHorizontal(end - 1) + width;

            // The stroke sits lineWidth pixels below the baseline. With lineWidth 6, a baseline at
            // 40 draws at y 46.
            canvas.drawLine(left, baseline + lineWidth, right, baseline + lineWidth, linePaint);

        }

        // Underlines are painted before the text, so any glyph descenders cover the line.
        super.onDraw(canvas);
    }

    public void setUnderLineColor(int color) {
        this.linePaint.setColor(color);
        // invalidate triggers a redraw with the new colour; no layout change is needed.
        invalidate();
    }

    /**
     * Sets the underline's thickness, which is also its offset below the baseline.
     */
    public void setUnderlineWidth(float width) {
        this.lineWidth = width;
        this.linePaint.setStrokeWidth(width);
        invalidate();
    }
}
