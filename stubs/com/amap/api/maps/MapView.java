// Plain stand-in for AMap's MapView (not served here: its renderer needs native libraries). A plain FrameLayout
// with no map tiles: it draws the markers and the my-location point of its AMap at their projected places, and
// turns a tap into a marker or map click and a drag into a camera move.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Forwards lifecycle calls to its AMap and turns touches into map events: a down and up within the
 * touch slop is a tap, hit-tested top-most marker first against its image or a dot-sized box,
 * while movement past the slop drags the camera only if scroll gestures are enabled.
 */
public class MapView extends FrameLayout {
    private final AMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved, mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEEEBE4);
        mMap = new AMap(this);
    }

    public AMap getMap() {
        return mMap;
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        mMap.restoreState(savedInstanceState);
    }

    /**
     * Empty in this stub, unlike the real MapView, whose onResume and onPause resume and pause the
     * map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        mMap.saveState(outState);
    }

    /** Deactivates the location source and drops the markers. */
    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = bitmapOf(marker.getIcon());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - marker.getAnchorU() * bitmap.getWidth(),
                        p.y - marker.getAnchorV() * bitmap.getHeight(), null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, dotRadius(), mPaint);
            }
        }
        Location location = mMap.getMyLocation();
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            Bitmap bitmap = mMap.getMyLocationStyle() == null ? null : bitmapOf(mMap.getMyLocationStyle().getMyLocationIcon());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, null);
            } else {
                mPaint.setColor(0xFF3388FF);
                canvas.drawCircle(p.x, p.y, dotRadius(), mPaint);
            }
        }
    }

    private Bitmap bitmapOf(BitmapDescriptor descriptor) {
        return descriptor == null ? null : descriptor.getBitmap(getContext());
    }

    private float dotRadius() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    /** The top-most marker whose image (or dot) holds the point, or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = mMap.getProjection();
        List<Marker> markers = mMap.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = bitmapOf(marker.getIcon());
            float w = bitmap != null ? bitmap.getWidth() : 4 * dotRadius();
            float h = bitmap != null ? bitmap.getHeight() : 4 * dotRadius();
            float left = p.x - (bitmap != null ? marker.getAnchorU() : 0.5f) * w;
            float top = p.y - (bitmap != null ? marker.getAnchorV() : 0.5f) * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                    mDragging = mMap.getUiSettings().isScrollGesturesEnabled();
                }
                if (mDragging) {
                    mMap.scrollBy(mLastX - x, mLastY - y, false);
                    mLastX = x;
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.scrollBy(mLastX - x, mLastY - y, true);
                } else if (!mMoved) {
                    mMap.tap(markerAt(x, y), x, y);
                }
                mMoved = mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
