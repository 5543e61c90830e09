// Stand-in for NewbieGuide's OnPageChangedListener (not served here): told of the page now shown.
package com.app.hubert.library;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}
