// Stand-in for NewbieGuide (not served here): the entry that starts building a guide for an activity.
package com.app.hubert.library;

import android.app.Activity;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
