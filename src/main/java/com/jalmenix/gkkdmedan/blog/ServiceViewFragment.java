/*
 * Shows the details of a service listing taken from the hosting item activity and wires up its
 * actions. onCreateView inflates the layout, gathers its widgets into a ServiceViews holder, sizes
 * the image slider from the screen width and sets listeners that read the item only when clicked.
 * On the first creation of each view it takes the Product from the host and calls populateViews to
 * fill in texts, images, counters, reviews and visibility. updateLikeButton binds a listener that
 * posts a Volley like request; when the server answers with a flag, the flag is stored in the item
 * and updateLikeButton runs again. The options menu shares the item text or saves the slider's
 * current image, and onDestroyView cancels the last like request and resets firstLoad so the next
 * view is filled again.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.item.ImagePagerAdapter;
import com.jalmenix.gkkdmedan.adapter.item.ReviewAdapter;
import com.jalmenix.gkkdmedan.adapter.item.WorkingHourAdapter;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.crt.csact;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.itm.itdact;
import com.jalmenix.gkkdmedan.act.itm.itreact;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.DaySchedule;
import com.jalmenix.gkkdmedan.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class ServiceViewFragment extends android.support.v4.app.Fragment {
    static final String TAG = ServiceViewFragment.class.getSimpleName();

    private String viewUid;
    /**
     * The listing shown here. It is set only in onCreateView, and only when the host is an
     * ItmVActivity. populateViews, every click listener and the menu handlers all dereference it,
     * so it must be non-null before populateViews runs or any listener fires.
     */
    Product item;
    /**
     * Holds the most recent like request so onDestroyView can cancel it. Each like click
     * overwrites it, so an earlier request still in flight is no longer reachable from here.
     */
    private StringRequest request;

    /**
     * Root of the inflated layout. populateViews looks up the slider indicator through it, so it
     * must be set before populateViews is called.
     */
    private View rootView;
    /**
     * Widget holder built once per view in onCreateView. All population and listener code goes
     * through it instead of calling findViewById again.
     */
    ServiceViews views;
    /**
     * Created in onCreateView. Click listeners ask it whether the user is logged in before calling
     * a server action or opening messages and purchases, and the like request reads the user token
     * from it.
     */
    SessionManager session;

    /**
     * Set to false in onCreateView and back to true in onDestroyView. The effect is that
     * populateViews runs exactly once for each created view hierarchy, including a view rebuilt
     * after the back stack returns.
     */
    private Boolean firstLoad = true;

    /**
     * Requesting an options menu here makes the host call onCreateOptionsMenu and route share and
     * download taps to onOptionsItemSelected.
     */
    public ServiceViewFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Copies every field of item into the widgets held by views and sets the visibility of the
     * purchase-related sections. It needs item, views, rootView and session already set, which
     * onCreateView ensures before calling it.
     */
    private void populateViews() {
        // set activity views
        views.toolbarTitle.setText(item.title);

        // set fragment views:
        // slider
        views.sliderPager.setAdapter(new ImagePagerAdapter(getActivity(), item.imageList));
        CircleIndicator indicator = rootView.findViewById(R.id.slider_indicator);
        // The dot indicator is attached only when there is more than one image. With zero or one
        // image it is made INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        if (item.imageList.size() > 1) {
            indicator.setViewPager(views.sliderPager);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
        // title
        views.title.setText(item.title);
        // price
        if (item.price > 0) {
            // Joins the currency and the price grouped by the device locale. For example, currency
            // "Rp" and price 25000 under Locale.US give "Rp 25,000". A price of zero or less
            // clears the text instead of showing a zero amount.
            String price = String.format(Locale.getDefault(), "%s %s",
                    item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price));
            views.price.setText(price);
        } else {
            views.price.setText(null);
        }
        // description
        views.description.setText(item.content);
        // category
        if (item.categoryId >= 0 && item.subCategoryId >= 0) {
            // Both ids are used as ordinal indexes into the CategoryGroup enum and its
            // subCategories array, so they must be within those bounds. If either id is negative
            // the text is left as it is in the layout.
            String category = String.format(Locale.getDefault(), getString(R.string.item_view_category_format),
                    getString(AppUtils.CategoryGroup.values()[item.categoryId].titleResId),
                    getString(AppUtils.CategoryGroup.values()[item.categoryId].subCategories[item.subCategoryId].titleResId)
            );
            views.category.setText(category);
        }
        // working hours
        ArrayList<DaySchedule> workingHours = new ArrayList<>();
        // Only days flagged open reach the adapter. For example, seven schedules with Monday and
        // Tuesday open give a two-row list.
        int count = item.daySchedules.length;
        for (int i = 0; i < count; i++) {
            if (item.daySchedules[i].open) {
                workingHours.add(item.daySchedules[i]);
            }
        }
        WorkingHourAdapter workingHourAdapter = new WorkingHourAdapter(getActivity(), workingHours);
        views.workingHours.setAdapter(workingHourAdapter);
        // app view (seller)
        views.sellerName.setText(item.appName);

        // counters
        views.soldCount.setText(String.valueOf(item.sold));
        views.seenCount.setText(String.valueOf(item.seen));
        views.likeCount.setText(String.valueOf(item.numLike));

        // quantity
        views.quantity.setText(getString(R.string.item_view_service_info_stock_service));
        // appointment
        views.byAppointment.setText(item.byAppointment ?
                getString(R.string.item_view_service_by_appointment_yes) :
                getString(R.string.item_view_service_by_appointment_no));
        // detailed rates
        views.sellerRateDiscussion.setText(String.format(Locale.getDefault(), getString(R.string.item_view_discussion_rate),
                item.sellerDiscussionRate));
        views.sellerRateMessage.setText(String.format(Locale.getDefault(), getString(R.string.item_view_message_rate),
                item.sellerMessageRate));

        // app icon
        String imageUrl = AppUtils.appIconUrl + item.appIcon;
        final ImageView sellerImageView = views.sellerImage;
        // Loads the seller icon as a bitmap and center-crops it. setResource then wraps the bitmap
        // in a RoundedBitmapDrawable set to circular, so the image view shows a round avatar
        // instead of the square bitmap.
        Glide.with(getActivity().getApplicationContext()).load(imageUrl).asBitmap()
                .centerCrop().dontAnimate().approximate().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(sellerImageView) {
            @Override
            protected void setResource(Bitmap resource) {
                android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(
                        ServiceViewFragment.this.getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                sellerImageView.setImageDrawable(circularBitmapDrawable);
            }
        });
        // Sets the like button's icon and click listener from the item's current flagLike. It also
        // re-enables the button.
        updateLikeButton();

        // Reviews, ratings, the info block and the buy button appear only for purchasable items.
        // For the others, every one of those widgets is hidden with GONE so the layout collapses
        // around them.
        if (item.purchasable) {
            // rating and review or discussion
            View.OnClickListener reviewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent reviewIntent = new Intent(getContext(), itreact.class);
                    reviewIntent.putExtra(AppUtils.extraSelectedListViewId, item.viewUid);
                    startActivity(reviewIntent);
                }
            };
            views.ratingLayout.setOnClickListener(reviewClickListener);
            views.reviewText.setOnClickListener(reviewClickListener);

            if (item.reviewCount > 0) {
                // review
                views.reviewList.addHeaderView(new View(getActivity()));
                // The empty header view and this empty footer view are added before setAdapter
                // below. A ListView with an adapter already set may reject added headers or
                // footers on older platforms, so this order must be kept.
                views.reviewList.addFooterView(new View(getActivity()));

                views.reviewSeeAllButton.setOnClickListener(reviewClickListener);

                // The adapter receives item.reviews. The review list is visible only when
                // reviewCount is above zero, so these reviews are shown only then.
                ReviewAdapter reviewAdapter = new ReviewAdapter(getContext(), item.reviews);
                views.reviewList.setAdapter(reviewAdapter);

                views.reviewSeeAllButton.setVisibility(View.VISIBLE);
                views.reviewList.setVisibility(View.VISIBLE);
                views.ratingText.setVisibility(View.VISIBLE);
            } else {
                views.reviewSeeAllButton.setVisibility(View.GONE);
                views.reviewList.setVisibility(View.GONE);
                views.ratingText.setVisibility(View.GONE);
            }
            // detailed reviews
            views.reviewText.setText(String.format(getString(R.string.item_view_review_count), item.reviewCount));

            // The count string resources are filled with String.format without an explicit locale,
            // unlike the locale-aware formatting used elsewhere in this method.
            views.discussionText.setText(String.format(getString(R.string.item_view_discussion_count), item.discussionCount));

            // Draws star widgets into the rating layout from the item's average review rating. The
            // seller rating later in this method is drawn the same way into its own layout.
            AppUtils.showRatingStars(getActivity(), views.ratingLayout, item.reviewRating);
            views.ratingDiscussionLayout.setVisibility(View.VISIBLE);
            views.infoLayout.setVisibility(View.VISIBLE);
            views.buyButton.setVisibility(View.VISIBLE);
        } else {
            views.reviewSeeAllButton.setVisibility(View.GONE);
            views.reviewList.setVisibility(View.GONE);
            views.ratingText.setVisibility(View.GONE);

            views.ratingDiscussionLayout.setVisibility(View.GONE);
            views.infoLayout.setVisibility(View.GONE);
            views.buyButton.setVisibility(View.GONE);
        }
        // seller rating
        AppUtils.showRatingStars(getActivity(), views.sellerRatingLayout, item.sellerRating);

        // message
        views.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen. A logged-in user opens
                // a conversation with the seller, prefilled with the title and share text, for
                // example "Title\nshare\n\n". Nothing happens when the item has no seller
                // appViewUid.
                if (session.isLoggedIn()) {
                    if (item.appViewUid != null) {
                        Intent intent = new Intent(getContext(), msgcvnac.class);
                        intent.putExtra(AppUtils.extraSelectedMessageContent, item.title + "\n" + item.share + "\n\n");
                        // The conversation is with the item's seller.
                        intent.putExtra(AppUtils.extraSelectedMessageToViewId, item.appViewUid);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), LgnAct.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Chooses between two listeners according to item.flagLike. The liked state shows the filled
     * icon and sends flag_like 0 on click; the unliked state shows the transparent icon and sends
     * 1. After a successful response the stored flag changes and this method runs again, swapping
     * both the icon and the listener.
     */
    void updateLikeButton() {
        // like button
        if (item.flagLike) {
            views.likeFab.setImageResource(R.drawable.like);
            views.likeFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed per branch: a liked item asks the server to unlike it. getParams reads
                    // this captured value when Volley builds the request body.
                    boolean setLike = false;
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        if (session.isLoggedIn()) {
                            // Disabling the button blocks repeated taps while the request is
                            // pending. Every response path turns it back on: the direct error
                            // branches, the JSON catch, the Volley error listener and the call to
                            // updateLikeButton.
                            views.likeFab.setEnabled(false);

                            String method = "like_item";

                            // Any server-side or parsing failure leaves item.flagLike unchanged,
                            // so the icon keeps showing the old state and the button is simply
                            // enabled again.
                            request = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            String resp = (String) response;
                                            Log.d(TAG, String.format("[%s][%s] %s", method, AppUtils.keyResponse, resp));
                                            try {
                                                JSONObject jObj = new JSONObject(resp);
                                                if (!jObj.getBoolean(AppUtils.keyError)) {
                                                    // isNull is true both for a missing key and for a
                                                    // JSON null. Either way the like state stays
                                                    // unchanged and only the button is re-enabled.
                                                    if (!jObj.isNull("flag_like")) {
                                                        int newFlagLike = jObj.getInt("flag_like");
                                                        // The server's value, not the requested one, decides
                                                        // the new state. Any positive number means liked;
                                                        // zero or less means not liked.
                                                        item.flagLike = (newFlagLike > 0);
                                                        updateLikeButton();
                                                    } else {
                                                        views.likeFab.setEnabled(true);
                                                    }
                                                } else {
                                                    // The server's error message is logged and also
                                                    // shown to the user as a short toast.
                                                    String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", method, AppUtils.valueError, errorMsg));

                                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                                    views.likeFab.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                // Thrown when the body is not JSON or the error key
                                                // is missing or not a boolean.
                                                e.printStackTrace();
                                                views.likeFab.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Covers Volley-level failures such as timeouts or
                                            // non-2xx responses. Only the log records these; the
                                            // user sees no message.
                                            Log.e(TAG, String.format("[%s][%s] %s",
                                                    method, AppUtils.valueError, error.getMessage()));
                                            views.likeFab.setEnabled(true);
                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // Volley calls getParams when it builds the form-encoded POST
                                    // body. The hl value is the language's display name, such as
                                    // "English", not a language code.
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("view_uid", item.viewUid);
                                    params.put("flag_like", setLike? "1" : "0");
                                    return params;
                                }
                            };
                            // Adding request to request queue
                            AppController.getInstance().addToRequestQueue(request, method);
                        } else {
                            Intent intent = new Intent(getContext(), LgnAct.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Unliked state: the transparent icon is shown and the listener below is the mirror of
            // the liked one. It differs only in sending flag_like 1.
            views.likeFab.setImageResource(R.drawable.like_transparent);
            views.likeFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed to true in this branch, so a tap asks the server to mark the item as
                    // liked.
                    boolean setLike = true;
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        if (session.isLoggedIn()) {
                            views.likeFab.setEnabled(false);

                            String method = "like_item";

                            // The request goes into the shared request field, replacing any
                            // earlier one, so onDestroyView can cancel it.
                            request = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            String resp = (String) response;
                                            Log.d(TAG, String.format("[%s][%s] %s", method, AppUtils.keyResponse, resp));
                                            try {
                                                JSONObject jObj = new JSONObject(resp);
                                                if (!jObj.getBoolean(AppUtils.keyError)) {
                                                    // Same handling as in the liked branch: only a
                                                    // non-null flag_like in a successful response
                                                    // changes the item's state and rebinds the button.
                                                    if (!jObj.isNull("flag_like")) {
                                                        int newFlagLike = jObj.getInt("flag_like");
                                                        item.flagLike = (newFlagLike > 0);
                                                        updateLikeButton();
                                                    } else {
                                                        views.likeFab.setEnabled(true);
                                                    }
                                                } else {
                                                    String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", method, AppUtils.valueError, errorMsg));

                                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                                    views.likeFab.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                views.likeFab.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e(TAG, String.format("[%s][%s] %s",
                                                    method, AppUtils.valueError, error.getMessage()));
                                            views.likeFab.setEnabled(true);
                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("view_uid", item.viewUid);
                                    params.put("flag_like", setLike? "1" : "0");
                                    return params;
                                }
                            };
                            // Adding request to request queue
                            AppController.getInstance().addToRequestQueue(request, method);
                        } else {
                            Intent intent = new Intent(getContext(), LgnAct.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // This runs after either branch, so it is also the step that re-enables the button after a
        // successful response calls updateLikeButton.
        views.likeFab.setEnabled(true);
    }

    /**
     * Builds and configures the view on every creation. Listeners that do not depend on item data
     * are set here; everything tied to the item's values happens in populateViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_svc, container, false);
        // The holder looks up toolbarTitle in the activity, so the activity's content must already
        // be set. It is also stored as the root view's tag.
        views = new ServiceViews(rootView, getActivity());
        rootView.setTag(views);

        // Read from the launching intent. The item itself comes from the host activity further
        // down.
        viewUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);
        session = new SessionManager(getContext());

        // slider layout
        TypedValue typedValue = new TypedValue();
        // The third argument of getValue resolves references, and the dimen resource holds a float
        // ratio of slider height to screen width.
        getResources().getValue(R.dimen.item_service_slider_height_from_width_ratio, typedValue, true);
        float sliderHeightRatio = typedValue.getFloat();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a ratio of 0.75 on a screen 1080 pixels wide gives 810 pixels. The cast
        // truncates any fractional part.
        int sliderHeight = (int) (sliderHeightRatio * metrics.widthPixels);

        RelativeLayout.LayoutParams layoutParamsSliderLayout =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sliderHeight);
        // Replacing the layout params keeps MATCH_PARENT as the width. It also drops any
        // RelativeLayout rules the slider layout had in XML.
        views.sliderLayout.setLayoutParams(layoutParamsSliderLayout);

        // The discussion icon and its count text share this listener. It opens the discussion
        // screen keyed by the item's viewUid.
        View.OnClickListener discussionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent discussionIntent = new Intent(getContext(), itdact.class);
                discussionIntent.putExtra(AppUtils.extraSelectedListViewId, item.viewUid);
                startActivity(discussionIntent);
            }
        };
        views.discussionIcon.setOnClickListener(discussionListener);
        views.discussionText.setOnClickListener(discussionListener);

        // A tap does nothing when the item has no seller appViewUid. Otherwise it opens the
        // service order form, or sends a logged-out user to the login screen first.
        views.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.appViewUid != null) {
                    if (session.isLoggedIn()) {
                        Intent serviceFormIntent = new Intent(getContext(), csact.class);
                        serviceFormIntent.putExtra(AppUtils.extraSelectedListViewId, item.viewUid);
                        startActivity(serviceFormIntent);
                    } else {
                        Intent intent = new Intent(getContext(), LgnAct.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Opens the seller's app view screen keyed by appViewUid, without checking it for null.
        views.sellerViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appViewIntent = new Intent(getContext(), AppViewActivity.class);
                appViewIntent.putExtra(AppUtils.extraSelectedAppViewId, item.appViewUid);
                startActivity(appViewIntent);
            }
        });

        // theme
        AppUtils.applyThemeTextColor(getContext(), rootView.findViewById(R.id.price));
        // Applies the current theme colors to the price, the seller button, the buy button
        // background and the see-all button.
        AppUtils.applyThemeTextColor(getContext(), rootView.findViewById(R.id.seller_info_view_button));
        AppUtils.applyThemeBackground(getContext(), rootView.findViewById(R.id.button_buy));
        AppUtils.applyThemeTextColor(getContext(), views.reviewSeeAllButton);

        // True only on the first pass after construction or after onDestroyView. The views are
        // filled only then.
        if (firstLoad) {
            firstLoad = false;
            // retrieve item from the hosting activity
            if (getActivity() instanceof ItmVActivity) {
                // Reads the Product straight from the hosting activity's field. If the host is
                // another activity type, item keeps its earlier value.
                item = ((ItmVActivity)getActivity()).item;
            }
            populateViews();
        }
        return rootView;
    }

    /**
     * Inflates the shared list menu, which has the share and download entries handled below.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);
    }

    /**
     * Handles share and download. The result always comes from the superclass, even when one of
     * those actions ran.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Asks the system to clear the chosen share target from the task when the task is
            // reset.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_TEXT, item.share);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.list_share_chooser)));
        } else if (id == R.id.download && item.imageList.size() > 0) {
            // The download uses the page showing at tap time (an item without images has none) to
            // build the URL and to name the saved file, even if the pager turns while it loads.
            final int currentPage =views.sliderPager.getCurrentItem();
            // Only the file name is stored per image. The full URL comes from prefixing it with
            // the list image base URL, and the same name becomes the saved file's name.
            String imageUrl = AppUtils.listImageUrl + item.imageList.get(currentPage);

            // Glide calls this after decoding the image. It casts the resource to Bitmap, which
            // matches the asBitmap load below, and saves it to the gallery.
            com.bumptech.glide.request.target.SimpleTarget target = new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                    Bitmap bitmap = (Bitmap) resource;
                    AppUtils.saveBitmapToGallery(ServiceViewFragment.this.getContext(), bitmap,
                            item.imageList.get(currentPage));
                }
            };
            // Loading with the application context ties the download to the app's lifetime instead
            // of this fragment's.
            Glide.with(getContext().getApplicationContext()).load(imageUrl).asBitmap().into(target);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroyView() {
        // cancel a pending like request
        if (request != null) {
            // Sets the cancel flag on the last like request so its callbacks stop touching views
            // after they go away. Only the most recent request is held in the request field.
            request.cancel();
        }
        super.onDestroyView();
        // Resetting after the view is torn down makes the next onCreateView fetch the item again
        // and repopulate the new widgets.
        firstLoad = true;
    }

    /**
     * Holds one reference to each widget of the service detail layout. It is built once per view
     * so population code does not repeat lookups.
     */
    public static final class ServiceViews {
        public final TextView toolbarTitle;

        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;

        public final TextView title;
        public final TextView price;
        public final TextView description;

        public final TextView category;
        public final ListView workingHours;

        public final TextView sellerName;
        public final ImageView sellerImage;
        public final Button sellerViewButton;

        public final TextView byAppointment;
        public final LinearLayout infoLayout;

        public final TextView soldCount;
        public final TextView seenCount;
        public final TextView likeCount;

        public final TextView quantity;
        public final FloatingActionButton likeFab;
        public final TextView reviewText;
        public final LinearLayout ratingLayout;

        public final LinearLayout sellerRatingLayout;
        public final ListView reviewList;
        public final Button reviewSeeAllButton;
        public final TextView ratingText;

        public final ImageView discussionIcon;
        public final TextView discussionText;

        public final TextView sellerRateDiscussion;
        public final TextView sellerRateMessage;
        public final Button buyButton;
        public final Button messageButton;
        public final RelativeLayout ratingDiscussionLayout;

        /**
         * Every widget is looked up in the fragment's root view except the toolbar title, which
         * lives in the hosting activity's layout. A missing id leaves that field null.
         */
        public ServiceViews(View view, Activity activity) {
            toolbarTitle = activity.findViewById(R.id.toolbar_title);

            sliderLayout = view.findViewById(R.id.slider_layout);
            sliderPager = view.findViewById(R.id.slider_pager);

            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            description = view.findViewById(R.id.service_info_description);

            category = view.findViewById(R.id.service_info_category);
            workingHours = view.findViewById(R.id.service_info_working_hour);

            byAppointment = view.findViewById(R.id.service_info_by_appointment);

            sellerViewButton = view.findViewById(R.id.seller_info_view_button);
            sellerName = view.findViewById(R.id.seller_info_name);
            sellerImage = view.findViewById(R.id.seller_info_image);

            soldCount = view.findViewById(R.id.service_sold);
            seenCount = view.findViewById(R.id.service_seen);
            likeCount = view.findViewById(R.id.service_like);

            quantity = view.findViewById(R.id.service_quantity);
            likeFab = view.findViewById(R.id.like_fab);

            reviewText = view.findViewById(R.id.review_text);
            ratingLayout = view.findViewById(R.id.rating_layout);

            sellerRatingLayout = view.findViewById(R.id.seller_rating_layout);
            reviewList = view.findViewById(R.id.review_list);
            reviewSeeAllButton = view.findViewById(R.id.review_see_all);
            ratingText = view.findViewById(R.id.service_rating_text);

            discussionIcon = view.findViewById(R.id.discussion_icon);
            discussionText = view.findViewById(R.id.discussion_text);

            sellerRateDiscussion = view.findViewById(R.id.seller_info_rate_discussion);
            sellerRateMessage = view.findViewById(R.id.seller_info_rate_message);

            buyButton = view.findViewById(R.id.button_buy);
            messageButton = view.findViewById(R.id.button_message);

            ratingDiscussionLayout = view.findViewById(R.id.rating_discussion_layout);
            infoLayout = view.findViewById(R.id.info_layout);
        }
    }
}
