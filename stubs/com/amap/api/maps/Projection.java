// Plain stand-in for AMap's Projection (not served here): converts between LatLng and view pixels with a simple
// web-mercator at the camera's zoom (256 px world at zoom 0) and the map view's size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /** Mercator x of a longitude, 0..1 across the world. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Mercator y of a latitude, 0 at the north edge to 1 at the south edge. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double longitude = x * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude, false);
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, mCamera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = (mercatorX(latLng.longitude) - mercatorX(mCamera.target.longitude)) * size + mWidth / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(mCamera.target.latitude)) * size + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = mercatorX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / size;
        double y = mercatorY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / size;
        return fromMercator(x, y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, mHeight));
        LatLng northeast = fromScreenLocation(new Point(mWidth, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
