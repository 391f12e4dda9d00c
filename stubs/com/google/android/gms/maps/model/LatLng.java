// Stand-in for Play services maps' LatLng (com.google.android.gms.maps.model.LatLng), written from
// this app's calls: a value holder.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, while the library's LatLng clamps latitude to -90..90 and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
