// Stand-in for Play services maps' OnMapReadyCallback (com.google.android.gms.maps.OnMapReadyCallback),
// written from this app's calls.
package com.google.android.gms.maps;

public interface e {
    /** onMapReady(map). */
    void a(c map);
}
