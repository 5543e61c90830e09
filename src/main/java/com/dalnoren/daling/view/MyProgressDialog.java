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
     * Returns null when construction or show() throws, so callers must null-check. b sets
     * indeterminate and b1 sets cancelable.
     */
    public static MyProgressDialog show(Context context, String s, boolean b, boolean b1) {
        MyProgressDialog myProgressDialog = null;
        try {
            myProgressDialog = new MyProgressDialog(context, 5);
            myProgressDialog.setMessage(s);
            myProgressDialog.setIndeterminate(b);
            myProgressDialog.setCancelable(b1);
            myProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return myProgressDialog;
    }


}
