// Stand-in for Play services' maps CircleOptions: not the real library.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng mCenter;
    double mRadius;
    int mFillColor;
    float mStrokeWidth = 10;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radiusMeters) {
        mRadius = radiusMeters;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
