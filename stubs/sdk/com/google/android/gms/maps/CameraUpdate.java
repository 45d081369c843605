// Stand-in for Play services' maps CameraUpdate: not the real library. It holds the bounds to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
