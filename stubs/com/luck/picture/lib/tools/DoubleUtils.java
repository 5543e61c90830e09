// Stand-in for PictureSelector's DoubleUtils (not served here): tells a second tap that came too soon.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public class DoubleUtils {
    private static final long TIME = 800;
    private static long lastClickTime;

    /** True when the last call was less than 800 ms ago. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long last = lastClickTime;
        lastClickTime = now;
        return last > 0 && now - last < TIME;
    }
}
