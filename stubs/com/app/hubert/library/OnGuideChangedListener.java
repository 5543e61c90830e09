// Stand-in for NewbieGuide's OnGuideChangedListener (not served here): told when the guide shows and goes.
package com.app.hubert.library;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
