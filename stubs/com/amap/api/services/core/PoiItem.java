// Stand-in for AMap search's PoiItem (not served here): one nearby place (name, address, adcode, position).
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private final String mAdCode;

    public PoiItem(LatLonPoint point, String title, String snippet, String adCode) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
        mAdCode = adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The address of the place. */
    public String getSnippet() {
        return mSnippet;
    }

    public String getAdCode() {
        return mAdCode;
    }
}
