package com.dalnoren.daling.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.umeng.commonsdk.UMConfigure;

import io.rong.imkit.RongIM;

/**
 * Application subclass that also exposes itself through the static CONTEXT once onCreate has run.
 */
public class App extends MultiDexApplication {
    public static Context CONTEXT = null;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        getContext();

        /**
         * IMKit SDK调用第一步 初始化
         */
        if (getApplicationInfo().packageName.
                equals(getCurProcessName(getApplicationContext()))) {
            // Only the main process, whose name equals the package name, sets up IM and analytics.
            // Other processes of the app skip it, and so does a null name from getCurProcessName.
            RongIM.init(this);

            UMConfigure.init(this, 1, null);
            UMConfigure.setLogEnabled(true);
        }
    }

    public void getContext() {
        CONTEXT = this;
    }

    /**
     * Returns null when no running process matches this pid.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
