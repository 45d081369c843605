// Stand-in for Play services' maps Marker: not the real library. remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    public final BitmapDescriptor icon;
    public boolean visible = true;
    private final LatLng mPosition;
    private final List<Marker> mMapMarkers;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mPosition = options.mPosition;
        icon = options.mIcon;
        mMapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
