// Stand-in for Play services' maps BitmapDescriptor: not the real library. It names a drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
