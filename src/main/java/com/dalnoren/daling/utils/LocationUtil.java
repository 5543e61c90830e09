/*
 * Each initLocationAndStart call creates an AMapLocationClient and attaches a listener that
 * filters each result. The result goes to whichever AMapLocationChanged is set when it arrives.
 * startLocation runs before the method returns, so results that come before setAMapLocationChanged
 * reach no one. The method returns this so the setter can be chained.
 */
package com.dalnoren.daling.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Starts an AMap location client and hands each fix to the AMapLocationChanged listener; a failed
 * attempt is handed on as null. A one-shot client is stopped and destroyed after its result.
 */
public class LocationUtil {
    private Context mContext;
    private AMapLocationClient mLocationClient;
    private AMapLocationChanged mAMapLocationChanged;

    public LocationUtil(Context context) {
        this.mContext = context;
    }

    /**
     * @param isOnceLocation 只定位一次
     * @param interval       连续定位的间隔（毫秒）
     * @param isMockEnable   允许模拟位置
     * @param option         定位参数，为null时按前三个参数生成
     */
    public LocationUtil initLocationAndStart(boolean isOnceLocation, long interval, boolean isMockEnable, AMapLocationClientOption option) {
        // A caller-supplied option is used as it is, and isOnceLocation, interval and isMockEnable
        // are then ignored. Hight_Accuracy is the SDK's own spelling.
        final AMapLocationClientOption locationOption = option != null ? option : new AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setOnceLocation(isOnceLocation)
                .setInterval(interval)
                .setMockEnable(isMockEnable);
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The one-shot test reads the option actually in use, so a caller-supplied option
                // decides whether the client is torn down.
                if (locationOption.isOnceLocation()) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
                // A result with an error code is logged with its code and text and then turned
                // into null. A null result is passed on as null, so the listener cannot tell the
                // two cases apart.
                if (aMapLocation != null && aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    Log.e("定位失败", aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                    aMapLocation = null;
                }
                if (mAMapLocationChanged != null) {
                    mAMapLocationChanged.aMapLocation(aMapLocation);
                }
            }
        });
        mLocationClient.startLocation();
        return this;
    }

    public void setAMapLocationChanged(AMapLocationChanged aMapLocationChanged) {
        this.mAMapLocationChanged = aMapLocationChanged;
    }

    public interface AMapLocationChanged {
        void aMapLocation(AMapLocation location);
    }
}
