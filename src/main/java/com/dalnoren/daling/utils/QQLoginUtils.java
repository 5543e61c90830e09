/*
 * Chains two calls of the QQ open SDK. Tencent.login runs first, and on completion its reply's
 * openid and token are stored on mTencent. A UserInfo request is then built from that token. Both
 * callbacks extend RefusalToast, so error and cancel handling is shared. The listener is read only
 * when the profile arrives, so it can be set after login is called.
 */
package com.dalnoren.daling.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ open SDK: login, then the user's profile; the listener gets the openid,
 * nickname and avatar URL. A refusal or cancel shows a toast and calls no listener.
 */
public class QQLoginUtils {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    public interface QQLoginCompleteListener {
        void logincomplete(String openid, String nickname, String headimgurl);
    }

    private Context mContext;
    private Tencent mTencent;
    private QQLoginCompleteListener mListener;

    public QQLoginUtils(Context context) {
        mContext = context;
        // createInstance gets the application context, but login casts mContext to Activity. The
        // constructor must therefore receive an Activity, or login throws a ClassCastException.
        mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }

    public QQLoginUtils login() {
        mTencent.login((Activity) mContext, "all", new RefusalToast() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // optString yields "" when the key is missing, so a missing openid is passed on as
                // an empty string, not null.
                final String openid = json.optString("openid");
                mTencent.setOpenId(openid);
                // These setters must run before getQQToken on the next line, because UserInfo
                // authenticates with the token they fill in.
                mTencent.setAccessToken(json.optString("access_token"), json.optString("expires_in"));
                new UserInfo(mContext, mTencent.getQQToken()).getUserInfo(new RefusalToast() {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject info = (JSONObject) response;
                        if (mListener != null) {
                            // openid comes from the login reply, captured as a final local;
                            // nickname and avatar come from the profile reply.
                            mListener.logincomplete(openid, info.optString("nickname"), info.optString("figureurl_qq_2"));
                        }
                    }
                });
            }
        });
        return this;
    }

    /** A refusal or cancel of either step is told to the user. */
    private abstract class RefusalToast implements IUiListener {
        @Override
        public void onError(UiError error) {
            Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "QQ登录已取消", Toast.LENGTH_SHORT).show();
        }
    }

    public void setQQLoginCompleteListener(QQLoginCompleteListener listener) {
        mListener = listener;
    }
}
