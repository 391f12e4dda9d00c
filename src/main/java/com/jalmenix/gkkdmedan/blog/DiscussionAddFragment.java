/*
 * Posts a new top-level discussion comment for the item whose id arrives in the host activity's
 * intent. onCreateView finds the widgets through ViewHolder, reads that id, creates a
 * SessionManager and attaches a send listener. A tap with non-empty text and a network connection
 * builds a Volley POST, whose body getParams fills, and queues it. A success reply marks the
 * activity RESULT_OK and finishes it, while onDestroyView cancels the last queued request so its
 * listeners never run against a torn-down view.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DiscussionAddFragment extends android.support.v4.app.Fragment {

    /**
     * Read inside getParams, so the token sent is the one stored when Volley builds the body, not
     * when the button was tapped.
     */
    SessionManager session;
    String itemViewUid;
    /**
     * Holds only the most recent request; each tap replaces it, so onDestroyView can cancel just
     * that one.
     */
    StringRequest request;

    static final String TAG = DiscussionAddFragment.class.getSimpleName();

    private View rootView;
    DiscussionAddFragment.ViewHolder viewHolder;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_item_discussion_add, container, false);
        viewHolder = new DiscussionAddFragment.ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // The item id comes from the activity's intent rather than fragment arguments;
        // getStringExtra yields null when the extra is absent, and that null is what goes into the
        // params map as view_uid.
        itemViewUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);

        session = new SessionManager(getActivity());

        viewHolder.toolbarTitle.setText(getString(R.string.item_discussion_add_title));

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Captured as a final local at tap time so getParams, which runs later, sends
                // exactly the text present when the button was pressed.
                final String comment = viewHolder.commentInput.getText().toString();

                // Only a zero-length field is ignored, and silently; a string of spaces has length
                // above zero and is posted.
                if (comment.length() > 0) {
                    if (AppUtils.isNetworkConnected(getActivity())) {

                        request = new StringRequest(Request.Method.POST, AppUtils.itemDiscussionAddUrl,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(final Object resp) {

                                        // The raw Listener type delivers Object, but StringRequest
                                        // hands over the body as a String, so the cast holds.
                                        String response = (String) resp;
                                        Log.d(TAG, String.format("[%s][%s] %s",
                                                "item_discussion_add", AppUtils.keyResponse, response));
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // getBoolean throws JSONException when the key is
                                            // missing or not a boolean, which lands in the catch
                                            // below.
                                            boolean error = jObj.getBoolean(AppUtils.keyError);

                                            // Check for error node in json
                                            if (!error) {
                                                // The result is set before finish so the activity
                                                // that started this one receives RESULT_OK and can
                                                // refresh its list.
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            } else {
                                                // Get the error message
                                                String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                                                Log.e(TAG, String.format("[%s][%s] %s",
                                                        "item_discussion_add", AppUtils.valueError, errorMsg));
                                                Toast.makeText(getContext(),
                                                        errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // A malformed body is only printed as a stack trace;
                                            // the user sees no toast and the screen stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        // Transport failures are only logged; the screen stays
                                        // open with the text still in the field, so another tap
                                        // resends it.
                                        Log.e(TAG, String.format("[%s][%s] %s",
                                                "item_discussion_add", AppUtils.valueError, error.getMessage()));
                                    }
                                }) {
                            @Override
                            protected final Map<String, String> getParams() {

                                Map<String, String> params = new HashMap<>();
                                params.put(AppUtils.keyToken, session.getUserToken());
                                // getDisplayLanguage returns the language's name, not its code:
                                // with a default locale of en_US this sends "English", and under a
                                // French locale "français".
                                params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                params.put("view_uid", itemViewUid);
                                params.put("comment", comment);

                                return params;
                            }
                        };

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(
                                request, "item_discussion_add");

                    } else {
                        // Display an error message
                        Toast.makeText(getContext(),
                                R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        AppUtils.applyThemeBackground(getContext(), viewHolder.sendButton);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cancel a pending request
        if (request != null) {
            // Volley delivers no callbacks for a cancelled request, which matters because both
            // listeners call getActivity() or getContext(), and these return null once the
            // fragment is detached.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Looks each widget up once. The title is searched through the activity because it sits in the
     * activity's layout, so that layout must be set before this fragment's view is created. The
     * input and button come from the fragment's own inflated view.
     */
    public static final class ViewHolder {
        public final TextView toolbarTitle;
        public final EditText commentInput;
        public final Button sendButton;

        public ViewHolder(final View view, final Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.commentInput = (EditText) view.findViewById(R.id.comment);
            this.sendButton = (Button) view.findViewById(R.id.send_discussion);
        }
    }
}
