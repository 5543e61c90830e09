// Plain stand-in for AMap's MarkerOptions (not served here): position, image, anchor and title of a marker to add.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Frames of an animated marker; this stand-in shows the first frame.
     */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icon = icons == null || icons.isEmpty() ? null : icons.get(0);
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The point of the image (0..1 of its width and height) that sits on the position.
     */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
