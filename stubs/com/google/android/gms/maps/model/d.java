// Stand-in for Play services maps' MarkerOptions (com.google.android.gms.maps.model.MarkerOptions),
// written from this app's calls: a value holder.
package com.google.android.gms.maps.model;

public final class d {
    /** position. */
    public LatLng a_4;
    /** title. */
    public String b;
}
