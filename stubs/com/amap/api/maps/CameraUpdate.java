// Plain stand-in for AMap's CameraUpdate (not served here): a camera move, worked out against the map's current
// camera and view size when the map applies it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    /** A null target keeps the current one; NaN zoom keeps the current zoom. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds != null) {
            if (mBounds.southwest == null) {
                return current;
            }
            double west = Projection.mercatorX(mBounds.southwest.longitude);
            double east = Projection.mercatorX(mBounds.northeast.longitude);
            double north = Projection.mercatorY(mBounds.northeast.latitude);
            double south = Projection.mercatorY(mBounds.southwest.latitude);
            int w = width - 2 * mPadding > 0 ? width - 2 * mPadding : width;
            int h = height - 2 * mPadding > 0 ? height - 2 * mPadding : height;
            // The largest zoom at which the bounds still fit in the view less its padding.
            double scale = Math.min(w / Math.max(east - west, 1e-12), h / Math.max(south - north, 1e-12));
            float zoom = (float) (Math.log(scale / Projection.TILE_SIZE) / Math.log(2));
            return new CameraPosition(Projection.fromMercator((west + east) / 2, (north + south) / 2),
                    zoom, current.tilt, current.bearing);
        }
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
    }
}
