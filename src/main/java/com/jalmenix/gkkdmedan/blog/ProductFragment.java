/*
 * Shows one product in a fragment. onCreateView() inflates the layout, gathers its views in a
 * ViewHolder, sizes the image slider from the screen width and, on a first bind, fills the views
 * from the product held by the host activity when it is an ItmVActivity. Click handlers start
 * other activities with the product's ids as extras, and the buy and like buttons post Volley
 * requests through AppController's queue. updateLikeButton() swaps the like icon and handler each
 * time the server returns a new like state, and the options menu shares the product text or saves
 * the slider's current image. onDestroyView() cancels pending requests and resets firstLoad so a
 * recreated view is bound again.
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
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.itm.itdact;
import com.jalmenix.gkkdmedan.act.itm.itreact;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class ProductFragment extends android.support.v4.app.Fragment {
    /**
     * Log tag for the request and response lines written by the buy and like handlers.
     */
    static final String TAG = ProductFragment.class.getSimpleName();
    /**
     * Replaced on every onCreateView(); handlers and network callbacks read this field when they
     * run, so they reach the holder of the latest view.
     */
    ViewHolder viewHolder;
    private View rootView;
    /**
     * Assigned during the first bind; every click handler, request parameter and menu action reads
     * it when it runs rather than copying values at setup.
     */
    Product product;
    /**
     * Binding of product data runs only while this is true. It is cleared on first bind and set
     * again in onDestroyView(), so the next onCreateView() call rebinds.
     */
    private Boolean firstLoad = true;
    private String itemUid;
    /**
     * Holds the latest like request, replaced on each like click, so onDestroyView() can cancel
     * it.
     */
    StringRequest likeRequest;
    StringRequest cartRequest;
    /**
     * Created again on each onCreateView(); supplies the login check and the user token sent in
     * request parameters.
     */
    SessionManager session;

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu() and
     * onOptionsItemSelected() on this fragment.
     */
    public ProductFragment(){ setHasOptionsMenu(true); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_pdct, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        // Keeps the holder on the root view as its tag.
        rootView.setTag(viewHolder);

        // Reads the selected id from the host activity's launch intent, under the same extra key
        // the click handlers use for product.viewUid.
        itemUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedListViewId);
        session = new SessionManager(getContext());

        // The slider height is the ratio from the dimension resource times the screen width; with
        // a ratio of 0.75 and a width of 1080 px the height is 810 px. getFloat() needs the
        // resource to be stored as a float.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.item_slider_height_from_width_ratio, typedValue, true);
        float imageHeightRatio = typedValue.getFloat();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int imageHeight = (int) (imageHeightRatio * metrics.widthPixels);

        // Full width with the derived height keeps the slider's aspect ratio the same on every
        // screen width.
        RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        viewHolder.sliderLayout.setLayoutParams(sliderLayoutParams);

        // The discussion icon and the discussion text both open itdact with the product's viewUid.
        viewHolder.discussionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), itdact.class);
                intent.putExtra(AppUtils.extraSelectedListViewId, product.viewUid);
                startActivity(intent);
            }
        });
        viewHolder.discussionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), itdact.class);
                intent.putExtra(AppUtils.extraSelectedListViewId, product.viewUid);
                startActivity(intent);
            }
        });
        // Buy flow: nothing happens while product.appViewUid is null; offline shows a toast; a
        // logged-out user is sent to LgnAct; otherwise the item is posted to the cart URL.
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.appViewUid != null) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        if (session.isLoggedIn()) {
                            // Disabling the button stops a second cart request while one is
                            // pending; each response and error path below enables it again.
                            viewHolder.buyButton.setEnabled(false);

                            // The request is kept in cartRequest, apart from the like request, so
                            // onDestroyView() can flag it when the view goes.
                            cartRequest = new StringRequest(Request.Method.POST, AppUtils.itemAddCartUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            // The listener is declared without a type argument, so
                                            // the body arrives as Object and is cast back to the
                                            // String a StringRequest delivers.
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "add_cart", AppUtils.keyResponse, response));
                                            try {
                                                JSONObject jsonResponse = new JSONObject(response);

                                                // The server answers with a JSON object whose
                                                // boolean under AppUtils.keyError is false on
                                                // success; the next screen then gets the seller id
                                                // and the product's origin province, city and
                                                // district.
                                                if (!jsonResponse.getBoolean(AppUtils.keyError)) {
                                                    Intent intent = new Intent(getContext(), ctact.class);
                                                    intent.putExtra(AppUtils.extraSelectedAppViewId, product.appViewUid);
                                                    intent.putExtra(AppUtils.extraSelectedListOriginProvince, product.provinceId);
                                                    intent.putExtra(AppUtils.extraSelectedListOriginCity, product.cityId);
                                                    intent.putExtra(AppUtils.extraSelectedListOriginDistrict, product.districtId);
                                                    intent.putExtra(AppUtils.extraSelectedListOriginNameDistrict, product.districtName);
                                                    ProductFragment.this.startActivity(intent);
                                                    viewHolder.buyButton.setEnabled(true);
                                                } else {
                                                    // If the error message key is missing, getString()
                                                    // throws and the catch below still enables the
                                                    // button.
                                                    String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "add_cart", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(),
                                                            errorMessage,
                                                            Toast.LENGTH_SHORT).show();
                                                    viewHolder.buyButton.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                viewHolder.buyButton.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The message can be null; String.format then writes
                                            // "null" into the log line.
                                            String message = error.getMessage();
                                            Log.e(TAG, String.format("[%s][%s] %s", "add_cart", AppUtils.valueError, message));
                                            viewHolder.buyButton.setEnabled(true);
                                        }
                                    }) {
                                // Volley calls getParams() when it builds the POST body and sends
                                // these pairs form-encoded. The language is sent as a display
                                // name, for example "English" under an English default locale.
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("view_uid", product.viewUid);

                                    return params;
                                }
                            };

                            // The "add_cart" tag groups this request in the shared queue.
                            AppController.getInstance().addToRequestQueue(cartRequest, "add_cart");
                        } else {
                            Intent intent = new Intent(getContext(), LgnAct.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Opens AppViewActivity for the seller; unlike the buy handler this one does not check
        // appViewUid for null.
        viewHolder.sellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppViewActivity.class);
                intent.putExtra(AppUtils.extraSelectedAppViewId, product.appViewUid);
                startActivity(intent);
            }
        });

        // Theme colours are applied on every view creation, outside the firstLoad block, because
        // each call inflates fresh views.
        TextView price = (TextView) rootView.findViewById(R.id.price);
        AppUtils.applyThemeTextColor(getContext(), price);
        TextView sellerInfoViewButton = (TextView) rootView.findViewById(R.id.seller_info_view_button);
        AppUtils.applyThemeTextColor(getContext(), sellerInfoViewButton);
        // Looks up the same button_buy view the holder keeps as buyButton, only to set its themed
        // background.
        View buyButton = rootView.findViewById(R.id.button_buy);
        AppUtils.applyThemeBackground(getContext(), buyButton);
        AppUtils.applyThemeTextColor(getContext(), viewHolder.reviewSeeAllButton);

        // Everything inside runs once per view lifetime; the flag is cleared at once so nothing in
        // the block binds twice.
        if (firstLoad) {
            firstLoad = false;

            // When the host is not an ItmVActivity, product keeps whatever value it already had.
            if (getActivity() instanceof ItmVActivity) product = ((ItmVActivity) getActivity()).item;

            viewHolder.toolbarTitle.setText(product.title);

            // The indicator is wired up only for more than one image; with one image it is hidden
            // with INVISIBLE, so it still takes its space in the layout.
            viewHolder.sliderPager.setAdapter(new ImagePagerAdapter(getActivity(), product.imageList));
            CircleIndicator circleIndicator = (CircleIndicator) rootView.findViewById(R.id.slider_indicator);
            if (product.imageList.size() > 1) {
                circleIndicator.setViewPager(viewHolder.sliderPager);
            } else {
                circleIndicator.setVisibility(View.INVISIBLE);
            }

            viewHolder.title.setText(product.title);
            // A positive price is shown as currency, a space and the locale's grouped number;
            // currency "IDR" and price 1500000 under an English locale give "IDR 1,500,000". Zero
            // or a negative price clears the text.
            if (product.price > 0) {
                viewHolder.price.setText(String.format(Locale.getDefault(), "%s %s", product.currency,
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(product.price)));
            } else {
                viewHolder.price.setText(null);
            }
            viewHolder.description.setText(product.content);

            // Both ids index into the CategoryGroup enum values and that group's subCategories
            // array, so they must be within those bounds; a negative id leaves the category text
            // as laid out.
            if (product.categoryId >= 0 && product.subCategoryId >= 0) {
                viewHolder.category.setText(String.format(Locale.getDefault(),
                        getString(R.string.item_view_category_format),
                        getString(AppUtils.CategoryGroup.values()[product.categoryId].titleResId),
                        getString(AppUtils.CategoryGroup.values()[product.categoryId].subCategories[product.subCategoryId].titleResId)));
            }

            // Weight, origin and shipping details appear only when useExpedition is exactly 1 and
            // the product can be bought; otherwise the whole block is removed from the layout.
            if (product.useExpedition == 1 && product.purchasable) {
                viewHolder.weight.setText(String.format(Locale.getDefault(),
                        getString(R.string.item_view_weight_format),
                        product.weight));
                viewHolder.origin.setText(String.format(Locale.getDefault(),
                        getString(R.string.item_view_origin_format),
                        product.districtName,
                        product.cityName,
                        product.provinceName));
                viewHolder.expedition.setText(product.expedition);
                viewHolder.expeditionLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.expeditionLayout.setVisibility(View.GONE);
            }

            viewHolder.sellerName.setText(product.appName);
            // Counts are shown as plain numbers with no locale grouping.
            viewHolder.soldCount.setText(String.valueOf(product.sold));
            viewHolder.seenCount.setText(String.valueOf(product.seen));
            viewHolder.likeCount.setText(String.valueOf(product.numLike));
            viewHolder.quantity.setText(String.valueOf(product.quantity));
            viewHolder.sellerRateDiscussion.setText(String.format(Locale.getDefault(),
                    getString(R.string.item_view_discussion_rate),
                    product.sellerDiscussionRate));
            viewHolder.sellerRateMessage.setText(String.format(Locale.getDefault(),
                    getString(R.string.item_view_message_rate),
                    product.sellerMessageRate));

            // The seller icon URL is the base icon URL with the product's icon file name appended.
            final String imageUrl = AppUtils.appIconUrl + product.appIcon;
            final ImageView sellerImageView = viewHolder.sellerImage;
            // Loading through the application context ties the Glide request to the application
            // lifecycle rather than to this fragment.
            Glide.with(getActivity().getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop().dontAnimate()
                    .approximate()
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(sellerImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Shows the seller icon as a circle
                            android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(ProductFragment.this.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            sellerImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // Sets the like icon and click handler that match product.flagLike and enables the
            // button.
            updateLikeButton();

            // Only a purchasable product shows reviews, rating, discussion, info and the buy
            // button; otherwise all of these are hidden with GONE.
            if (product.purchasable) {
                View.OnClickListener reviewClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), itreact.class);
                        intent.putExtra(AppUtils.extraSelectedListViewId, product.viewUid);
                        startActivity(intent);
                    }
                };
                viewHolder.ratingLayout.setOnClickListener(reviewClickListener);
                viewHolder.reviewText.setOnClickListener(reviewClickListener);

                // The empty header and footer views act as spacers around the reviews; they are
                // added before setAdapter(), the order ListView needs on older platform versions.
                // This runs once per fresh ListView because of the firstLoad gate.
                if (product.reviewCount > 0) {
                    viewHolder.reviewList.addHeaderView(new View(getActivity()));
                    viewHolder.reviewList.addFooterView(new View(getActivity()));
                    viewHolder.reviewSeeAllButton.setOnClickListener(reviewClickListener);
                    ReviewAdapter adapter = new ReviewAdapter(getContext(), product.reviews);
                    viewHolder.reviewList.setAdapter(adapter);
                    viewHolder.reviewSeeAllButton.setVisibility(View.VISIBLE);
                    viewHolder.reviewList.setVisibility(View.VISIBLE);
                    viewHolder.ratingText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
                    viewHolder.reviewList.setVisibility(View.GONE);
                    viewHolder.ratingText.setVisibility(View.GONE);
                }

                // Review and discussion counts are filled in even when zero.
                viewHolder.reviewText.setText(String.format(getString(R.string.item_view_review_count), product.reviewCount));
                viewHolder.discussionText.setText(String.format(getString(R.string.item_view_discussion_count), product.discussionCount));

                // AppUtils.showRatingStars() draws the product's review rating into ratingLayout.
                AppUtils.showRatingStars(getActivity(), viewHolder.ratingLayout, product.reviewRating);

                viewHolder.ratingDiscussionLayout.setVisibility(View.VISIBLE);
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.buyButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.reviewSeeAllButton.setVisibility(View.GONE);
                viewHolder.reviewList.setVisibility(View.GONE);
                viewHolder.ratingText.setVisibility(View.GONE);
                viewHolder.ratingDiscussionLayout.setVisibility(View.GONE);
                viewHolder.infoLayout.setVisibility(View.GONE);
                viewHolder.buyButton.setVisibility(View.GONE);
            }

            // The seller rating is drawn whether or not the product can be bought.
            AppUtils.showRatingStars(getActivity(), viewHolder.sellerRatingLayout, product.sellerRating);

            // The login check comes first, so a logged-out user reaches LgnAct even when the
            // seller id is null.
            viewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isLoggedIn()) {
                        if (product.appViewUid != null) {
                            Intent intent = new Intent(getContext(), msgcvnac.class);
                            // The message is prefilled with the title, the share text and a blank
                            // line; title "Shoes" and share text "S" give "Shoes\nS\n\n".
                            intent.putExtra(AppUtils.extraSelectedMessageContent, product.title + "\n"
                                    + product.share + "\n\n");
                            // The conversation is with the product's seller.
                            intent.putExtra(AppUtils.extraSelectedMessageToViewId, product.appViewUid);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LgnAct.class);
                        startActivity(intent);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Picks the like icon and click handler from product.flagLike. Each handler posts the opposite
     * flag; on success with a flag_like value, it stores that flag (greater than 0 means liked)
     * and calls this method again, so the icon and handler swap. It ends by enabling the button,
     * which is how the success path re-enables it.
     */
    void updateLikeButton() {
        if (product.flagLike) {
            viewHolder.likeButton.setImageResource(R.drawable.like);
            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        if (session.isLoggedIn()) {
                            // Stays disabled until a response or error; on success it is enabled
                            // again by the recursive updateLikeButton() call.
                            viewHolder.likeButton.setEnabled(false);

                            likeRequest = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.keyResponse, response));
                                            try {
                                                JSONObject jsonResponse = new JSONObject(response);

                                                if (!jsonResponse.getBoolean(AppUtils.keyError)) {
                                                    // A missing or null flag_like keeps the current
                                                    // state and only enables the button again; a
                                                    // response with flag_like 0 clears flagLike and
                                                    // installs the icon and handler that send "1".
                                                    if (!jsonResponse.isNull("flag_like")){
                                                        product.flagLike = jsonResponse.getInt("flag_like") > 0;
                                                        updateLikeButton();
                                                    } else {
                                                        viewHolder.likeButton.setEnabled(true);
                                                    }
                                                } else {
                                                    // A missing error message makes getString() throw,
                                                    // and the catch still enables the button.
                                                    String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(),
                                                            errorMessage,
                                                            Toast.LENGTH_SHORT).show();
                                                    viewHolder.likeButton.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                viewHolder.likeButton.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Network or server failures leave flagLike and the
                                            // icon as they were.
                                            String message = error.getMessage();
                                            Log.e(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.valueError, message));
                                            viewHolder.likeButton.setEnabled(true);
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("view_uid", product.viewUid);
                                    // "0" unlikes, as this handler runs only while the item is
                                    // liked.
                                    params.put("flag_like", "0");

                                    return params;
                                }
                            };

                            // Both like handlers queue under the same "like_item" tag.
                            AppController.getInstance().addToRequestQueue(likeRequest, "like_item");
                        } else {
                            Intent intent = new Intent(getContext(), LgnAct.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Not liked: the transparent icon and a handler that asks the server to set the like.
            viewHolder.likeButton.setImageResource(R.drawable.like_transparent);
            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        if (session.isLoggedIn()) {
                            viewHolder.likeButton.setEnabled(false);

                            likeRequest = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object result) {
                                            String response = (String) result;
                                            Log.d(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.keyResponse, response));
                                            try {
                                                JSONObject jsonResponse = new JSONObject(response);

                                                if (!jsonResponse.getBoolean(AppUtils.keyError)) {
                                                    // Same handling as the liked branch: a present
                                                    // flag_like decides the new state, a null or missing
                                                    // one only enables the button.
                                                    if (!jsonResponse.isNull("flag_like")){
                                                        product.flagLike = jsonResponse.getInt("flag_like") > 0;
                                                        updateLikeButton();
                                                    } else {
                                                        viewHolder.likeButton.setEnabled(true);
                                                    }
                                                } else {
                                                    // As in the liked branch, a missing error message is
                                                    // caught by the JSONException handler below.
                                                    String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);
                                                    Log.e(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.valueError, errorMessage));
                                                    Toast.makeText(getContext(),
                                                            errorMessage,
                                                            Toast.LENGTH_SHORT).show();
                                                    viewHolder.likeButton.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                viewHolder.likeButton.setEnabled(true);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The error leaves flagLike unchanged; only the button
                                            // is enabled again.
                                            String message = error.getMessage();
                                            Log.e(TAG, String.format("[%s][%s] %s", "like_item", AppUtils.valueError, message));
                                            viewHolder.likeButton.setEnabled(true);
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                    params.put("view_uid", product.viewUid);
                                    // "1" likes, as this handler runs only while the item is not
                                    // liked.
                                    params.put("flag_like", "1");

                                    return params;
                                }
                            };

                            // Queued under "like_item", the same tag as the unlike request.
                            AppController.getInstance().addToRequestQueue(likeRequest, "like_item");
                        } else {
                            Intent intent = new Intent(getContext(), LgnAct.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Runs after either branch, so the button is usable once a handler is in place, including
        // after a successful response re-enters this method.
        viewHolder.likeButton.setEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Inflates the shared list menu; only its share and download items are handled below.
        inflater.inflate(R.menu.list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share sends product.share as plain text through a chooser;
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen activity from the task when the
        // task is reset.
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_TEXT, product.share);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.list_share_chooser)));
        } else if (itemId == R.id.download && product.imageList.size() > 0) {
            // Downloads the image on the pager's current page (an item without images has none)
            // and names the saved file after it, even if the pager turns before the bitmap arrives.
            final String imageName = product.imageList.get(viewHolder.sliderPager.getCurrentItem());
            // The image URL is the list image base URL with the image's file name appended.
            String imageUrl = AppUtils.listImageUrl + imageName;
            // Glide hands the decoded bitmap to the target, which saves it to the gallery through
            // AppUtils under the name fixed above.
            Glide.with(getContext().getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            AppUtils.saveBitmapToGallery(ProductFragment.this.getContext(), bitmap, imageName);
                        }
                    });
        }
        // Both handled items also fall through to the superclass, which returns false by default,
        // so the selection is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending like request
        if (likeRequest != null) likeRequest.cancel();
        super.onDestroyView();
        // Cancels the pending cart request
        if (cartRequest != null) cartRequest.cancel();
        // Resets after super.onDestroyView() so the next view creation binds the product again.
        firstLoad = true;
    }

    /**
     * Looks up every view once per inflated layout so binding and handlers need no repeated
     * findViewById calls. All fields are final and belong to one view instance.
     */
    public static final class ViewHolder {
        public final TextView toolbarTitle;
        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;
        public final TextView title;
        public final TextView price;
        public final TextView description;
        public final TextView category;
        public final TextView weight;
        public final TextView origin;
        public final TextView expedition;
        public final Button sellerButton;
        public final TextView sellerName;
        public final ImageView sellerImage;
        public final TextView soldCount;
        public final TextView seenCount;
        public final TextView likeCount;
        public final TextView quantity;
        public final FloatingActionButton likeButton;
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
        public final LinearLayout infoLayout;
        public final RelativeLayout expeditionLayout;

        public ViewHolder(View view, Activity activity) {
            // The toolbar title lives in the activity's layout, not the fragment's, so it is
            // looked up through the activity.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            sliderLayout = (RelativeLayout) view.findViewById(R.id.slider_layout);
            sliderPager = (ViewPager) view.findViewById(R.id.slider_pager);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            description = (TextView) view.findViewById(R.id.product_info_description);
            category = (TextView) view.findViewById(R.id.product_info_category);
            weight = (TextView) view.findViewById(R.id.product_info_weight);
            origin = (TextView) view.findViewById(R.id.product_info_origin);
            expedition = (TextView) view.findViewById(R.id.product_info_expedition);
            sellerButton = (Button) view.findViewById(R.id.seller_info_view_button);
            sellerName = (TextView) view.findViewById(R.id.seller_info_name);
            sellerImage = (ImageView) view.findViewById(R.id.seller_info_image);
            soldCount = (TextView) view.findViewById(R.id.product_sold);
            seenCount = (TextView) view.findViewById(R.id.product_seen);
            likeCount = (TextView) view.findViewById(R.id.product_like);
            quantity = (TextView) view.findViewById(R.id.product_quantity);
            likeButton = (FloatingActionButton) view.findViewById(R.id.like_fab);
            reviewText = (TextView) view.findViewById(R.id.review_text);
            ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
            sellerRatingLayout = (LinearLayout) view.findViewById(R.id.seller_rating_layout);
            reviewList = (ListView) view.findViewById(R.id.review_list);
            reviewSeeAllButton = (Button) view.findViewById(R.id.review_see_all);
            ratingText = (TextView) view.findViewById(R.id.product_rating_text);
            discussionIcon = (ImageView) view.findViewById(R.id.discussion_icon);
            discussionText = (TextView) view.findViewById(R.id.discussion_text);
            sellerRateDiscussion = (TextView) view.findViewById(R.id.seller_info_rate_discussion);
            sellerRateMessage = (TextView) view.findViewById(R.id.seller_info_rate_message);
            // Same id as the button onCreateView() looks up again for its themed background.
            buyButton = (Button) view.findViewById(R.id.button_buy);
            messageButton = (Button) view.findViewById(R.id.button_message);
            ratingDiscussionLayout = (RelativeLayout) view.findViewById(R.id.rating_discussion_layout);
            infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
            expeditionLayout = (RelativeLayout) view.findViewById(R.id.expedition_layout);
        }
    }
}
