package com.jalmenix.gkkdmedan;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric 4.18.1's ImageDecoder shadow lacks SDK 35's nCreate(fd, length, ...), so
 * ImageView.setImageURI(a file or content Uri) crashes on a null decoder; this reads the file and
 * hands its bytes to the shadow's nCreate(byte[], ...). Registered for every test in
 * robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class FdImageDecoderShadow extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // Reads from the descriptor's current position to its end, so a descriptor already read
        // part way yields only the rest.
        byte[] bytes = new FileInputStream(fd).readAllBytes();
        // The whole array is handed over, from offset 0, to the shadow's byte-array path.
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
