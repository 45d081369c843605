// Stand-in for Play services' maps Circle: not the real library. remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    public final LatLng center;
    public final double radius;
    public final int fillColor;
    public final float strokeWidth;
    public boolean visible = true;
    private final List<Circle> mMapCircles;

    public Circle(CircleOptions options, List<Circle> mapCircles) {
        center = options.mCenter;
        radius = options.mRadius;
        fillColor = options.mFillColor;
        strokeWidth = options.mStrokeWidth;
        mMapCircles = mapCircles;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        mMapCircles.remove(this);
    }
}
