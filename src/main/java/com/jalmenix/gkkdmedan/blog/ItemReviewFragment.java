/*
 * Shows the rating summary and review list for one item whose uid comes from the host activity's
 * intent. The only request is built and queued in onCreateView() itself, posting token, language
 * and uid, so reviews load once per created view. Its callback reads the review count, per-star
 * counts, average and review entries. It then either fills the star row, the RatingAdapter bar
 * list and the ReviewAdapter list inside a scroll view, or shows a no-review text. onDestroyView()
 * cancels the request so a late response does not reach destroyed views.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.item.RatingAdapter;
import com.jalmenix.gkkdmedan.adapter.item.ReviewAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Review2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ItemReviewFragment extends Fragment {
    static final String TAG = ItemReviewFragment.class.getSimpleName();
    /**
     * Server keys for the count at each star rating, from one star at index 0 to five stars at
     * index 4; the response loop reads them in reverse.
     */
    static final String[] RATING_KEYS = new String[]{"review_1", "review_2", "review_3", "review_4", "review_5"};
    /**
     * Average rating as an int; getInt() truncates a fractional value, so 4.6 becomes 4 before it
     * reaches showRatingStars().
     */
    int averageRating;
    String itemUid;
    /**
     * Five counts ordered from five stars at index 0 down to one star at index 4; stays null when
     * the review count is 0.
     */
    int[] ratingCounts;
    ArrayList<Review2> reviews;
    SessionManager session;
    ItemReviewViews views;
    private View rootView;
    private StringRequest request;
    /**
     * Largest single entry of ratingCounts, passed with them to RatingAdapter; it starts at 0 and
     * the loop only raises it.
     */
    int maxRatingCount = 0;
    /**
     * Total number of reviews from review_count; zero or less selects the no-review layout.
     */
    int reviewCount;

    /**
     * Looked-up widgets; the toolbar title is found in the activity layout, and everything else in
     * this fragment's layout.
     */
    public static final class ItemReviewViews {
        public final ListView ratingList;
        public final TextView reviewText;
        public final TextView toolbarTitle;
        public final ListView reviewList;
        public final TextView noReviewText;
        public final ScrollView reviewScroll;
        public final LinearLayout ratingLayout;

        public ItemReviewViews(View view, Activity activity) {
            this.toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            this.reviewText = (TextView) view.findViewById(R.id.review_text);
            this.ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
            this.ratingList = (ListView) view.findViewById(R.id.rating_list);
            this.reviewList = (ListView) view.findViewById(R.id.review_list);
            this.noReviewText = (TextView) view.findViewById(R.id.no_review_text);
            this.reviewScroll = (ScrollView) view.findViewById(R.id.review_scroll);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fg_itm_rvw, parent, false);
        this.views = new ItemReviewViews(this.rootView, getActivity());
        this.rootView.setTag(this.views);
        this.itemUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);
        this.session = new SessionManager(getActivity());
        this.views.toolbarTitle.setText(getString(R.string.item_review_title));
        // Empty header and footer views are added before any adapter is set, which ListView
        // requires before KitKat; they also shift the review rows down by one position.
        this.views.reviewList.addHeaderView(new View(getActivity()));
        this.views.reviewList.addFooterView(new View(getActivity()));
        if (AppUtils.isNetworkConnected(getActivity())) {
            this.session = new SessionManager(getActivity());
            this.request = new StringRequest(Request.Method.POST, AppUtils.itemReviewUrl, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    String response = (String) result;
                    Log.d(ItemReviewFragment.TAG, String.format("[%s][%s] %s", "item_review", AppUtils.keyResponse, response));
                    try {
                        JSONObject res = new JSONObject(response);
                        if (res.getBoolean(AppUtils.keyError)) {
                            String errorMsg = res.getString(AppUtils.keyErrorMessage);
                            Log.e(ItemReviewFragment.TAG, String.format("[%s][%s] %s", "item_review", AppUtils.valueError, errorMsg));
                            Toast.makeText(ItemReviewFragment.this.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else if (res.isNull("review")) {
                            ItemReviewFragment.this.getActivity().setResult(Activity.RESULT_OK);
                            ItemReviewFragment.this.getActivity().finish();
                        } else {
                            JSONObject review = res.getJSONObject("review");
                            ItemReviewFragment.this.reviewCount = review.getInt("review_count");
                            // Counts and entries are read only when there is at least one review,
                            // so review_rating, review_1 to review_5 and reviews may be absent
                            // from a zero-count response.
                            if (ItemReviewFragment.this.reviewCount > 0) {
                                ItemReviewFragment.this.averageRating = review.getInt("review_rating");
                                ItemReviewFragment.this.ratingCounts = new int[5];
                                // Counts are stored from the highest rating down to the lowest
                                for (int i = 0; i < 5; i++) {
                                    // Worked example: review_5=7, review_4=3, review_3=0,
                                    // review_2=1 and review_1=2 give ratingCounts {7,3,0,1,2} and
                                    // a maxRatingCount of 7.
                                    ItemReviewFragment.this.ratingCounts[i] = review.getInt(ItemReviewFragment.RATING_KEYS[4 - i]);
                                    ItemReviewFragment.this.maxRatingCount = Math.max(ItemReviewFragment.this.maxRatingCount, ItemReviewFragment.this.ratingCounts[i]);
                                }
                                ItemReviewFragment.this.reviews = Review2.parseLegacyList(review.getJSONArray("reviews"));
                            }
                            if (ItemReviewFragment.this.reviewCount > 0) {
                                ItemReviewFragment.this.views.noReviewText.setVisibility(View.GONE);
                                ItemReviewFragment.this.views.reviewScroll.setVisibility(View.VISIBLE);
                                // The count is formatted into the item_view_review_count string
                                // resource, so that resource needs an integer placeholder.
                                ItemReviewFragment.this.views.reviewText.setText(String.format(ItemReviewFragment.this.getString(R.string.item_view_review_count), ItemReviewFragment.this.reviewCount));
                                AppUtils.showRatingStars(ItemReviewFragment.this.getActivity(), ItemReviewFragment.this.views.ratingLayout, ItemReviewFragment.this.averageRating);
                                ItemReviewFragment.this.views.ratingList.setAdapter(new RatingAdapter(ItemReviewFragment.this.getContext(), ItemReviewFragment.this.ratingCounts, ItemReviewFragment.this.maxRatingCount));
                                ItemReviewFragment.this.views.reviewList.setAdapter(new ReviewAdapter(ItemReviewFragment.this.getContext(), ItemReviewFragment.this.reviews));
                                // The return skips the no-review branch below, so layout for a
                                // positive count ends here.
                                return;
                            }
                            // With a zero count the scroll view is hidden and the no-review text
                            // is shown; ratingCounts and reviews stay unset.
                            ItemReviewFragment.this.views.noReviewText.setVisibility(View.VISIBLE);
                            ItemReviewFragment.this.views.reviewScroll.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged and leaves the views in their
                        // inflated state.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; no toast or empty text is shown, so the screen
                    // keeps its inflated layout.
                    Log.e(ItemReviewFragment.TAG, String.format("[%s][%s] %s", "item_review", AppUtils.valueError, error.getMessage()));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppUtils.keyToken, ItemReviewFragment.this.session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    // Selects which item's reviews the server returns; the value is null if the
                    // intent had no uid extra.
                    params.put("view_uid", ItemReviewFragment.this.itemUid);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(this.request, "item_review");
        } else {
            // When offline, no request is made, request stays null, and onDestroyView() skips
            // cancelling.
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Mark the pending request as cancelled
        if (this.request != null) {
            // Cancelling on the main thread stops Volley from calling the listeners above from
            // this point on.
            this.request.cancel();
        }
        super.onDestroyView();
    }
}
