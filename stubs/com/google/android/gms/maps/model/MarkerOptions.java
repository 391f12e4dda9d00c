// Stand-in for Play services maps' MarkerOptions (com.google.android.gms.maps.model.MarkerOptions),
// written from this app's calls: a value holder.
package com.google.android.gms.maps.model;

/**
 * Plain public fields, while the library sets these through position() and title().
 */
public final class MarkerOptions {
    /** position. */
    public LatLng position;
    /** title. */
    public String title;
}
