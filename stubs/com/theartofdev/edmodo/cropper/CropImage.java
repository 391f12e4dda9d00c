// Stand-in for the image cropper's CropImage (com.theartofdev.edmodo.cropper.CropImage) and its
// ActivityBuilder, written from this app's calls. The builder starts CropImageActivity for result
// (request code 203) from the given support fragment.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** getActivityResult(data): null for a null intent. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(CropImageActivity.EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(CropImageActivity.EXTRA_RESULT_ERROR));
    }

    /** A builder for the crop activity. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** ActivityBuilder. */
    public static final class ActivityBuilder {
        private int aspectX;
        private int aspectY;
        private int width;
        private int height;

        private ActivityBuilder() {
        }

        /** setAspectRatio(x, y). */
        public ActivityBuilder setAspectRatio(int x, int y) {
            // Zero or negative values are kept here and turn cropping off, while the library's
            // start() rejects them.
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** setRequestedSize(width, height). */
        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** start(context, fragment): the result comes back to the fragment with request code 203. */
        public void start(Context context, android.support.v4.app.Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(CropImageActivity.EXTRA_WIDTH, width);
            intent.putExtra(CropImageActivity.EXTRA_HEIGHT, height);
            fragment.startActivityForResult(intent, 203);
        }
    }
}
