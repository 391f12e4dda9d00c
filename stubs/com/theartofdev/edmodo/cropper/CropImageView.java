// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo.cropper.CropImageView),
// written from this app's calls: the app only uses its nested result type CropResult.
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

    /** CropResult: the cropped image's Uri, and the error (null on success). */
    public static final class CropResult {
        public final Uri uri;
        public final Exception error;

        public CropResult(Uri b, Exception c) {
            this.uri = b;
            this.error = c;
        }
    }
}
