package com.dalnoren.daling.cluster;

import com.amap.api.maps.model.LatLng;

import java.util.Map;

/**
 * One point shown on the map through a ClusterOverlay.
 */
public interface ClusterItem {
    LatLng getPosition();

    Map<String, Object> getInfoMap();
}
