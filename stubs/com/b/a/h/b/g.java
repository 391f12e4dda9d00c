// Stand-in for Glide's SimpleTarget (com.bumptech.glide.request.target.SimpleTarget), written from
// this app's calls; a thin subclass of the real one that hands the loaded bitmap to a(...).
package com.b.a.h.b;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class g extends SimpleTarget<Bitmap> {

    public g() {
    }

    /** Same as the no-argument form (original size). */
    public g(byte unused) {
    }

    /** onResourceReady: resource is the Bitmap; the animation is always null here. */
    public abstract void a(Object resource, com.b.a.h.a.c animation);

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        a(resource, null);
    }
}
