/*
 * Asks the server for the newest app version and responds with a dialog. An empty response shows
 * an informational dialog. A response whose code is above the installed version code offers a
 * download, and a failure shows the server message as a toast. The Context given to the
 * constructor is used for the request, the dialogs and the download, and the close button casts it
 * to Activity, so it must be an Activity.
 */
package com.dalnoren.daling.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class VersionUpdateUtils {

    Context mContext = null;
    public VersionUpdateUtils(Context context) {
        mContext = context;
    }

    public void checkUpdate(){

        Map<String, String> checkUpdateMap = new HashMap<>();
        // The request carries an empty parameter map, and the result arrives in one of the three
        // listener callbacks below.
        MyBasePresenter.getInstance(mContext).progressShow(false,"").addRequestParams(checkUpdateMap).checkoutAppVersion(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                if(baseDataBean.response == null){
                    new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("信息").setMessage("已是最新版本").
                            setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }else {
                    // Declared final so the button listener below can read the download URL; the
                    // response is taken to be a string map with code and appurl keys.
                    final Map<String, String> map = (Map<String, String>) baseDataBean.response;
                    // Integer.valueOf throws NumberFormatException if code is missing or not
                    // numeric; when code is equal to or lower than the installed version, nothing
                    // is shown.
                    if (Integer.valueOf(map.get("code")) > Global.getAppVersionCode(mContext)) {
                        // Not cancelable, so the user must pick download or close, and close
                        // finishes the Activity.
                        new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false).setTitle("信息").setMessage("发现新版本，点击下载").
                                setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //开始版本更新
                                        if(Global.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB){
                                            Uri uri = Uri.parse(map.get("appurl"));
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            mContext.startActivity(it);
                                        }else {
                                            new DownLoadFileUtil(mContext).addDownLoadUrl(map.get("appurl"));
                                        }
                                    }
                                }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity)mContext).finish();
                            }
                        }).create().show();
                    }
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                Global.showToast(baseDataBean.msg,mContext);
            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
