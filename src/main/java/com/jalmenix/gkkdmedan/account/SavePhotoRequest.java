/*
 * POST request that uploads the cropped profile photo after a successful profile update. The image
 * is read and encoded only when Volley asks for the body. It carries the name and view_uid
 * returned by the update reply, the user token and the device language.
 */
package com.jalmenix.gkkdmedan.account;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.helper.AppUtils;

final class SavePhotoRequest extends StringRequest {
    final AccountProfileFragment fragment;
    final String name;
    /**
     * Copied from the update reply's account object by UpdateProfileResponseListener.
     */
    final String viewUid;

    SavePhotoRequest(AccountProfileFragment fragment, String url,
                     com.android.volley.Response.Listener responseListener,
                     com.android.volley.Response.ErrorListener errorListener,
                     String name, String viewUid){
        super(Request.Method.POST, url, responseListener, errorListener);
        this.fragment = fragment;
        this.name = name;
        this.viewUid = viewUid;
    }

    @Override
    protected java.util.Map<String, String> getParams() {
        android.graphics.Bitmap bitmap = null;
        String extension;

        // The extension comes from the last path segment of imageUri. For example, a path ending
        // in "/crop.png" gives "png", which is sent as image_type and passed to the encoder.
        extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(android.net.Uri.fromFile(new java.io.File(fragment.imageUri.getPath())).toString());
        try {
            // The image is read through the content resolver at send time, so imageUri must still
            // point to the cropped file when the request leaves the queue.
            bitmap = android.provider.MediaStore.Images.Media.getBitmap(fragment.getActivity().getContentResolver(), fragment.imageUri);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        String imageString = AppUtils.encodeBitmapToBase64(bitmap, extension);

        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        // The token is read from the fragment's session, which the submit path set before any
        // upload was queued.
        params.put(AppUtils.keyToken, fragment.session.getUserToken());
        // The language is sent as a display name in the default locale, for example "English", not
        // as a code.
        params.put(AppUtils.keyHl, java.util.Locale.getDefault().getDisplayLanguage());
        params.put("name", name);
        params.put("view_uid", viewUid);

        params.put("image", imageString);
        params.put("image_type", extension);
        return params;
    }


}
