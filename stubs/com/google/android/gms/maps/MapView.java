// Stand-in for Play services maps' MapView (com.google.android.gms.maps.MapView), written from this
// app's calls: a FrameLayout that shows a plain placeholder and keeps, in its map (lifecycleHelper.delegate.map), the
// marker and camera position it was given.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    /** The lifecycle helper. */
    public final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    public MapView(Context context) {
        super(context);
        // Only a flat background colour is shown here, while the real MapView draws map tiles.
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFFE5E3DF);
    }

    /** MapView's lifecycle helper. */
    public static final class LifecycleHelper {
        /** The map delegate; null until onCreate(Bundle). */
        public MapDelegate delegate;
        /** Callbacks waiting for the map. */
        public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

        /** onCreate: creates the map and hands it every waiting callback. */
        public void onCreate(Bundle savedInstanceState) {
            if (delegate == null) {
                delegate = new MapDelegate();
                for (OnMapReadyCallback callback : pendingCallbacks) {
                    delegate.getMapAsync(callback);
                }
                pendingCallbacks.clear();
            }
        }

        /** onResume. */
        public void onResume() {
        }
    }

    /** The map lifecycle delegate: holds this view's map. */
    public static final class MapDelegate {
        public final GoogleMap map = new GoogleMap();

        /** getMapAsync(callback): the callback gets the map on the main looper. */
        public void getMapAsync(final OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }
}
