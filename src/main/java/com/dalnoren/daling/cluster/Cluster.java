/*
 * Holds the items grouped under one map marker. The centre has no setter, so items that join later
 * never move it.
 */
package com.dalnoren.daling.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items shown as one marker. The centre is the position of the item that started the cluster.
 */
public class Cluster {
    private LatLng mCenterLatLng;
    private List<ClusterItem> mClusterItems = new ArrayList<>();
    private Marker mMarker;

    public Cluster(LatLng centerLatLng) {
        mCenterLatLng = centerLatLng;
    }

    public void addClusterItem(ClusterItem item) {
        mClusterItems.add(item);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mCenterLatLng;
    }

    /**
     * Returns the live list, not a copy; index 0 is the first item added.
     */
    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    public Marker getMarker() {
        return mMarker;
    }

    /**
     * The marker is attached after construction; until then getMarker returns null.
     */
    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
