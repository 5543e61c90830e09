// Plain stand-in for AMap's map object (not served here: its renderer needs native libraries). It keeps the
// markers, the camera and the listeners of one map view, moves the camera when told and tells the camera
// listener; the my-location layer is fed by the LocationSource the code sets.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final View mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    private MyLocationStyle mMyLocationStyle;
    private LocationSource mLocationSource;
    private boolean mLocationActivated;
    private volatile Location mMyLocation;
    private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            mView.postInvalidate();
        }
    };

    AMap(View view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                if (marker[0].isRemoved()) {
                    mMarkers.remove(marker[0]);
                }
                mView.postInvalidate();
            }
        });
        mMarkers.add(marker[0]);
        mView.postInvalidate();
        return marker[0];
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    Location getMyLocation() {
        return mMyLocationStyle == null || mMyLocationStyle.isMyLocationShowing() ? mMyLocation : null;
    }

    MyLocationStyle getMyLocationStyle() {
        return mMyLocationStyle;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, viewWidth(), viewHeight());
    }

    /** The view's size, or the screen's while the view is not laid out yet. */
    private int viewWidth() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }

    /** Moves the camera at once and tells the camera listener (change, then change finished). */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(mCamera, viewWidth(), viewHeight()));
        cameraChangeFinished();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 250, null);
    }

    /**
     * The move is made on the main looper (no frames are drawn in between); the callback is told
     * when it is done.
     */
    public void animateCamera(final CameraUpdate update, long durationMs, final CancelableCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                moveCamera(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        mCamera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        mView.postInvalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    private void cameraChangeFinished() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChangeFinish(mCamera);
        }
    }

    /** A drag of the map view by (dx, dy) px; finished tells the listener the move is over. */
    void scrollBy(float dx, float dy, boolean finished) {
        if (dx != 0 || dy != 0) {
            Projection projection = getProjection();
            Point centre = projection.toScreenLocation(mCamera.target);
            LatLng target = projection.fromScreenLocation(new Point(Math.round(centre.x + dx), Math.round(centre.y + dy)));
            setCamera(new CameraPosition(target, mCamera.zoom, mCamera.tilt, mCamera.bearing));
        }
        if (finished) {
            cameraChangeFinished();
        }
    }

    /** A tap on the map view: the marker under it if the marker listener takes it, else a map click. */
    void tap(Marker marker, float x, float y) {
        if (marker != null && mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mView.postInvalidate();
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    /**
     * Turning the my-location layer on activates the location source set before; turning it off
     * deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !mLocationActivated && mLocationSource != null) {
            mLocationActivated = true;
            mLocationSource.activate(mMyLocationListener);
        } else if (!enabled) {
            deactivateLocation();
        }
    }

    private void deactivateLocation() {
        if (mLocationActivated) {
            mLocationActivated = false;
            mLocationSource.deactivate();
        }
    }

    void saveState(Bundle outState) {
        outState.putDouble("amap_camera_lat", mCamera.target.latitude);
        outState.putDouble("amap_camera_lng", mCamera.target.longitude);
        outState.putFloat("amap_camera_zoom", mCamera.zoom);
    }

    void restoreState(Bundle state) {
        if (state != null && state.containsKey("amap_camera_zoom")) {
            mCamera = new CameraPosition(new LatLng(state.getDouble("amap_camera_lat"), state.getDouble("amap_camera_lng")),
                    state.getFloat("amap_camera_zoom"), 0, 0);
        }
    }

    void destroy() {
        deactivateLocation();
        mMarkers.clear();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
