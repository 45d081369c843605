// Stand-in for Play services' maps MarkerOptions: not the real library.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
