// Stand-in for the image cropper's CropImageActivity, written from this app's calls: it asks for an
// image (ACTION_GET_CONTENT, image/*), centre-crops it to the asked aspect ratio, scales it to the
// requested size and writes it as a .jpg in the cache directory. Result: RESULT_OK with the file's
// Uri in the extra EXTRA_RESULT_URI; 204 with the Exception in EXTRA_RESULT_ERROR on failure;
// RESULT_CANCELED when no image was picked.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's activity, which shows a crop window that the user moves and resizes before
 * saving, this stub asks for an image and crops its centre straight away, with no crop UI.
 */
public class CropImageActivity extends Activity {
    public static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
    public static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
    public static final String EXTRA_WIDTH = "com.theartofdev.edmodo.cropper.WIDTH";
    public static final String EXTRA_HEIGHT = "com.theartofdev.edmodo.cropper.HEIGHT";
    public static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    public static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";
    /** The result code on failure. */
    public static final int RESULT_ERROR = 204;

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try {
            result.putExtra(EXTRA_RESULT_URI, crop(data.getData()));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(EXTRA_RESULT_ERROR, e.getMessage() != null ? e : new Exception(e.toString(), e));
            setResult(RESULT_ERROR, result);
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open image " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + source);
        }

        // centre crop to the aspect ratio
        Intent intent = getIntent();
        int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        // scale to the requested size
        int outWidth = intent.getIntExtra(EXTRA_WIDTH, 0);
        int outHeight = intent.getIntExtra(EXTRA_HEIGHT, 0);
        if (outWidth > 0 && outHeight > 0) {
            // This stub stretches the crop to exactly the requested width and height, while the
            // library's default resize option keeps the aspect ratio and only shrinks the image to
            // fit inside that size.
            cropped = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
