/*
 * Collects a complaint note for one order plus up to five cropped images. It sends the note in one
 * POST request, then uploads each chosen image in its own POST tagged with the view_uid that the
 * complaint reply returned. The order id comes from the hosting activity's intent. The image Uri
 * array is shared with the pager adapter and filled by crop results in onActivityResult(), at the
 * slot named by imageIndex, which survives state saves. Once every chosen upload has answered, or
 * at once when none was chosen, the fragment opens ordsubcomact and finishes the activity.
 * onDestroyView() cancels the queued requests and dismisses the dialog.
 */
package com.jalmenix.gkkdmedan.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.complain.ComplaintImagePagerAdapter;
import com.jalmenix.gkkdmedan.act.ord.ordsubcomact;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GiveComplainFragment extends android.support.v4.app.Fragment {
    /**
     * Log tag used by every Log call in the fragment.
     */
    static final String TAG = GiveComplainFragment.class.getSimpleName();
    private View rootView;
    /**
     * Holder for the toolbar title, submit button, note field and image pager. It is also stored
     * as the root view's tag.
     */
    ViewHolder views;
    /**
     * Supplies the login check and the user token that both request types send.
     */
    SessionManager session;
    /**
     * Non-cancelable dialog shown during uploads. Whether it is showing doubles as the signal that
     * at least one upload was queued.
     */
    ProgressDialog progressDialog;

    /**
     * uniqueId is the order id from the intent extra and goes into both requests. viewUid is set
     * from the complaint reply and goes into each upload.
     */
    String uniqueId, viewUid;
    /**
     * One flag per image slot, rebuilt on each successful complaint reply. A slot's flag becomes
     * false once its upload answers with success, error reply, bad JSON or network error.
     */
    boolean[] uploadPending;

    private ComplaintImagePagerAdapter imageAdapter;
    /**
     * Five image slots; a null entry means the slot is empty and no upload is made for it.
     */
    Uri[] imageUris;
    /**
     * Slot that the next crop result is written to. It must stay within 0 to 4 or the array write
     * in onActivityResult() throws.
     */
    public int imageIndex;

    /**
     * The last request queued: first the complaint, then overwritten by each upload in turn.
     * onDestroyView() cancels it.
     */
    com.android.volley.toolbox.StringRequest request;
    // The image uploads queued, by slot, so that onDestroyView() cancels every one of them.
    com.android.volley.toolbox.StringRequest[] uploadRequests = new com.android.volley.toolbox.StringRequest[5];

    // Builds the complaint form and wires up its views
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.ord_gv_cmp, container, false);
        // The activity is passed as well because the toolbar title lives in the activity's layout,
        // not in this fragment's view.
        views = new ViewHolder(rootView, getActivity());
        rootView.setTag(views);

        // receive intent then store it
        Intent intent = getActivity().getIntent();
        // This value is sent as unique_id in the complaint request and in every image upload.
        uniqueId = intent.getStringExtra(AppUtils.extraSelectedOrderId);

        // Initialise session
        session = new SessionManager(getContext());

        // Initialise views
        views.toolbarTitle.setText(getString(R.string.order_give_complain_title));
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while uploads are still running.
        progressDialog.setCancelable(false);

        // There are five image slots. The same array is handed to the adapter, so crop results
        // written into it in onActivityResult() show up in the pager.
        imageUris = new Uri[5];
        imageAdapter = new ComplaintImagePagerAdapter(getContext(), imageUris, GiveComplainFragment.this);
        views.imagePager.setAdapter(imageAdapter);

        views.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot queue duplicate complaints. Every branch
                // that stops without finishing turns it back on.
                views.submitButton.setEnabled(false);

                // Only the length is checked, so a note of just spaces passes. For example, "  "
                // has length 2 and is sent.
                if (views.noteInput.getText().length() > 0) {
                    if (AppUtils.isNetworkConnected(getActivity())) {

                        // make sure authentication token exist
                        if (session.isLoggedIn()) {
                            // Captured as a final copy because getParams() runs later, when Volley
                            // sends the request. The text sent is the text present at the moment
                            // of the click.
                            final String note = views.noteInput.getText().toString();
                            request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderGiveComplainUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // The listener is raw-typed, so the response is cast.
                                            // A StringRequest delivers the body as a String.
                                            String responseText = (String) response;
                                            Log.d(TAG, String.format("[%s][%s] %s", "order_give_complain", AppUtils.keyResponse, responseText));
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseText);
                                                // A reply missing the error key throws
                                                // JSONException. That exception lands in the outer
                                                // catch, which only re-enables the button.
                                                boolean error = jsonObject.getBoolean(AppUtils.keyError);

                                                if (!error) {
                                                    // A reply without view_uid throws JSONException
                                                    // here, which is caught by the outer catch, so no
                                                    // uploads start.
                                                    viewUid = jsonObject.getString("view_uid");

                                                    // One flag per image slot, sized to match imageUris,
                                                    // so the completion check below can scan a fixed
                                                    // five entries. Empty slots are set false in the
                                                    // loop's else, so only chosen images hold up the finish.
                                                    uploadPending = new boolean[5];
                                                    // Fixed bound of 5 matches both imageUris and
                                                    // uploadPending.
                                                    for (int i = 0; i < 5; i++) {
                                                        if (imageUris[i] != null) {
                                                            uploadPending[i] = true;
                                                            // Copied into a final local so the anonymous
                                                            // listener and getParams() can use the slot number;
                                                            // the loop variable is not effectively final.
                                                            final int index = i;
                                                            // The dialog is shown only when at least one slot
                                                            // holds an image. The check after the loop relies on
                                                            // this: if the dialog is not showing, no upload was
                                                            // queued and the form finishes at once.
                                                            progressDialog.setMessage(getResources().getString(R.string.upload_image));
                                                            if (!progressDialog.isShowing()) {
                                                                progressDialog.show();
                                                            }

                                                            // Each upload replaces the request field and is kept
                                                            // in uploadRequests, so onDestroyView()
                                                            // cancels every queued upload.
                                                            request = uploadRequests[i] = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppUtils.orderUploadComplainImageUrl,
                                                                    new Response.Listener() {
                                                                        @Override
                                                                        public void onResponse(Object response) {
                                                                            // Upload reply, parsed the same way as the complaint
                                                                            // reply.
                                                                            String responseText = (String) response;
                                                                            Log.d(TAG, String.format("[%s][%s] %s", "save_image", AppUtils.keyResponse, responseText));
                                                                            try {
                                                                                JSONObject jsonObject = new JSONObject(responseText);
                                                                                boolean error = jsonObject.getBoolean(AppUtils.keyError);

                                                                                // On an error reply, the message is logged and the
                                                                                // button re-enabled. The slot is still counted as
                                                                                // finished below, so the flow can still move on to
                                                                                // ordsubcomact.
                                                                                if (error) {
                                                                                    String message = jsonObject.getString(AppUtils.keyErrorMessage);
                                                                                    Log.e(TAG, String.format("[%s][%s] %s", "save_image", AppUtils.valueError, message));
                                                                                    views.submitButton.setEnabled(true);
                                                                                }
                                                                                // Cleared whatever the server said, so one failed
                                                                                // image cannot block completion.
                                                                                uploadPending[index] = false;

                                                                                // Finishes only after the last pending slot clears.
                                                                                // Example: slots 0 and 2 hold images. The first
                                                                                // reply clears slot 0 while slot 2 is still true, so
                                                                                // nothing happens. The second reply clears slot 2,
                                                                                // the scan finds no pending flag, and the activity
                                                                                // moves on.
                                                                                if (progressDialog.isShowing()) {
                                                                                    boolean allUploaded = true;
                                                                                    for (int i = 0; i < 5; i++) {
                                                                                        if (uploadPending[i]) {
                                                                                            allUploaded = false;
                                                                                        }
                                                                                    }
                                                                                    if (allUploaded) {
                                                                                        progressDialog.dismiss();
                                                                                        GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                        getActivity().finish();
                                                                                    }
                                                                                } else {
                                                                                    // Reached when the dialog is not showing, for
                                                                                    // instance after an earlier callback already
                                                                                    // dismissed it. The fragment moves on immediately.
                                                                                    progressDialog.dismiss();
                                                                                    GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                    getActivity().finish();
                                                                                }

                                                                            } catch (JSONException e) {
                                                                                // A malformed upload reply gets the same bookkeeping
                                                                                // as a valid one: the slot is cleared and completion
                                                                                // is checked.
                                                                                e.printStackTrace();
                                                                                views.submitButton.setEnabled(true);
                                                                                uploadPending[index] = false;

                                                                                if (progressDialog.isShowing()) {
                                                                                    boolean allUploaded = true;
                                                                                    for (int i = 0; i < 5; i++) {
                                                                                        if (uploadPending[i]) {
                                                                                            allUploaded = false;
                                                                                        }
                                                                                    }
                                                                                    if (allUploaded) {
                                                                                        progressDialog.dismiss();
                                                                                        GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                        getActivity().finish();
                                                                                    }
                                                                                } else {
                                                                                    progressDialog.dismiss();
                                                                                    GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                    getActivity().finish();
                                                                                }
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            // A network failure for one image is logged only,
                                                                            // with no toast. It is then counted as finished like
                                                                            // any other reply.
                                                                            Log.e(TAG, String.format("[%s][%s] %s", "save_image", AppUtils.valueError, error.getMessage()));
                                                                            views.submitButton.setEnabled(true);
                                                                            uploadPending[index] = false;

                                                                            if (progressDialog.isShowing()) {
                                                                                boolean allUploaded = true;
                                                                                for (int i = 0; i < 5; i++) {
                                                                                    if (uploadPending[i]) {
                                                                                        allUploaded = false;
                                                                                    }
                                                                                }
                                                                                if (allUploaded) {
                                                                                    progressDialog.dismiss();
                                                                                    GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                    getActivity().finish();
                                                                                }
                                                                            } else {
                                                                                progressDialog.dismiss();
                                                                                GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                                                getActivity().finish();
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    // Runs when Volley builds the request body, so it
                                                                    // reads whatever Uri the slot holds at send time.
                                                                    // The file Uri is built only to take the extension
                                                                    // from the path, e.g. ".../cropped.jpg" gives "jpg".
                                                                    Uri fileUri = Uri.fromFile(new File(imageUris[index].getPath()));
                                                                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());

                                                                    Bitmap bitmap = null;

                                                                    try {
                                                                        // Decodes the full image through the content
                                                                        // resolver. On IOException, bitmap stays null and is
                                                                        // still passed to the encoder.
                                                                        bitmap = MediaStore.Images.Media.getBitmap(GiveComplainFragment.this.getActivity().getContentResolver(), imageUris[index]);
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    // The encoded text is sent as image, and the same
                                                                    // extension is sent as image_type.
                                                                    String imageBase64 = AppUtils.encodeBitmapToBase64(bitmap, fileExtension);

                                                                    // user can pass current token for user verification
                                                                    Map<String, String> params = new HashMap<String, String>();
                                                                    params.put(AppUtils.keyToken, session.getUserToken());
                                                                    // The language's display name in the device locale
                                                                    // is sent, e.g. "English", not a language code.
                                                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                                                    params.put("unique_id", uniqueId);
                                                                    // view_uid comes from the complaint reply above.
                                                                    // It ties each image to the complaint just
                                                                    // created, so uploads only start after that reply.
                                                                    params.put("view_uid", viewUid);
                                                                    params.put("image", imageBase64);
                                                                    params.put("image_type", fileExtension);
                                                                    // Slot number 0 to 4 of this image within the pager.
                                                                    params.put("position", String.valueOf(index));
                                                                    return params;
                                                                }
                                                            };

                                                            // Adding request to request queue
                                                            AppController.getInstance().addToRequestQueue(request, "save_image");
                                                        } else {
                                                            // Empty slots are marked done at once so the
                                                            // completion scans ignore them.
                                                            uploadPending[i] = false;
                                                        }
                                                    }

                                                    // When images were chosen, the flags just set true
                                                    // keep allUploaded false here, so finishing is left
                                                    // to the upload callbacks. With no images, the
                                                    // dialog never showed and the else branch finishes
                                                    // at once.
                                                    if (progressDialog.isShowing()) {
                                                        boolean allUploaded = true;
                                                        for (int i = 0; i < 5; i++) {
                                                            if (uploadPending[i]) {
                                                                allUploaded = false;
                                                            }
                                                        }
                                                        if (allUploaded) {
                                                            progressDialog.dismiss();
                                                            GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                            getActivity().finish();
                                                        }
                                                    } else {
                                                        // The no-image path: dismissing a dialog that is not
                                                        // shown is harmless, then the fragment moves
                                                        // straight to ordsubcomact.
                                                        progressDialog.dismiss();
                                                        GiveComplainFragment.this.startActivity(new Intent(getContext(), ordsubcomact.class));
                                                        getActivity().finish();
                                                    }

                                                } else {
                                                    // A server-side rejection is shown to the user as a
                                                    // toast. No uploads are attempted and the form stays
                                                    // open for another try.
                                                    String message = jsonObject.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "order_give_complain", AppUtils.valueError, message));
                                                    views.submitButton.setEnabled(true);
                                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // An unreadable complaint reply shows nothing to the
                                                // user. It only re-enables the button so the form
                                                // can be resubmitted.
                                                views.submitButton.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A network error on the complaint is logged without a
                                            // toast. The button comes back for a retry.
                                            Log.e(TAG, String.format("[%s][%s] %s", "order_give_complain", AppUtils.valueError, error.getMessage()));
                                            views.submitButton.setEnabled(true);
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    // user can pass current token for user verification
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Same token, language and order id as each upload, plus the
                                    // note text captured at click time.
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("unique_id", uniqueId);
                                    params.put("note", note);
                                    return params;
                                }
                            };

                            // Tagged "order_give_complain" in the shared queue owned by
                            // AppController.
                            AppController.getInstance().addToRequestQueue(request, "order_give_complain");
                        } else {
                            // Without a session the request is never built. The user sees the
                            // not-logged-in message and can try again.
                            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                            views.submitButton.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                        views.submitButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.order_give_complain_no_complain, Toast.LENGTH_SHORT).show();
                    views.submitButton.setEnabled(true);
                }
            }
        });

        // Styles the submit button with the app's theme background.
        AppUtils.applyThemeBackground(getContext(), views.submitButton);

        return rootView;
    }

    // Receives activity results
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result of the image cropper (203 = crop request, 204 = crop error)
        if (requestCode == 203) {
            // Parses the cropper's result out of the returned intent. Both the success and the
            // error branch read from it.
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.uri;

                // Overwrites whatever image that slot held, so picking again for a slot replaces
                // its image.
                imageUris[imageIndex] = resultUri;
                // Setting the same adapter again makes the pager rebuild its pages, so the new
                // image shows in the pager.
                views.imagePager.setAdapter(imageAdapter);

            } else if (resultCode == 204) {
                // Only the error is logged, as its type and message. The slot is left unchanged.
                Exception error = result.error;
                Log.e(AppUtils.keyCropImage, error.toString());
            }
        }
    }

    // Saves the selected image slot
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the slot index goes into the bundle. The Uri array is created empty again in
        // onCreateView().
        outState.putInt("image_index", imageIndex);
    }

    // Marks the pending requests as cancelled and closes the upload dialog when the view goes
    @Override
    public final void onDestroyView() {
        // Cancelling a Volley request stops its listeners from being called. Without this,
        // callbacks could touch views and the dialog after the view is gone.
        if (request != null)
            request.cancel();
        // Each slot's upload is cancelled too, since request only points at the last one queued.
        for (com.android.volley.toolbox.StringRequest upload : uploadRequests)
            if (upload != null) upload.cancel();
        // Dismissed before the view is destroyed so the dialog does not outlive its window.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    // Restores the selected image slot
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null on first creation; imageIndex then keeps its default of 0.
        if (savedInstanceState != null) {
            imageIndex = savedInstanceState.getInt("image_index");
        }
    }

    /**
     * Looks up the four views once so the click handler and other methods can reach them directly.
     * Three come from the fragment's view and the toolbar title from the activity.
     */
    public static final class ViewHolder {
        public final TextView toolbarTitle;
        public final Button submitButton;
        public final EditText noteInput;
        public final ViewPager imagePager;

        public ViewHolder(View view, Activity activity) {
            // Looked up on the activity, so the activity's content view must already contain this
            // toolbar when the holder is built.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            submitButton = (Button) view.findViewById(R.id.button_give_complain);
            noteInput = (EditText) view.findViewById(R.id.give_complain_note);
            imagePager = (ViewPager) view.findViewById(R.id.image_pager);
        }
    }
}
