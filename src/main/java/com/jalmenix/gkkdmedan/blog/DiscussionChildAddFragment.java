/*
 * Posts a reply under an existing discussion of an item, taking both the item id and the parent
 * discussion id from the host activity's intent. onCreateView wires the widgets through
 * ViewHolder, reads those ids, creates a SessionManager and attaches a send listener. A tap with
 * text and a connection queues a Volley POST built by getParams from the token, language, both ids
 * and the comment. On a success reply the activity is finished with RESULT_OK; a reported or
 * transport error leaves it open with a toast. onDestroyView cancels the last queued request.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.content.Intent;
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

public class DiscussionChildAddFragment extends android.support.v4.app.Fragment {

    static final String TAG = DiscussionChildAddFragment.class.getSimpleName();

    private View rootView;
    DiscussionChildAddFragment.ViewHolder viewHolder;
    SessionManager session;
    /**
     * Item id and parent discussion id; each is null when its extra is missing from the intent,
     * and is sent as-is in getParams.
     */
    String viewUid;
    String discussionViewUid;
    /**
     * Replaced on every tap, so onDestroyView can cancel only the most recently sent reply.
     */
    StringRequest request;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_disc_chd_ad, container, false);
        viewHolder = new DiscussionChildAddFragment.ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        viewUid = intent.getStringExtra(AppUtils.extraSelectedListViewId);
        discussionViewUid = intent.getStringExtra(AppUtils.extraDiscussionViewUid);

        session = new SessionManager(getActivity());

        viewHolder.toolbarTitle.setText(getString(R.string.item_discussion_child_add_title));

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Copied into a final local so the later getParams call posts the text as it was
                // at tap time, even if the user keeps typing.
                final String comment = viewHolder.commentInput.getText().toString();

                // An empty field does nothing and shows nothing; whitespace-only text passes this
                // check and is sent.
                if (comment.length() > 0) {
                    if (AppUtils.isNetworkConnected(getActivity())) {

                        request = new StringRequest(Request.Method.POST, AppUtils.itemDiscussionChildAddUrl,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(final Object resp) {

                                        // StringRequest delivers the body as a String through the
                                        // raw Listener, so this cast holds.
                                        String response = (String) resp;
                                        Log.d(TAG, String.format("[%s][%s] %s",
                                                "item_discussion_child_add", AppUtils.keyResponse, response));
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // A missing or non-boolean error key throws here,
                                            // skipping both branches and reaching the catch.
                                            boolean error = jObj.getBoolean(AppUtils.keyError);

                                            // Check for error node in json
                                            if (!error) {
                                                // RESULT_OK must be set before finish so the
                                                // caller's onActivityResult sees it and reloads the
                                                // replies.
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            } else {
                                                // Get the error message
                                                String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                                                // The server's message is both logged and toasted,
                                                // so the text stays in the field and the user can
                                                // edit and resend.
                                                Log.e(TAG, String.format("[%s][%s] %s",
                                                        "item_discussion_child_add", AppUtils.valueError, errorMsg));
                                                Toast.makeText(getContext(),
                                                        errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // An unparseable body only prints a stack trace; no
                                            // toast appears and the screen stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        // Transport errors are logged and shown as an offline tap
                                        // is, so the user knows the reply failed.
                                        Log.e(TAG, String.format("[%s][%s] %s",
                                                "item_discussion_child_add", AppUtils.valueError, error.getMessage()));
                                        Toast.makeText(getContext(),
                                                R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                            @Override
                            protected final Map<String, String> getParams() {

                                Map<String, String> params = new HashMap<>();
                                params.put(AppUtils.keyToken, session.getUserToken());
                                // Sends the language's display name rather than its code, for
                                // example "English" for a default locale of en_US.
                                params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                params.put("view_uid", viewUid);
                                // This id is what attaches the reply to its parent; without it the
                                // request carries only the item id.
                                params.put("discussion_view_uid", discussionViewUid);
                                params.put("comment", comment);

                                return params;
                            }
                        };

                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(
                                request, "item_discussion_child_add");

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
            // Cancelling stops Volley from delivering the response, whose listeners call
            // getActivity() and getContext(), which are null after the fragment detaches.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * The title is found in the activity's own layout, so the activity must have set its content
     * view first; the comment input and send button come from this fragment's inflated view.
     */
    public static final class ViewHolder {
        public final TextView toolbarTitle;
        public final EditText commentInput;
        public final Button sendButton;

        public ViewHolder(final View view, final Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.commentInput = (EditText) view.findViewById(R.id.comment);
            this.sendButton = (Button) view.findViewById(R.id.send_discussion_child);
        }
    }
}
