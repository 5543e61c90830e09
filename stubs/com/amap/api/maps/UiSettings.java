// Plain stand-in for AMap's UiSettings (not served here): map controls; only the gesture switch has an effect here
// (it allows dragging the plain map view).
package com.amap.api.maps;

public class UiSettings {
    private boolean mScrollGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
