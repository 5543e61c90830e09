// Plain stand-in for AMap's AMapLocationListener (not served here): told of each location result.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
