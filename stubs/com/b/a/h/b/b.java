// Stand-in for Glide's BitmapImageViewTarget (com.bumptech.glide.request.target.BitmapImageViewTarget),
// written from this app's calls; a thin subclass of the real one whose setResource goes through a(...).
package com.b.a.h.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class b extends BitmapImageViewTarget {

    public b(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void setResource(Bitmap resource) {
        a(resource);
    }

    /** setResource: shows the bitmap in the ImageView. */
    protected void a(Bitmap resource) {
        super.setResource(resource);
    }
}
