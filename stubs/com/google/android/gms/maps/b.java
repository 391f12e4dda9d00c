// Stand-in for Play services maps' CameraUpdateFactory (com.google.android.gms.maps.CameraUpdateFactory),
// written from this app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {
    /** newLatLngZoom(latLng, zoom). */
    public static a_2 a(LatLng latLng, float zoom) {
        return new a_2(new a_2.Position(latLng, zoom));
    }
}
