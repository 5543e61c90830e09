// Stand-in for AMap search's PoiSearch (not served here: it needs AMap's servers). Nearby places come from
// android.location.Geocoder.getFromLocation around the bound's centre, at most the query's page size, kept within
// the bound's radius where the geocoder gives a position (nearest first when the bound asks for it). The keyword,
// type and city of the query are accepted; the platform geocoder takes none of them. The result reaches the
// listener on the main looper with AMapException.CODE_AMAP_SUCCESS, or CODE_AMAP_NO_RESULT and an empty list.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Addresses;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Context mContext;
    private final Query mQuery;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mContext = context;
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void searchPOIAsyn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = mBound == null ? new ArrayList<PoiItem>() : search(mBound);
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(mQuery, pois),
                            pois.isEmpty() ? AMapException.CODE_AMAP_NO_RESULT : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search(SearchBound bound) {
        final LatLonPoint centre = bound.getCenter();
        List<Address> found = null;
        if (Geocoder.isPresent()) {
            try {
                found = new Geocoder(mContext).getFromLocation(centre.getLatitude(), centre.getLongitude(), mQuery.getPageSize());
            } catch (IOException e) {
                found = null;
            }
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (found == null) {
            return pois;
        }
        for (Address address : found) {
            LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                    ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : centre;
            if (distance(centre, point) > bound.getRange()) {
                continue;
            }
            String formatted = Addresses.formatted(address);
            pois.add(new PoiItem(point, Addresses.firstOf(address.getFeatureName(), formatted), formatted, Addresses.adCode(address)));
        }
        if (bound.isDistanceSort()) {
            Collections.sort(pois, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(centre, a.getLatLonPoint()), distance(centre, b.getLatLonPoint()));
                }
            });
        }
        return pois;
    }

    private static float distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    public static class Query {
        private int mPageSize = 20;

        /** The keyword, category codes and city are accepted and not used (see above). */
        public Query(String query, String category, String city) {
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public int getPageSize() {
            return mPageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRange;
        private final boolean mDistanceSort;

        /** A circle of range metres around center. */
        public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
            mCenter = center;
            mRange = range;
            mDistanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return mCenter;
        }

        public int getRange() {
            return mRange;
        }

        public boolean isDistanceSort() {
            return mDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
