// Stand-in for RongCloud IMKit's RongIM (not served here): an in-process IM client.
package io.rong.imkit;

import android.content.Context;

public class RongIM {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
