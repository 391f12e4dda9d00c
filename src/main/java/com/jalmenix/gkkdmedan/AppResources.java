package com.jalmenix.gkkdmedan;

/**
 * Attribute arrays of the app's own custom views, beside the generated R.
 */
public final class AppResources {

    public static final class Styleable {
        /** Read by widget.UnderlinedTextView: index 0 the underline thickness, index 1 its colour. */
        public static final int[] UnderlinedTextView = { R.attr.underlineStroke, R.attr.underlineTint };
        public static final int UnderlinedTextView_underlineStroke = 0;
        public static final int UnderlinedTextView_underlineTint = 1;
    }
}
