/*
 * Builds the view for one section of an app page, with the layout chosen by the section's
 * category: plain text, an embedded web page, a map with a marker, a paged product list, or a
 * call-to-action list. Every branch except link and map can also load a remote background image
 * asynchronously with Glide. In the link branch, every navigation goes through openLink, which
 * checks connectivity and URL format before loading. In the list branch, a reload button sends a
 * ListRequest. Its ListResponseListener and ListErrorListener change the shared Section's items
 * and page counters, and they end in updateListControls, which decides whether the button shows.
 */
package com.jalmenix.gkkdmedan.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.dynamic.ResolveClickListener;
import com.google.android.gms.common.internal.ConnectionErrorMessages;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.CtaListAdapter;
import com.jalmenix.gkkdmedan.adapter.ItemDetailAdapter;
import com.jalmenix.gkkdmedan.adapter.ItemImageAdapter;
import com.jalmenix.gkkdmedan.model.AppItem;
import com.jalmenix.gkkdmedan.model.Section;
import com.jalmenix.gkkdmedan.widget.ehgv;

public class ComponentViews {
    /**
     * Shared log tag; ListErrorListener and ListResponseListener also log under it.
     */
    static final String TAG = ComponentViews.class.getSimpleName();

    /**
     * Returns a new view inflated with attachToRoot false, so the caller must still add it to
     * container. section.category picks the branch: 0 text, 3 link, 2 map, 1 list, and 4
     * call-to-action only when appItem.premium is true. Any other value, and 4 without premium,
     * falls to the final text layout. The list branch casts context to Activity, and the link
     * branch casts the container's and the WebView's contexts, so an Activity must back them.
     */
    public static View createComponentView(final Context context, ViewGroup container, final Section section,
                                           final int styleIndex, final AppItem appItem) {
        View view;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (section.category == 0) {
            // text component
            view = layoutInflater.inflate(R.layout.ap_view_menu_txt, container, false);
            TextView title = (TextView) view.findViewById(R.id.component_title);
            TextView content = (TextView) view.findViewById(R.id.component_content);

            title.setText(section.name);
            // attr1 carries the body text here; the map branch reuses attr1 and attr2 as
            // coordinates, and the list branch reads attr1 as a style number.
            content.setText(section.attr1);

            // If has background picture
            if (section.background != null && appItem.premium)
            {
                // The image is fetched asynchronously through the application context, so the
                // request is not bound to the activity. The drawable is applied only on API 16 and
                // above, where setBackground exists; below that the frame keeps its layout
                // background.
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.component_frame);
                String url = AppUtils.companyBackgroundUrl + section.background;
                Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation cVar) {
                        Bitmap bitmap = (Bitmap) o;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.setBackground(bitmapDrawable);
                            // Alpha is set on the drawable just installed, after converting
                            // section.alpha with AppUtils.percentToAlpha.
                            scrollView.getBackground().setAlpha(AppUtils.percentToAlpha(section.alpha));
                        }
                    }
                });
            }
        } else if (section.category == 3) {
            // link component
            view = layoutInflater.inflate(R.layout.ap_view_menu_lnk, container, false);
            final WebView webView = (WebView) view.findViewById(R.id.web_view);
            final RelativeLayout loading = (RelativeLayout) view.findViewById(R.id.loading);

            // JavaScript is on, wide viewport plus overview mode scales the page to the view's
            // width, and built-in zoom allows pinching.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
            // Whichever overload the platform calls, each navigation goes back through openLink
            // and returns true. The WebView therefore never follows a link by itself, and each new
            // page passes the same connectivity and URL checks and shows the spinner.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openLink((Activity) view.getContext(), webView, loading, url);
                    return true;
                }

                // API 24 and later call this request-based overload; older versions call the
                // String one above.
                @Override
                @TargetApi(Build.VERSION_CODES.N)
                public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    openLink((Activity) view.getContext(), webView, loading, url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    loading.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
            // First load of the section's URL from attr1, with the container's context cast to
            // Activity.
            openLink((Activity) container.getContext(), webView, loading, section.attr1);
        } else if (section.category == 2) {
            // map component
            view = layoutInflater.inflate(R.layout.ap_view_menu_map, container, false);
            MapView mapView = (MapView) view.findViewById(R.id.map_view);
            // An empty bundle, so the map view starts with no saved state.
            Bundle savedInstanceState = new Bundle();

            // All StrictMode thread checks are lifted only for the map's creation; finally
            // restores the old policy even if onCreate throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy(); // keep old policy
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitAll().build());
            try {
                mapView.lifecycleHelper.onCreate(savedInstanceState);
                // A null delegate means creation produced no map. In that case the map view gets a
                // vertical message built from the Google Play services availability status, plus a
                // resolve button when a resolution intent exists.
                if (mapView.lifecycleHelper.delegate == null) {
                    GoogleApiAvailabilityLight availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
                    int availabilityStatus = availability.isGooglePlayServicesAvailable(mapView.getContext());
                    String errorMessage = ConnectionErrorMessages.getErrorMessage(mapView.getContext(), availabilityStatus);
                    String errorResolutionActionTitle = ConnectionErrorMessages.getErrorDialogButtonMessage(mapView.getContext(), availabilityStatus);
                    LinearLayout linearLayout = new LinearLayout(mapView.getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    mapView.addView(linearLayout);
                    TextView errorView = new TextView(mapView.getContext());
                    errorView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    errorView.setText(errorMessage);
                    linearLayout.addView(errorView);
                    Intent errorResolutionIntent = GoogleApiAvailabilityLight.getErrorResolutionIntent(mapView.getContext(), availabilityStatus, null);
                    if (errorResolutionIntent != null) {
                        // The user may be able to resolve the error. Add a button
                        // which allows the user to take action to resolve the error.
                        Button resolveErrorButton = new Button(mapView.getContext());
                        resolveErrorButton.setId(android.R.id.button1);
                        resolveErrorButton.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        resolveErrorButton.setText(errorResolutionActionTitle);
                        linearLayout.addView(resolveErrorButton);
                        // When the user clicks this button, send an intent that starts a
                        // corresponding error Activity.
                        resolveErrorButton.setOnClickListener(new ResolveClickListener(mapView.getContext(), errorResolutionIntent));
                    }
                }
            }
            finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
            // The map is taken from created straight to resumed; this call must follow onCreate.
            mapView.lifecycleHelper.onResume();

            OnMapReadyCallback callback = new OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
                    // attr1 and attr2 hold latitude and longitude as decimal text, e.g. "1.5" and
                    // "100.25". Non-numeric text throws NumberFormatException and null throws
                    // NullPointerException inside this callback.
                    Double latitude = Double.parseDouble(section.attr1);
                    Double longitude = Double.parseDouble(section.attr2);
                    LatLng location = new LatLng(latitude, longitude);
                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                    markerOptions.position = location;
                    markerOptions.title = section.name;
                    map.addMarker(markerOptions);
                    // The camera jumps without animation to the marker, at the zoom level from the
                    // my_component_default_zoom_map integer resource.
                    CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location,
                            context.getResources().getInteger(R.integer.my_component_default_zoom_map));
                    try {
                        // Remote failures are rethrown as the unchecked RuntimeRemoteException, so
                        // they escape the callback.
                        map.delegate.moveCamera(update.position);
                    } catch (RemoteException e) {
                        throw new com.google.android.gms.maps.model.RuntimeRemoteException(e);
                    }
                    // The my-location layer is enabled only if fine or coarse location was already
                    // granted; no permission is requested here.
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            map.delegate.enableMyLocation();
                        } catch (RemoteException e) {
                            throw new com.google.android.gms.maps.model.RuntimeRemoteException(e);
                        }
                    }
                }
            };

            // Registering the callback requires the main thread; otherwise IllegalStateException
            // is thrown and no view is returned.
            if (!com.google.android.gms.common.util.ThreadUtils.isMainThread()) {
                throw new IllegalStateException("getMapAsync() must be called on the main thread");
            }

            // run the callback now if the map is ready, otherwise queue it
            MapView.LifecycleHelper delegate = mapView.lifecycleHelper;
            // When creation failed above, delegate is null and the callback only waits in
            // pendingCallbacks, so no marker is placed during this call.
            if (delegate.delegate != null) {
                delegate.delegate.getMapAsync(callback);
            } else {
                delegate.pendingCallbacks.add(callback);
            }
        } else if (section.category == 1) {
            // list component
            view = layoutInflater.inflate(R.layout.ap_view_menu_lst, container, false);
            // Paging controls are wired only when the section already has items; with an empty
            // list the frame and its controls stay as the layout defines them. items must not be
            // null.
            if (section.items.size() > 0) {
                final FrameLayout frameList = (FrameLayout) view.findViewById(R.id.frame_list);
                final RelativeLayout loading = (RelativeLayout) view.findViewById(R.id.reload_loading);
                final Button button = (Button) view.findViewById(R.id.reload_button);
                frameList.removeAllViews();
                // attr1 picks the style. "1" gives a grid with ItemImageAdapter; any other number
                // or non-numeric text gives a ListView with ItemDetailAdapter styled by
                // styleIndex, so "2" and "abc" both give the list.
                int listStyle = AppUtils.isNumeric(section.attr1) ? Integer.parseInt(section.attr1) : 0;
                final AbsListView listView;
                if (listStyle == 1) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so layout_ attributes on the child's root are not
                    // applied before addView.
                    View childView = inflater.inflate(R.layout.ap_li_st_gr, null);
                    frameList.addView(childView);
                    ehgv gridView = (ehgv) childView.findViewById(R.id.list_grid);
                    gridView.setExpanded(true);
                    gridView.setAdapter(new ItemImageAdapter(context, section.items));
                    // Kept as AbsListView so ListResponseListener can replace the adapter of
                    // either kind.
                    listView = gridView;
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View childView = inflater.inflate(R.layout.ap_li_st_li, null);
                    frameList.addView(childView);
                    ListView list = (ListView) childView.findViewById(R.id.list);
                    list.setAdapter(new ItemDetailAdapter(context, section.items, styleIndex));
                    listView = list;
                }

                // Loads the next page. The button is hidden and the spinner shown before the POST
                // is queued under the "load_list" tag, and both listeners later restore the
                // controls. Without a connection only a toast is shown and the controls stay as
                // they were. Casts context to Activity.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isNetworkConnected((Activity) context)) {
                            button.setVisibility(View.INVISIBLE);
                            loading.setVisibility(View.VISIBLE);
                            ListRequest request = new ListRequest(AppUtils.appViewListUrl,
                                    new ListResponseListener(context, section, listView, styleIndex, loading, button),
                                    new ListErrorListener(loading, button, section), section);
                            AppController.getInstance().addToRequestQueue(request, "load_list");
                        } else {
                            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Sets the starting state: the button shows only if section.currentPage is below
                // section.numPage, and the spinner is hidden.
                updateListControls(loading, button, section);
            }

            // If has background picture
            if (section.background != null && appItem.premium)
            {
                // Same asynchronous background load as the text branch, aimed at this layout's
                // component_frame.
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.component_frame);
                String url = AppUtils.companyBackgroundUrl + section.background;
                Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation cVar) {
                        Bitmap bitmap = (Bitmap) o;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.setBackground(bitmapDrawable);
                            scrollView.getBackground().setAlpha(AppUtils.percentToAlpha(section.alpha));
                        }
                    }
                });
            }
        } else if (section.category == 4 && appItem.premium) {
            // call-to-action component
            view = layoutInflater.inflate(R.layout.app_view_component_cta, container, false);
            // Reached only for premium items; a non-premium category 4 section is shown by the
            // final text branch instead.
            TextView title = (TextView) view.findViewById(R.id.component_title);
            TextView content = (TextView) view.findViewById(R.id.component_content);

            title.setText(section.name);
            content.setText(section.attr1);

            // If has background picture
            if (section.background != null && appItem.premium)
            {
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.component_frame);
                String url = AppUtils.companyBackgroundUrl + section.background;
                Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation cVar) {
                        Bitmap bitmap = (Bitmap) o;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.setBackground(bitmapDrawable);
                            scrollView.getBackground().setAlpha(AppUtils.percentToAlpha(section.alpha));
                        }
                    }
                });
            }

            final FrameLayout frameList = (FrameLayout) view.findViewById(R.id.frame_list);
            // The call-to-action list replaces the frame's contents only when ctaList has entries;
            // ctaList must not be null.
            if (section.ctaList.size() > 0) {
                frameList.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View childView = inflater.inflate(R.layout.app_cta_list, null);
                frameList.addView(childView);
                ListView list = (ListView) childView.findViewById(R.id.list);
                CtaListAdapter adapter = new CtaListAdapter(context, section.ctaList);
                list.setAdapter(adapter);
            }
        } else {
            // Fallback for unknown categories and for non-premium call-to-action sections: the
            // same text layout as category 0, including the optional background.
            view = layoutInflater.inflate(R.layout.ap_view_menu_txt, container, false);
            TextView title = (TextView) view.findViewById(R.id.component_title);
            TextView content = (TextView) view.findViewById(R.id.component_content);

            title.setText(section.name);
            content.setText(section.attr1);

            // If has background picture
            if (section.background != null && appItem.premium)
            {
                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.component_frame);
                String url = AppUtils.companyBackgroundUrl + section.background;
                Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation cVar) {
                        Bitmap bitmap = (Bitmap) o;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.setBackground(bitmapDrawable);
                            scrollView.getBackground().setAlpha(AppUtils.percentToAlpha(section.alpha));
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Checks connectivity first, then URL format via AppUtils.isValidUrl. Only when both pass is
     * the spinner shown and the WebView hidden until onPageFinished. On either failure a toast is
     * shown and the current page and visibility stay unchanged, so a tapped malformed link leaves
     * the old page in view.
     */
    private static void openLink(Activity context, WebView webView, RelativeLayout loading, String url) {
        if (AppUtils.isNetworkConnected(context)) {
            if (AppUtils.isValidUrl(url)) {
                loading.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webView.loadUrl(url);
            } else {
                Toast.makeText(context, R.string.wrong_url_format, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the reload button while pages remain and hides the spinner in both cases; INVISIBLE
     * keeps their space in the layout. E.g. currentPage 1 of numPage 3 shows the button, while 3
     * of 3 hides both. Called at setup and on success, server error, parse error and network
     * error, so the spinner shown by a reload click is cleared.
     */
    static void updateListControls(RelativeLayout layout, Button button, Section section) {
        if (section.currentPage < section.numPage) {
            button.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    }
}
