package com.dalnoren.daling.cluster;

import com.amap.api.maps.model.LatLng;

import java.util.Map;

/**
 * A ClusterItem for one row of a map list: its position, title and the row itself.
 */
public class RegionItem implements ClusterItem {
    private LatLng mLatLng;
    private String mTitle;
    private Map<String, Object> mInfoMap;

    public RegionItem(LatLng latLng, String title, Map<String, Object> infoMap) {
        mLatLng = latLng;
        mTitle = title;
        mInfoMap = infoMap;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public Map<String, Object> getInfoMap() {
        return mInfoMap;
    }
}
