// Stand-in for Play services maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate), written
// from this app's calls: a value holder.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** The camera move this update stands for. */
    public final Position position;

    CameraUpdate(Position a) {
        this.position = a;
    }

    /** A camera target and zoom. */
    public static final class Position {
        public final LatLng target;
        public final float zoom;

        Position(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }
}
