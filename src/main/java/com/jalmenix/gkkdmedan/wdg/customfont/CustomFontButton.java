/*
 * Button that sets one of four PTSans faces, fetched through TypefaceCache, from the XML textStyle
 * attribute, and that dims itself and stops taking clicks when disabled.
 */
package com.jalmenix.gkkdmedan.wdg.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomFontButton extends Button {

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);
	}

	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	private void applyFont(Context context, AttributeSet attrs){
		Typeface tf;

		// Reads textStyle as an int from the android namespace. A missing attribute gives NORMAL,
		// and any value other than the three styled ones also falls through to Regular.
		switch (attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)){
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

		// tf is null if the asset could not be loaded, because TypefaceCache returns null on
		// failure.
		setTypeface(tf);

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Clickability and alpha follow the enabled flag before the superclass is told: enabled
		// gives full opacity (1), disabled gives 0.8.
		setClickable(enabled);
		if(enabled){
			setAlpha(1);
		} else {
			setAlpha(0.8f);
		}
		super.setEnabled(enabled);
	}
}
