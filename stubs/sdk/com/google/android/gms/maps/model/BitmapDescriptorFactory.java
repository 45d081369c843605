// Stand-in for Play services' maps BitmapDescriptorFactory: not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
