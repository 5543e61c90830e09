// Plain stand-in for AMap's Marker (not served here): a marker on the map, with an image and an object the caller attaches.
package com.amap.api.maps.model;

public class Marker {
    private final Runnable mOnChanged;
    private final MarkerOptions mOptions;
    private Object mObject;
    private boolean mRemoved;

    /**
     * onChanged is run whenever the marker's look changes or it is removed, so the map can redraw.
     */
    public Marker(MarkerOptions options, Runnable onChanged) {
        mOptions = options;
        mOnChanged = onChanged;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public BitmapDescriptor getIcon() {
        return mOptions.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.icon = icon;
        mOnChanged.run();
    }

    public float getAnchorU() {
        return mOptions.anchorU;
    }

    public float getAnchorV() {
        return mOptions.anchorV;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public void remove() {
        mRemoved = true;
        mOnChanged.run();
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
