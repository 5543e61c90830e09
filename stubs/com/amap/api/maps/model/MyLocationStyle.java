// Plain stand-in for AMap's MyLocationStyle (not served here): how the map shows the device's own position.
package com.amap.api.maps.model;

/**
 * Keeps only the show flag and icon; stroke and fill setters discard values, unlike AMap's.
 */
public class MyLocationStyle {
    boolean showMyLocation = true;
    BitmapDescriptor myLocationIcon;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
