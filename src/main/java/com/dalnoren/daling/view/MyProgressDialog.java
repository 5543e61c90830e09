/*
 * ProgressDialog subclass whose static show builds, configures and displays a dialog with the
 * light device-default theme in a single call. Any exception along the way is printed and turns
 * into a null result, so a caller gets either a dialog that is already showing or null.
 */
package com.dalnoren.daling.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Returns null when construction or show() throws, so callers must null-check.
     */
    public static MyProgressDialog show(Context context, String message, boolean indeterminate, boolean cancelable) {
        MyProgressDialog myProgressDialog = null;
        try {
            myProgressDialog = new MyProgressDialog(context, THEME_DEVICE_DEFAULT_LIGHT);
            myProgressDialog.setMessage(message);
            myProgressDialog.setIndeterminate(indeterminate);
            myProgressDialog.setCancelable(cancelable);
            myProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return myProgressDialog;
    }


}
