// Stand-in for Play services maps' GoogleMap (com.google.android.gms.maps.GoogleMap), written from this
// app's calls: it draws nothing and keeps the markers, the camera position and the my-location flag
// it was given.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** The map delegate (moveCamera, my-location). */
    public final Delegate delegate = new Delegate();
    /** The markers added, in order. */
    public final List<MarkerOptions> markers = new ArrayList<>();

    /** addMarker(options). */
    public void addMarker(MarkerOptions markerOptions) {
        // Only records the options, where the library's draws a marker and returns it.
        markers.add(markerOptions);
    }

    /** The GoogleMap delegate. */
    public static final class Delegate {
        /** The last camera position moved to; null before any. */
        public CameraUpdate.Position camera;
        /** Whether the my-location layer was enabled. */
        public boolean myLocationEnabled;

        /** moveCamera(update). */
        public void moveCamera(CameraUpdate.Position position) throws RemoteException {
            camera = position;
        }

        /** Enables the my-location layer. */
        public void enableMyLocation() throws RemoteException {
            myLocationEnabled = true;
        }
    }
}
