// Stand-in for Play services maps' OnMapReadyCallback (com.google.android.gms.maps.OnMapReadyCallback),
// written from this app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    /** onMapReady(map). */
    void onMapReady(GoogleMap map);
}
