/*
 * EditText that picks a PTSans face from the XML textStyle the same way the other custom-font
 * widgets do, and that moves focus past a disabled neighbour.
 */
package com.jalmenix.gkkdmedan.wdg.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class CustomFontEditText extends EditText {

	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);
	}

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	private void applyFont(Context context, AttributeSet attrs){
		Typeface tf;

		// An absent textStyle reads as NORMAL, and values outside the three styled cases use the
		// Regular face. tf may be null if the asset fails to load.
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

		setTypeface(tf);

	}

	// skip over disabled views when moving focus
	@Override
	public View focusSearch(int direction) {
		// The result may be null when nothing lies in that direction. It is then returned as is.
		View result = super.focusSearch(direction);
		if (result != null && !result.isEnabled()) {
			// Only one hop is made: the search restarts from the disabled view. If the next view
			// is also disabled, that view is returned.
			result = result.focusSearch(direction);
		}
		return result;
	}
}
