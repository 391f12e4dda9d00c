/*
 * Shows one blog post in a fragment. When the view is created it sizes an image slider from the
 * screen width, takes the post from the hosting item activity, and fills in the title, text,
 * category, like button and message button. After each server reply, updateLikeButton rebuilds the
 * like button, so its icon, click handler and enabled state follow item.flagLike. The options menu
 * shares the post text or saves the slider's current image to the gallery. Destroying the view
 * cancels the pending like request and sets needsBind so the next view gets filled again.
 */
package com.jalmenix.gkkdmedan.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;
import com.jalmenix.gkkdmedan.act.msg.msgcvnac;
import com.jalmenix.gkkdmedan.adapter.item.ImagePagerAdapter;
import com.jalmenix.gkkdmedan.model.Product;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class BlogFragment extends Fragment {

    /**
     * Tag for the like request's response and error logs.
     */
    static final String TAG = BlogFragment.class.getSimpleName();

    /**
     * Holds the widgets looked up once per onCreateView; an instance is also stored as the root
     * view's tag.
     */
    public final static class Views {
        public final TextView toolbarTitle;
        public final RelativeLayout sliderLayout;
        public final ViewPager sliderPager;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView categoryView;
        public final FloatingActionButton likeButton;
        public final Button messageButton;

        public Views(final View rootView, final Activity activity) {
            // The toolbar title is looked up in the activity, not in rootView, because it lives in
            // the host's layout rather than in frg_blog.
            this.toolbarTitle = (TextView)activity.findViewById(R.id.toolbar_title);
            this.sliderLayout = (RelativeLayout)rootView.findViewById(R.id.slider_layout);
            this.sliderPager = (ViewPager)rootView.findViewById(R.id.slider_pager);
            this.titleView = (TextView)rootView.findViewById(R.id.title);
            this.descriptionView = (TextView)rootView.findViewById(R.id.blog_info_description);
            this.categoryView = (TextView)rootView.findViewById(R.id.blog_info_category);
            this.likeButton = (FloatingActionButton)rootView.findViewById(R.id.like_fab);
            this.messageButton = (Button)rootView.findViewById(R.id.button_message);
        }
    }

    private View rootView;
    Views views;
    SessionManager session;

    /**
     * Guards the binding block in onCreateView; onDestroyView sets it back to true, so every newly
     * created view is filled with the post's data once.
     */
    private Boolean needsBind = true;

    /**
     * The post on screen. onCreateView assigns it from ItmVActivity, and the like requests, menu
     * actions and message button read it later.
     */
    Product item;

    /**
     * Without setHasOptionsMenu the fragment would never receive onCreateOptionsMenu or
     * onOptionsItemSelected.
     */
    public BlogFragment() {
        setHasOptionsMenu(true);
    }

    // A liked item sends flag_like "0" to remove the like, an unliked one sends "1".
    final void updateLikeButton() {
        // Both branches install a listener with the same checks and reply handling; only the icon
        // and the flag_like value sent differ.
        if (item.flagLike) {
            views.likeButton.setImageResource(R.drawable.like);
            views.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes before the login check, so an offline user gets a
                    // toast instead of the login screen.
                    if (!AppUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(getContext(), LgnAct.class);
                        startActivity(intent);
                        return;
                    }
                    // Disabling the button blocks a second tap while a request is pending. Every
                    // outcome turns it back on: updateLikeButton after a new flag, or a direct
                    // setEnabled on a missing flag, a server error, a parse failure or a network
                    // error.
                    views.likeButton.setEnabled(false);

                    // Stored in a field so onDestroyView can cancel it; each tap replaces the
                    // previous reference.
                    likeRequest = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl, new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            final String responseText = (String) response;
                            Log.d(TAG, String.format("[%s][%s] %s",
                                    "like_item",
                                    AppUtils.keyResponse,
                                    responseText));

                            try {
                                JSONObject jsonResponse = new JSONObject(responseText);
                                final Boolean isError = jsonResponse.getBoolean(AppUtils.keyError);
                                if (!isError) {
                                    // The new state comes from the server's flag_like rather than
                                    // a local toggle: any value above 0 counts as liked, and 0 or
                                    // a negative value as not liked. For example, an error-free
                                    // reply with flag_like 1 sets flagLike to true, and the
                                    // rebuild then shows the filled icon and installs the handler
                                    // that sends "0".
                                    if (!jsonResponse.isNull("flag_like")) {
                                        item.flagLike = jsonResponse.getInt("flag_like") > 0;
                                        updateLikeButton();
                                    } else {
                                        views.likeButton.setEnabled(true);
                                    }
                                } else {
                                    final String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);

                                    Log.e(TAG, String.format("[%s][%s] %s",
                                            "like_item",
                                            AppUtils.valueError,
                                            errorMessage));

                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                                    views.likeButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                views.likeButton.setEnabled(true);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String errorMessage = error.getMessage();
                            Log.e(TAG, String.format("[%s][%s] %s",
                                    "like_item",
                                    AppUtils.valueError,
                                    errorMessage));

                            // A failed request leaves item.flagLike and the icon unchanged; only
                            // the button is re-enabled.
                            views.likeButton.setEnabled(true);
                        }
                    }){
                        @Override
                        protected final Map<String, String> getParams()
                        {
                            // Volley calls getParams when it builds the POST body, so the token
                            // and item.viewUid are read at send time, not when the listener was
                            // installed.
                            Map<String, String>  params = new HashMap<>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            // getDisplayLanguage gives the language's display name, such as
                            // "English", not a code like "en".
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put("view_uid", item.viewUid);
                            params.put("flag_like", "0");

                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(likeRequest, "like_item");
                }
            });
        } else {
            views.likeButton.setImageResource(R.drawable.like_transparent);
            // Unliked branch: same flow as above, with the transparent icon and flag_like "1" in
            // the body.
            views.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getContext(),
                                R.string.no_connection_error,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(getContext(), LgnAct.class);
                        startActivity(intent);
                        return;
                    }
                    views.likeButton.setEnabled(false);

                    likeRequest = new StringRequest(Request.Method.POST, AppUtils.itemLikeUrl, new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            final String responseText = (String) response;
                            Log.d(TAG, String.format("[%s][%s] %s",
                                    "like_item",
                                    AppUtils.keyResponse,
                                    responseText));

                            try {
                                JSONObject jsonResponse = new JSONObject(responseText);
                                final Boolean isError = jsonResponse.getBoolean(AppUtils.keyError);
                                if (!isError) {
                                    if (!jsonResponse.isNull("flag_like")) {
                                        item.flagLike = jsonResponse.getInt("flag_like") > 0;
                                        updateLikeButton();
                                    } else {
                                        views.likeButton.setEnabled(true);
                                    }
                                } else {
                                    final String errorMessage = jsonResponse.getString(AppUtils.keyErrorMessage);

                                    Log.e(TAG, String.format("[%s][%s] %s",
                                            "like_item",
                                            AppUtils.valueError,
                                            errorMessage));

                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                                    views.likeButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                views.likeButton.setEnabled(true);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String errorMessage = error.getMessage();
                            Log.e(TAG, String.format("[%s][%s] %s",
                                    "like_item",
                                    AppUtils.valueError,
                                    errorMessage));

                            views.likeButton.setEnabled(true);
                        }
                    }){
                        @Override
                        protected final Map<String, String> getParams()
                        {
                            Map<String, String>  params = new HashMap<>();
                            params.put(AppUtils.keyToken, session.getUserToken());
                            params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                            params.put("view_uid", item.viewUid);
                            params.put("flag_like", "1");

                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(likeRequest, "like_item");
                }
            });
        }

        // Runs after either branch, so every rebuild ends with a usable button, including the
        // rebuild that follows a successful reply.
        views.likeButton.setEnabled(true);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frg_blog, container, false);
        views = new Views(rootView, getActivity());
        rootView.setTag(views);

        session = new SessionManager(getContext());

        // Slider height is the float ratio resource times the screen width in pixels, truncated by
        // the int cast. For example, a ratio of 0.75 on a 1080 px wide screen gives 810 px.
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.item_slider_height_from_width_ratio, outValue, true);
        final float aspectRatio = outValue.getFloat();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        final int sliderHeight = (int) (aspectRatio * outMetrics.widthPixels);
        // These new params set full width and the computed height, replacing the slider layout's
        // width and height from the XML.
        RelativeLayout.LayoutParams sliderLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                sliderHeight);
        views.sliderLayout.setLayoutParams(sliderLayoutParams);

        if (needsBind) {
            needsBind = false;

            // The post is taken only from an ItmVActivity host; under any other host, item keeps
            // whatever value it already had.
            if (getActivity() instanceof ItmVActivity) {
                item = ((ItmVActivity)getActivity()).item;
            }

            views.toolbarTitle.setText(item.title);

            // The adapter receives the post's full image list. Only a list of more than one image
            // gets a page indicator.
            ImagePagerAdapter sliderAdapter = new ImagePagerAdapter(getActivity(), item.imageList);
            views.sliderPager.setAdapter(sliderAdapter);
            CircleIndicator sliderIndicator = (CircleIndicator)rootView.findViewById(R.id.slider_indicator);

            if (item.imageList.size() > 1) {
                sliderIndicator.setViewPager(views.sliderPager);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout.
                sliderIndicator.setVisibility(View.INVISIBLE);
            }

            views.titleView.setText(item.title);
            views.descriptionView.setText(item.content);
            // A negative category or subcategory id leaves the category line unset. Ids are used
            // directly as indexes into CategoryGroup.values() and its subCategories, so each must also
            // be below the array length.
            if (item.categoryId >= 0 && item.subCategoryId >= 0){
                views.categoryView.setText(String.format(Locale.getDefault(),
                        getString(R.string.item_view_category_format),
                        getString(AppUtils.CategoryGroup.values()[item.categoryId].titleResId),
                        getString(AppUtils.CategoryGroup.values()[item.categoryId].
                                subCategories[item.subCategoryId].
                                titleResId)));
            }

            // Must run after item is assigned, because it reads item.flagLike and its listeners
            // read item.viewUid.
            updateLikeButton();

            views.messageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Unlike the like button, this has no network check; a logged-out user is sent
                    // to the login screen first.
                    if (!session.isLoggedIn()) {
                        Intent intent = new Intent(getContext(), LgnAct.class);
                        startActivity(intent);
                        return;
                    }

                    // When appViewUid is null, a logged-in tap does nothing.
                    if (item.appViewUid != null) {
                        Intent intent = new Intent(getContext(), msgcvnac.class);
                        // Prefilled text is the title, a newline, the share text and a blank line;
                        // for example, title "Choir" and share "abc" give "Choir\nabc\n\n".
                        intent.putExtra(AppUtils.extraSelectedMessageContent, item.title + "\n" + item.share + "\n\n");
                        // The conversation is with the item's seller.
                        intent.putExtra(AppUtils.extraSelectedMessageToViewId, item.appViewUid);
                        startActivity(intent);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // R.menu.list supplies the share and download entries handled in onOptionsItemSelected.
        inflater.inflate(R.menu.list, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT asks the system to open the share target as its own
            // document task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // this.item is the post; the bare name item in this method is the MenuItem parameter.
            intent.putExtra(Intent.EXTRA_TEXT, this.item.share);
            startActivity(Intent.createChooser(intent, getString(R.string.list_share_chooser)));
        } else if (itemId == R.id.download && this.item.imageList.size() > 0) {
            // The image downloaded is the one currently shown in the slider (a post without images
            // has none), whose name is appended to the image base URL and names the saved file.
            final String imageName = this.item.imageList.get(views.sliderPager.getCurrentItem());
            final String url = AppUtils.listImageUrl + imageName;
            // Glide is bound to the application context, so the load is not tied to this
            // fragment's lifecycle. The bitmap is delivered asynchronously to onResourceReady.
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation anim) {
                            Bitmap bitmap = (Bitmap) resource;
                            // The image name taken from the list serves both as the URL suffix and
                            // as the name for the saved bitmap.
                            AppUtils.saveBitmapToGallery(BlogFragment.this.getContext(),
                                    bitmap,
                                    imageName);
                        }
                    });
        }

        // Handled items also fall through to super, so the method returns super's result for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the most recent like request is kept; an earlier one still in flight is no longer
     * referenced here.
     */
    private StringRequest likeRequest;

    @Override
    public final void onDestroyView() {
        // Marks the pending like request as canceled
        if (likeRequest != null)
            likeRequest.cancel();

        super.onDestroyView();
        // Set after super.onDestroyView so the next onCreateView binds the post again, including
        // the like button's listener.
        needsBind = true;
    }
}
