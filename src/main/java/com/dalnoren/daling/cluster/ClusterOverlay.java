package com.dalnoren.daling.cluster;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups map items into clusters: at the map's zoom, an item within clusterSize pixels of a
 * cluster's centre joins that cluster, otherwise it starts a new one. Each cluster is one marker
 * that carries its Cluster as the marker object. The grouping is redone when a camera move
 * changes the zoom.
 * <p>
 * It may be built and fed from any thread; the markers are added on the main looper.
 * OnaddOneMarkListener is told once of every marker added, also of those added before it was set,
 * so that it can give the marker its image.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    public List<ClusterItem> mClusterItems;

    private AMap mAMap;
    private int mClusterSize;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /** Used on the main looper only. */
    private List<Cluster> mClusters = new ArrayList<>();
    private float mClusterZoom;

    private ClusterClickListener mClusterClickListener;
    private OnCameraChangeFinishedListener mOnCameraChangeFinishedListener;
    private OnaddOneMarkListener mOnaddOneMarkListener;

    /**
     * @param clusterSize 聚合半径（像素）
     * @param kind        1 技能, 2 方案
     */
    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context, int kind) {
        mAMap = amap;
        mClusterSize = clusterSize;
        mClusterItems = new CopyOnWriteArrayList<>(clusterItems);
        amap.setOnCameraChangeListener(this);
        amap.setOnMarkerClickListener(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reassignClusters();
            }
        });
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    public void setOnCameraChangeFinishedListener(OnCameraChangeFinishedListener listener) {
        mOnCameraChangeFinishedListener = listener;
    }

    public void setOnaddOneMarkListener(OnaddOneMarkListener listener) {
        List<Marker> added = new ArrayList<>();
        synchronized (this) {
            mOnaddOneMarkListener = listener;
            for (Cluster cluster : mClusters) {
                added.add(cluster.getMarker());
            }
        }
        for (Marker marker : added) {
            listener.addOneMarkerToMap(marker, (Cluster) marker.getObject());
        }
    }

    /**
     * Adds one item to the overlay and to the cluster it falls into.
     */
    public void addClusterItem(final ClusterItem item) {
        mClusterItems.add(item);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clusters whose items were dropped from mClusterItems (with the map's markers
                // cleared by the caller) are forgotten.
                List<Cluster> stale = new ArrayList<>();
                for (Cluster cluster : mClusters) {
                    if (!mClusterItems.contains(cluster.getClusterItems().get(0))) {
                        stale.add(cluster);
                    }
                }
                for (Cluster cluster : stale) {
                    cluster.getMarker().remove();
                }
                synchronized (ClusterOverlay.this) {
                    mClusters.removeAll(stale);
                }
                // A regrouping that ran after the add may have placed the item already.
                for (Cluster cluster : mClusters) {
                    if (cluster.getClusterItems().contains(item)) {
                        return;
                    }
                }
                assignCluster(item, mAMap.getProjection());
            }
        });
    }

    private void reassignClusters() {
        List<Cluster> old;
        synchronized (this) {
            old = new ArrayList<>(mClusters);
            mClusters.clear();
        }
        for (Cluster cluster : old) {
            cluster.getMarker().remove();
        }
        mClusterZoom = mAMap.getCameraPosition().zoom;
        Projection projection = mAMap.getProjection();
        for (ClusterItem item : mClusterItems) {
            assignCluster(item, projection);
        }
    }

    private void assignCluster(ClusterItem item, Projection projection) {
        Point point = projection.toScreenLocation(item.getPosition());
        for (Cluster cluster : mClusters) {
            Point centre = projection.toScreenLocation(cluster.getCenterLatLng());
            if (Math.hypot(point.x - centre.x, point.y - centre.y) < mClusterSize) {
                cluster.addClusterItem(item);
                return;
            }
        }
        Cluster cluster = new Cluster(item.getPosition());
        cluster.addClusterItem(item);
        Marker marker = mAMap.addMarker(new MarkerOptions().position(cluster.getCenterLatLng()).anchor(0.5f, 0.5f));
        marker.setObject(cluster);
        cluster.setMarker(marker);
        OnaddOneMarkListener listener;
        synchronized (this) {
            mClusters.add(cluster);
            listener = mOnaddOneMarkListener;
        }
        if (listener != null) {
            listener.addOneMarkerToMap(marker, cluster);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraPosition.zoom != mClusterZoom) {
                    reassignClusters();
                }
                if (mOnCameraChangeFinishedListener != null) {
                    mOnCameraChangeFinishedListener.cameraChangeFinished(cameraPosition);
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mClusterClickListener != null && marker.getObject() instanceof Cluster) {
            mClusterClickListener.onClick(marker, ((Cluster) marker.getObject()).getClusterItems());
        }
        return true;
    }

    public interface OnCameraChangeFinishedListener {
        void cameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface OnaddOneMarkListener {
        void addOneMarkerToMap(Marker marker, Cluster cluster);
    }
}
