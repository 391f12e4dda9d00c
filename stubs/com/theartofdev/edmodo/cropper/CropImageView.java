// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo.cropper.CropImageView),
// written from this app's calls: the app only uses its nested result type a (CropResult).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** CropResult: b = the cropped image's Uri, c = the error (null on success). */
    public static final class a {
        public final Uri b;
        public final Exception c;

        public a(Uri b, Exception c) {
            this.b = b;
            this.c = c;
        }
    }
}
