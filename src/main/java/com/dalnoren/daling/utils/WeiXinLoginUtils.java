package com.dalnoren.daling.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalnoren.daling.bean.WeiXinLoginReturnBean;
import com.dalnoren.daling.data.Global;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: sends the WeChat SDK's SendAuth request; WXEntryActivity answers with the
 * "weixin_login_success" (Bundle "weixindata") or "weixin_login_failure" broadcast. Without the
 * WeChat app it toasts and reports a failure.
 */
public class WeiXinLoginUtils {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public interface WXLoginCompleteListener {
        void logincomplete(WeiXinLoginReturnBean bean);
    }

    public interface WXLoginFailureListener {
        void loginfailure();
    }

    private Context mContext;
    private IWXAPI mApi;
    private WXLoginCompleteListener mCompleteListener;
    private WXLoginFailureListener mFailureListener;
    private DalnorenBroadcastUtils mSuccessBroadcast;
    private DalnorenBroadcastUtils mFailureBroadcast;

    public WeiXinLoginUtils(Context context) {
        mContext = context;
        mApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        mApi.registerApp(APP_ID);
    }

    public WeiXinLoginUtils login() {
        if (!mApi.isWXAppInstalled()) {
            Global.showToast("请先安装微信客户端", mContext);
            // The listeners are set after login() returns, so the failure is reported afterwards.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mFailureListener != null) {
                        mFailureListener.loginfailure();
                    }
                }
            });
            return this;
        }
        stopListening();
        mSuccessBroadcast = new DalnorenBroadcastUtils(mContext);
        mSuccessBroadcast.receiveBroadcast("weixin_login_success").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                stopListening();
                Bundle data = intent.getBundleExtra("data");
                if (mCompleteListener != null) {
                    mCompleteListener.logincomplete((WeiXinLoginReturnBean) data.getSerializable("weixindata"));
                }
            }
        });
        mFailureBroadcast = new DalnorenBroadcastUtils(mContext);
        mFailureBroadcast.receiveBroadcast("weixin_login_failure").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                stopListening();
                if (mFailureListener != null) {
                    mFailureListener.loginfailure();
                }
            }
        });
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "dalnoren_login";
        mApi.sendReq(req);
        return this;
    }

    private void stopListening() {
        if (mSuccessBroadcast != null) {
            mSuccessBroadcast.unregisterBroadcast();
            mSuccessBroadcast = null;
        }
        if (mFailureBroadcast != null) {
            mFailureBroadcast.unregisterBroadcast();
            mFailureBroadcast = null;
        }
    }

    public WeiXinLoginUtils setWXLoginCompleteListener(WXLoginCompleteListener listener) {
        mCompleteListener = listener;
        return this;
    }

    public WeiXinLoginUtils setWXLoginFailureListener(WXLoginFailureListener listener) {
        mFailureListener = listener;
        return this;
    }
}
