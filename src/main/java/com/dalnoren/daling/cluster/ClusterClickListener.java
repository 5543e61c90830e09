package com.dalnoren.daling.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Told when a cluster marker is tapped, with the items of that cluster.
 */
public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
