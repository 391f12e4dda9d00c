package com.jalmenix.gkkdmedan;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric 4.18.1 answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap whatever
 * the Uri holds, so the app's uploads (profile photo, review and complaint images) sent a black
 * picture; this decodes the Uri's stream, as the framework does. Registered for every test in
 * robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaBitmapShadow {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = cr.openInputStream(url)) {
            // A stream with no decodable image gives null rather than an exception, as
            // BitmapFactory does.
            return BitmapFactory.decodeStream(in);
        }
    }
}
