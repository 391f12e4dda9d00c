// Stand-in for Play services maps' MapView (com.google.android.gms.maps.MapView), written from this
// app's calls: a FrameLayout that shows a plain placeholder and keeps, in its map (a.a.map), the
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
    public final b a = new b();

    public MapView(Context context) {
        super(context);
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
    public static final class b {
        /** The map delegate; null until a(Bundle) (onCreate). */
        public MapDelegate a;
        /** Callbacks waiting for the map. */
        public final List<e> d_4 = new ArrayList<>();

        /** onCreate: creates the map and hands it every waiting callback. */
        public void a(Bundle savedInstanceState) {
            if (a == null) {
                a = new MapDelegate();
                for (e callback : d_4) {
                    a.a(callback);
                }
                d_4.clear();
            }
        }

        /** onResume. */
        public void a() {
        }
    }

    /** The map lifecycle delegate: holds this view's map. */
    public static final class MapDelegate {
        public final c map = new c();

        /** getMapAsync(callback): the callback gets the map on the main looper. */
        public void a(final e callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a(map);
                }
            });
        }
    }
}
