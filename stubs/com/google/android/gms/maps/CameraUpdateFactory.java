// Stand-in for Play services maps' CameraUpdateFactory (com.google.android.gms.maps.CameraUpdateFactory),
// written from this app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /** newLatLngZoom(latLng, zoom). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraUpdate.Position(latLng, zoom));
    }
}
