// Stand-in for Glide (com.bumptech.glide.Glide) and its request builders, written from this app's
// calls; hands on to real Glide 3.7.0, always with the application context, so Glide never takes
// its (support) Fragment path.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

public class g_2 {

    /** with(context). */
    public static Requests b(Context context) {
        return new Requests(Glide.with(context.getApplicationContext()));
    }

    /** with(activity). */
    public static Requests a(Activity activity) {
        return new Requests(Glide.with(activity.getApplicationContext()));
    }

    /** RequestManager. */
    public static final class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        /** load(url). */
        public DrawableRequest a(String url) {
            return new DrawableRequest(manager.load(url));
        }
    }

    /** DrawableTypeRequest. */
    public static final class DrawableRequest {
        private final DrawableTypeRequest<String> request;
        private DrawableRequestBuilder<String> builder;

        DrawableRequest(DrawableTypeRequest<String> request) {
            this.request = request;
            this.builder = request;
        }

        /** centerCrop(). */
        public DrawableRequest a() {
            builder = builder.centerCrop();
            return this;
        }

        /** crossFade(). */
        public DrawableRequest b() {
            builder = builder.crossFade();
            return this;
        }

        /** asBitmap(). */
        public BitmapRequest c() {
            return new BitmapRequest(request.asBitmap());
        }

        /** into(imageView). */
        public void a(ImageView view) {
            builder.into(view);
        }
    }

    /** BitmapTypeRequest. */
    public static final class BitmapRequest {
        private BitmapRequestBuilder<String, Bitmap> builder;

        BitmapRequest(BitmapRequestBuilder<String, Bitmap> builder) {
            this.builder = builder;
        }

        /** centerCrop(). */
        public BitmapRequest a() {
            builder = builder.centerCrop();
            return this;
        }

        /** dontAnimate(). */
        public BitmapRequest b() {
            builder = builder.dontAnimate();
            return this;
        }

        /** An option without visible effect here. */
        public BitmapRequest c() {
            return this;
        }

        /** into(target): a com.b.a.h.b.g or com.b.a.h.b.b. */
        public void a(Target<Bitmap> target) {
            builder.into(target);
        }
    }
}
