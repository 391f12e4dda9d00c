/*
 * TextView that picks one of four PTSans faces from the XML textStyle through TypefaceCache.
 * Unlike its siblings, it tolerates a null AttributeSet, so subclasses can build it in code.
 */
package com.jalmenix.gkkdmedan.wdg.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	/**
	 * attrs may be null, as UnderlinedTextView's one-argument constructor passes; it then reads as
	 * no textStyle.
	 */
	private void applyFont(Context context, AttributeSet attrs){
		Typeface tf;

		// textStyle is a flag value: BOLD|ITALIC equals BOLD_ITALIC, so that combination gets its
		// own asset and not the bold one.
		switch (attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)){
			case Typeface.BOLD :
				tf = TypefaceCache.getTypeface("PTSans-Bold.ttf", context);
				break;

			case Typeface.ITALIC :
				tf = TypefaceCache.getTypeface("PTSans-Italic.ttf", context);
				break;

			case Typeface.BOLD_ITALIC :
				tf = TypefaceCache.getTypeface("PTSans-BoldItalic.ttf", context);
				break;

			case Typeface.NORMAL :
			default:
				tf = TypefaceCache.getTypeface("PTSans-Regular.ttf", context);
		}

		// Runs after the superclass constructor has applied XML attributes, so this face replaces
		// any typeface set through XML.
		setTypeface(tf);

	}
}
