// Stand-in for AMap search's GeocodeAddress (not served here): one place found for a name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    private final LatLonPoint mPoint;
    private final String mFormatAddress;

    public GeocodeAddress(LatLonPoint point, String formatAddress) {
        mPoint = point;
        mFormatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
