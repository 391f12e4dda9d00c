/*
 * Lists the replies under one discussion of an item and lets a logged-in user add one.
 * onCreateView reads the item and discussion ids from the activity intent, wires the floating
 * button and calls loadDiscussions. That method POSTs both ids with the session token and, on a
 * success reply, turns the "discussions" array into Review objects for showDiscussions to display.
 * The floating button starts itdcaaac for a result; when it returns RESULT_OK under
 * requestCodeDiscussionChildAdd, onActivityResult runs loadDiscussions again. onDestroyView
 * cancels the latest request.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.itdcaaac;
import com.jalmenix.gkkdmedan.adapter.item.ImageListAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Review;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DiscussionChildFragment extends android.support.v4.app.Fragment {

    static final String TAG = DiscussionChildFragment.class.getSimpleName();

    private View rootView;
    DiscussionChildFragment.ViewHolder viewHolder;
    SessionManager session;
    String viewUid;
    String discussionViewUid;
    /**
     * Replaced wholesale by each successful load and null until the first one; showDiscussions
     * reads it only right after it is assigned.
     */
    ArrayList<Review> discussions;
    /**
     * Only the latest load is kept, so a reload started from onActivityResult replaces the earlier
     * request, and onDestroyView can cancel just that one.
     */
    private StringRequest request;

    /**
     * Runs on creation and after each added reply; when offline it only toasts and leaves whatever
     * list is already shown.
     */
    private void loadDiscussions() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            // Rebuilt here as well as in onCreateView; getParams reads the token from it when
            // Volley builds the body.
            session = new SessionManager(getActivity());

            request = new StringRequest(Request.Method.POST, AppUtils.itemDiscussionChildUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(final Object resp) {

                            String response = (String) resp;
                            Log.d(TAG, String.format("[%s][%s] %s",
                                    "item_discussion", AppUtils.keyResponse, response));
                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean error = jObj.getBoolean(AppUtils.keyError);

                                // Check for error node in json
                                if (!error) {
                                    // isNull is true both for a missing key and for a JSON null,
                                    // so a success reply without a discussion object closes this
                                    // screen with RESULT_OK instead of showing an empty list.
                                    if (!jObj.isNull("discussion")) {
                                        JSONObject discussion = jObj.getJSONObject("discussion");
                                        // getJSONArray throws when "discussions" is absent, which
                                        // skips showDiscussions and keeps the previous list on
                                        // screen.
                                        discussions = Review.fromJsonArray(discussion.getJSONArray("discussions"));
                                        showDiscussions();
                                    } else {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                } else {
                                    // Get the error message
                                    String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s",
                                            "item_discussion", AppUtils.valueError, errorMsg));
                                    // A server-reported error keeps the current list and only
                                    // shows the message.
                                    Toast.makeText(getContext(),
                                            errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // An unparseable body prints a stack trace and changes nothing on
                                // screen.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Transport failures are only logged; the list keeps its previous
                            // contents and no toast appears.
                            Log.e(TAG, String.format("[%s][%s] %s",
                                    "item_discussion", AppUtils.valueError, error.getMessage()));
                        }
                    }) {
                @Override
                protected final Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put(AppUtils.keyToken, session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    params.put("view_uid", viewUid);
                    // Both ids are needed for the server to pick the replies of this one
                    // discussion; each is null if its extra was missing.
                    params.put("discussion_view_uid", discussionViewUid);

                    return params;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, "item_discussion");

        } else {
            // Display an error message
            Toast.makeText(getContext(),
                    R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    // Shows the list, or the empty text when there are no discussions
    private void showDiscussions() {
        // A new ImageListAdapter is built on every non-empty load rather than updating the old
        // one. With zero replies the list is hidden and the empty text shown; with three, the list
        // shows all three.
        if (discussions.size() > 0) {
            viewHolder.discussionList.setVisibility(View.VISIBLE);
            viewHolder.emptyText.setVisibility(View.GONE);
            viewHolder.discussionList.setAdapter(new ImageListAdapter(getContext(), discussions));
        } else {
            viewHolder.discussionList.setVisibility(View.GONE);
            viewHolder.emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_disc_cid, container, false);
        viewHolder = new DiscussionChildFragment.ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        viewUid = intent.getStringExtra(AppUtils.extraSelectedListViewId);
        discussionViewUid = intent.getStringExtra(AppUtils.extraDiscussionViewUid);

        session = new SessionManager(getActivity());

        viewHolder.toolbarTitle.setText(getString(R.string.item_discussion_child_title));

        viewHolder.addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The login check runs before launching, so a logged-out user only gets a toast;
                // the two ids are forwarded under the same extra keys this screen received them
                // with.
                if (session.isLoggedIn()) {
                    Intent addIntent = new Intent(getContext(), itdcaaac.class);
                    addIntent.putExtra(AppUtils.extraSelectedListViewId, viewUid);
                    addIntent.putExtra(AppUtils.extraDiscussionViewUid, discussionViewUid);
                    // Starting from the fragment rather than the activity routes the result back
                    // to this fragment's onActivityResult.
                    startActivityForResult(addIntent, AppUtils.requestCodeDiscussionChildAdd);
                } else {
                    Toast.makeText(getContext(),
                            R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppUtils.applyThemeBackgroundTint(getContext(), viewHolder.addFab);

        // Loading starts only after viewHolder is set, because the response handler writes to its
        // views.
        loadDiscussions();

        return rootView;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload after a reply was added
        if (requestCode == AppUtils.requestCodeDiscussionChildAdd && resultCode == Activity.RESULT_OK) {
            loadDiscussions();
        }
    }

    @Override
    public final void onDestroyView() {
        // Cancel a pending request
        if (request != null) {
            // Volley drops the callbacks of a cancelled request, so no response touches viewHolder
            // or calls getActivity() after the view is gone.
            request.cancel();
        }
        super.onDestroyView();
    }

    /**
     * The title is searched through the activity because it is not part of this fragment's layout;
     * the empty text, list and floating button come from the inflated view.
     */
    public static final class ViewHolder {
        public final TextView toolbarTitle;
        public final TextView emptyText;
        public final ListView discussionList;
        public final FloatingActionButton addFab;

        public ViewHolder(final View view, final Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.emptyText = (TextView) view.findViewById(R.id.no_discussion_child_text);
            this.discussionList = (ListView) view.findViewById(R.id.discussion_child_list);
            this.addFab = (FloatingActionButton) view.findViewById(R.id.add_discussion_child_fab);
        }
    }
}
