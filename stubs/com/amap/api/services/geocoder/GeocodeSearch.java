// Stand-in for AMap search's GeocodeSearch (not served here: it needs AMap's servers). Hands on to
// android.location.Geocoder: a point becomes city, adcode (postal code, else locality) and formatted address, a
// name becomes its places. Results reach the listener on the main looper with AMapException.CODE_AMAP_SUCCESS, or
// with CODE_AMAP_NO_RESULT (and an empty address or list) when the geocoder has nothing.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Addresses;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.getPoint();
                List<Address> found = lookUp(point.getLatitude(), point.getLongitude(), null);
                RegeocodeAddress address = found.isEmpty() ? new RegeocodeAddress("", "", "")
                        : new RegeocodeAddress(Addresses.formatted(found.get(0)), Addresses.city(found.get(0)), Addresses.adCode(found.get(0)));
                if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(address),
                            found.isEmpty() ? AMapException.CODE_AMAP_NO_RESULT : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> addresses = new ArrayList<>();
                for (Address address : lookUp(0, 0, query.getLocationName())) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        addresses.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(), address.getLongitude()),
                                Addresses.formatted(address)));
                    }
                }
                if (mListener != null) {
                    mListener.onGeocodeSearched(new GeocodeResult(addresses),
                            addresses.isEmpty() ? AMapException.CODE_AMAP_NO_RESULT : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** The geocoder's addresses for a name (when given) or for a point; empty when it has none. */
    private List<Address> lookUp(double latitude, double longitude, String name) {
        List<Address> found = null;
        if (Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(mContext);
                found = name != null ? geocoder.getFromLocationName(name, 5) : geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                found = null;
            }
        }
        return found != null ? found : Collections.<Address>emptyList();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
