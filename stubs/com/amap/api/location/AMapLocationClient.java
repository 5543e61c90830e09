// Plain stand-in for AMap's AMapLocationClient (not served here: it needs AMap's servers). A device: the position
// is the newest last-known location of the platform LocationManager's providers, and the city, adcode (postal code,
// else locality) and address come from android.location.Geocoder. Results reach the listener on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Addresses;

import java.io.IOException;
import java.util.List;

/**
 * startLocation posts one task on the main looper; each run reads and geocodes a position there,
 * reposts itself after the option's interval unless one fix was asked for, then hands the result
 * to the listener, and stopLocation drops the pending run.
 */
public class AMapLocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            AMapLocation location = locate();
            if (mOption.isOnceLocation()) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, mOption.getInterval());
            }
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mLocate);
        }
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * Only cached last-known positions are read and no new fix is ever requested, unlike the real
     * client, which obtains fresh positions.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            AMapLocation error = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
            error.setErrorCode(AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限: " + e.getMessage());
            return error;
        }
        if (best == null) {
            AMapLocation error = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
            error.setErrorCode(AMapLocation.ERROR_CODE_NO_FIX, "暂无定位结果");
            return error;
        }
        AMapLocation location = new AMapLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.setCity(Addresses.city(address));
                    location.setAdCode(Addresses.adCode(address));
                    location.setDistrict(Addresses.firstOf(address.getSubLocality()));
                    location.setStreet(Addresses.firstOf(address.getThoroughfare()));
                    location.setAddress(Addresses.formatted(address));
                }
            } catch (IOException e) {
                // the position stands without an address
            }
        }
        return location;
    }
}
