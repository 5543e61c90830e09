// Plain stand-in for AMap's AMapLocationClientOption (not served here): one fix or repeated fixes at an interval;
// the mode and the mock switch are accepted and change nothing here.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean mOnceLocation;
    private long mInterval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return mOnceLocation;
    }

    public AMapLocationClientOption setInterval(long intervalMs) {
        mInterval = intervalMs;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
