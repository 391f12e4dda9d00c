/*
 * TextInputEditText from the design support library with the same PTSans face selection and the
 * same single-hop skipping of disabled views when focus moves.
 */
package com.jalmenix.gkkdmedan.wdg.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.View;

public class CustomFontTextInputEditText extends TextInputEditText {

	public CustomFontTextInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context, attrs);

	}

	public CustomFontTextInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context, attrs);
	}

	private void applyFont(Context context, AttributeSet attrs){
		Typeface tf;

		// An absent textStyle gives NORMAL. BOLD, ITALIC and BOLD_ITALIC each map to their own
		// asset, and everything else maps to Regular.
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

		// The font lookup can return null when the asset cannot be created, so tf is not
		// guaranteed non-null.
		setTypeface(tf);

	}

	// skip over disabled views when moving focus
	@Override
	public View focusSearch(int direction) {
		View result = super.focusSearch(direction);
		if (result != null && !result.isEnabled()) {
			// The search goes on from the disabled view in the same direction, but only once. A
			// second disabled view in a row is still returned.
			result = result.focusSearch(direction);
		}
		return result;
	}
}
