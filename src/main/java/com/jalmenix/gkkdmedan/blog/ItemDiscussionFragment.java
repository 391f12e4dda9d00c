/*
 * Shows the discussion thread for one item, identified by the uid in the host activity's intent,
 * and lets a logged-in user add to it. onCreateView() reads that uid, sets the toolbar title,
 * wires the add button and calls loadDiscussions(). That method posts the token, language and uid
 * with Volley, then fills the list through ReviewListAdapter or shows an empty text. The add
 * button starts a separate screen for a result, and onActivityResult() reloads when that screen
 * returns RESULT_OK. onDestroyView() cancels the latest request so its callback does not reach
 * destroyed views.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.itdaact;
import com.jalmenix.gkkdmedan.adapter.item.ReviewListAdapter;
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

public class ItemDiscussionFragment extends Fragment {
    static final String TAG = ItemDiscussionFragment.class.getSimpleName();

    /**
     * Holds the looked-up widgets; the toolbar title comes from the activity's layout and the rest
     * from this fragment's layout.
     */
    public static final class ItemDiscussionViews {
        public final ListView discussionList;
        public final TextView noDiscussionText;
        public final FloatingActionButton addDiscussionButton;
        public final TextView toolbarTitle;

        public ItemDiscussionViews(View view, Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.noDiscussionText = (TextView) view.findViewById(R.id.no_discussion_text);
            this.discussionList = (ListView) view.findViewById(R.id.discussion_list);
            this.addDiscussionButton = (FloatingActionButton) view.findViewById(R.id.add_discussion_fab);
        }
    }

    ArrayList<Review> discussions;
    /**
     * Uid from the activity's intent extra; getStringExtra() gives null when the activity was
     * started without it, and that value is passed both to the add screen and to the request.
     */
    String itemUid;
    SessionManager session;
    ItemDiscussionViews views;
    private View rootView;
    /**
     * Latest request, replaced on each load and cancelled in onDestroyView().
     */
    private StringRequest request;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.frag_itm_dsc, parent, false);
        this.views = new ItemDiscussionViews(this.rootView, getActivity());
        this.rootView.setTag(this.views);
        this.itemUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);
        this.session = new SessionManager(getActivity());
        this.views.toolbarTitle.setText(getString(R.string.item_discussion_title));
        this.views.addDiscussionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login is checked on each click rather than once at creation; without a login
                // only a toast is shown and nothing is started.
                if (ItemDiscussionFragment.this.session.isLoggedIn()) {
                    Intent intent = new Intent(ItemDiscussionFragment.this.getContext(), itdaact.class);
                    intent.putExtra(AppUtils.extraSelectedListViewId, ItemDiscussionFragment.this.itemUid);
                    // The add screen is started with requestCodeGallery, and onActivityResult()
                    // reloads only on that code with RESULT_OK.
                    ItemDiscussionFragment.this.startActivityForResult(intent, AppUtils.requestCodeGallery);
                    return;
                }
                Toast.makeText(ItemDiscussionFragment.this.getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        });
        AppUtils.applyThemeBackgroundTint(getContext(), this.views.addDiscussionButton);
        loadDiscussions();
        return this.rootView;
    }

    private void loadDiscussions() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            this.session = new SessionManager(getActivity());
            this.request = new StringRequest(Request.Method.POST, AppUtils.itemDiscussionUrl, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    Log.d(ItemDiscussionFragment.TAG, String.format("[%s][%s] %s", "item_discussion", AppUtils.keyResponse, response));
                    try {
                        JSONObject res = new JSONObject(response);
                        // A true error flag shows the server's message and leaves the views as
                        // they were.
                        if (res.getBoolean(AppUtils.keyError)) {
                            String errorMsg = res.getString(AppUtils.keyErrorMessage);
                            Log.e(ItemDiscussionFragment.TAG, String.format("[%s][%s] %s", "item_discussion", AppUtils.valueError, errorMsg));
                            Toast.makeText(ItemDiscussionFragment.this.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else if (res.isNull("discussion")) {
                            // A null discussion object ends the host activity with RESULT_OK
                            // instead of showing an empty list, so the screen that started it sees
                            // a successful return.
                            ItemDiscussionFragment.this.getActivity().setResult(Activity.RESULT_OK);
                            ItemDiscussionFragment.this.getActivity().finish();
                        } else {
                            JSONObject discussion = res.getJSONObject("discussion");
                            // The entries sit one level down, under discussion.discussions; the
                            // size check below relies on fromJsonArray returning a list, not null.
                            ItemDiscussionFragment.this.discussions = Review.fromJsonArray(discussion.getJSONArray("discussions"));
                            // One or more entries show the list and hide the empty text; zero
                            // entries fall through to the reverse, so an empty array shows only
                            // the no-discussion text.
                            if (ItemDiscussionFragment.this.discussions.size() > 0) {
                                ItemDiscussionFragment.this.views.discussionList.setVisibility(View.VISIBLE);
                                ItemDiscussionFragment.this.views.noDiscussionText.setVisibility(View.GONE);
                                // A new adapter is built on each load, so a reload after adding
                                // replaces the whole list with the server's current thread.
                                ItemDiscussionFragment.this.views.discussionList.setAdapter(new ReviewListAdapter(ItemDiscussionFragment.this.getContext(), ItemDiscussionFragment.this.discussions, ItemDiscussionFragment.this.itemUid));
                                return;
                            }
                            ItemDiscussionFragment.this.views.discussionList.setVisibility(View.GONE);
                            ItemDiscussionFragment.this.views.noDiscussionText.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; the views keep their previous
                        // state.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures are only logged here; unlike the offline case, no toast is
                    // shown.
                    Log.e(ItemDiscussionFragment.TAG, String.format("[%s][%s] %s", "item_discussion", AppUtils.valueError, error.getMessage()));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppUtils.keyToken, ItemDiscussionFragment.this.session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    // The item uid read in onCreateView() selects which thread the server returns.
                    params.put("view_uid", ItemDiscussionFragment.this.itemUid);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(this.request, "item_discussion");
            return;
        }
        // When offline, nothing is requested, and any list shown by an earlier load stays on
        // screen.
        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add leaves the current list untouched.
        if (requestCode == AppUtils.requestCodeGallery && resultCode == Activity.RESULT_OK) {
            loadDiscussions();
        }
    }

    @Override
    public final void onDestroyView() {
        // Mark the pending request as cancelled
        if (this.request != null) {
            // Volley also delivers on the main thread, so after this cancel the listeners above
            // are not called for this request.
            this.request.cancel();
        }
        super.onDestroyView();
    }
}
