package com.dalnoren.daling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks the user for a runtime permission the app does not hold yet.
 */
public class RequestPermissionUtils {

    private Context mContext;

    public RequestPermissionUtils(Context context) {
        mContext = context;
    }

    /** Shows the system request for permission (answer to requestCode) unless already granted. */
    public void aleraPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{permission}, requestCode);
        }
    }
}
