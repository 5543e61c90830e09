/*
 * Lets a user sign in with a phone number and password or through QQ or WeChat, then loads the
 * user's profile and opens the main screen. The phone and password fields are prefilled from data
 * serialized under the key com.dalnoren.dalinglogininfo, which getUserInfo writes back after a
 * successful profile fetch. Password and third-party logins both go through the presenter's login
 * call with a different login_type, and a 200 response leads to getUserInfo. The progressDialog
 * field is shared across this chain: login and threeOtherLogin create it, and the failure and
 * error callbacks or a successful profile fetch dismiss it.
 */
package com.dalnoren.daling.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseActivity;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.forgetpwd.ForgetPwdActivity;
import com.dalnoren.daling.activity.register.RegisterActivity;
import com.dalnoren.daling.bean.WeiXinLoginReturnBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.QQLoginUtils;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.utils.WeiXinLoginUtils;
import com.dalnoren.daling.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImageWeChat, mImageQQ;
    private EditText mEditPhone, mEditPwd;
    private TextView mTxtFastLogin, mTxtRegister, mTxtForgetPwd, mTxtLogin;
    /**
     * Set only when the login button passes validation, and saved again by getUserInfo. After a QQ
     * or WeChat login they still hold whatever the form last submitted, or empty strings if it was
     * never submitted.
     */
    private String mPhone = "", mPassWord = "";
    /**
     * The QQ helper is rebuilt on every QQ click, while the WeChat helper is created once and
     * reused.
     */
    private QQLoginUtils qqLoginUtils;
    private WeiXinLoginUtils weiXinLoginUtils;
    /**
     * Shared by the password and third-party flows; whichever started last owns the dialog that
     * later callbacks dismiss.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.getScreenWH(this);
        Global.mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        setContentView(R.layout.activity_login);
        initView();
    }

    public void initView() {
        mImageWeChat = (ImageView) findViewById(R.id.image_login_wechat);
        mImageQQ = (ImageView) findViewById(R.id.image_login_qq);
        mEditPhone = (EditText) findViewById(R.id.edit_login_phone);
        mEditPwd = (EditText) findViewById(R.id.edit_login_pwd);
        mTxtFastLogin = (TextView) findViewById(R.id.tv_login_fast_login);
        mTxtRegister = (TextView) findViewById(R.id.tv_login_to_register);
        mTxtForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        mTxtLogin = (TextView) findViewById(R.id.tv_login_start);

        mTxtFastLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mTxtLogin.setOnClickListener(this);
        mImageQQ.setOnClickListener(this);
        mImageWeChat.setOnClickListener(this);

        // The unchecked cast expects a Map of strings. When nothing is stored the map is null and
        // both fields stay empty, and an empty username or password leaves only its own field
        // unfilled.
        Map<String, String> map = (Map<String, String>) Global.readSerializeData(this, "com.dalnoren.dalinglogininfo");
        if (map != null) {
            String username = map.get("username");
            String password = map.get("password");
            if (!TextUtils.isEmpty(username)) {
                mEditPhone.setText(username);
            }
            if (!TextUtils.isEmpty(password)) {
                mEditPwd.setText(password);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_to_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_fast_login:
                startActivity(new Intent(this, FastLoginActivity.class));
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tv_login_start:
                // The checks run in order: empty phone, then empty password, then length. The
                // first one that fails shows its toast and stops. For example, "12345" has 5
                // characters and gets pwd_limit_remind, while "123456" goes on to login().
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(getString(R.string.login_phone_hint), this);
                    return;
                }
                mPassWord = mEditPwd.getText().toString();
                if (TextUtils.isEmpty(mPassWord)) {
                    Global.showToast(getString(R.string.login_pwd_hint), this);
                    return;
                }
                if (mPassWord.length() < 6) {
                    Global.showToast(getString(R.string.pwd_limit_remind), this);
                    return;
                }
                login();
                break;
            case R.id.image_login_qq:
                qqLogin();
                break;
            case R.id.image_login_wechat:
                wxLogin();
                break;
        }
    }

    public void login() {
        progressDialog = MyProgressDialog.show(this, "加载中...", false, false);
        HashMap<String, String> map = new HashMap<>();
        // login_type "1" marks a password login and sends username and password. threeOtherLogin
        // sends other types with an openid key instead.
        map.put("login_type", "1");
        map.put("username", mPhone);
        map.put("password", mPassWord);
        MyBasePresenter.getInstance(this).progressShow(true, getString(R.string.waiting)).addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                // On code 200 the dialog stays open until getUserInfo finishes, and its callbacks
                // dismiss it.
                if (result.code == 200) {
                    getUserInfo();
                }
            }

            @Override
            public void onFailure(BaseDataBean result) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
            }
        });
    }

    //qq登录
    public void qqLogin() {
        qqLoginUtils = new QQLoginUtils(this);
        qqLoginUtils.login().setQQLoginCompleteListener(new QQLoginUtils.QQLoginCompleteListener() {
            @Override
            public void logincomplete(String openid, String nickname, String headimgurl) {
                Log.e("QQ登录", "信息：" + openid + "***" + nickname + "***" + headimgurl);
                // The openid is forwarded with login_type "4". The nickname and avatar URL are
                // only logged.
                threeOtherLogin("4", openid);
            }
        });
    }

    //微信登录
    public void wxLogin() {
        // Created lazily on the first WeChat click, so later clicks reuse the same helper and its
        // listeners are set again on it.
        if (weiXinLoginUtils == null) {
            weiXinLoginUtils = new WeiXinLoginUtils(this);
        }
        weiXinLoginUtils.login().setWXLoginCompleteListener(new WeiXinLoginUtils.WXLoginCompleteListener() {
            @Override
            public void logincomplete(WeiXinLoginReturnBean returnBean) {
                Log.e("登录成功", returnBean.openid + "--" + returnBean.nickname);
                // The WeChat openid is passed with type "5", and threeOtherLogin sends it under
                // the key weixin_unionid.
                threeOtherLogin("5", returnBean.openid);
            }
        }).setWXLoginFailureListener(new WeiXinLoginUtils.WXLoginFailureListener() {
            @Override
            public void loginfailure() {
                Log.e("登录失败", "ssssss");
            }
        });
    }

    public void threeOtherLogin(final String type, String openId) {
        // A null or empty id returns before any dialog is shown or request is made, so the click
        // has no visible effect.
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        progressDialog = MyProgressDialog.show(this, "登录中...", false, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("login_type", type);
        // The type selects the parameter key: "4" uses qqopenid, "5" uses weixin_unionid and "6"
        // uses sinaopenid. Any other type sends only login_type. Callers in this class pass only
        // "4" and "5".
        if (type.equals("4")) {
            map.put("qqopenid", openId);
        } else if (type.equals("5")) {
            map.put("weixin_unionid", openId);
        } else if (type.equals("6")) {
            map.put("sinaopenid", openId);
        }
        MyBasePresenter.getInstance(this).progressShow(false, "登录中...").addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                if (result.code == 200) {
                    getUserInfo();
                }
            }

            @Override
            public void onFailure(BaseDataBean result) {
                // On code 202 the register screen opens with the same registerType and openid.
                // This screen stays open underneath, and the dialog is dismissed in every failure
                // case.
                if (result.code == 202) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("registerType", type);
                    intent.putExtra("openid", openId);
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
            }
        });
    }

    public void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Sends an empty parameter map. The profile request carries only what the presenter adds
        // itself.
        MyBasePresenter.getInstance(this).progressShow(false, "请稍等...").addRequestParams(map).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                // The raw response is cast to a Map and kept globally as the current user's info.
                Global.USERINFOMAP = (Map) result.response;
                // Writes under the same key initView reads, passing mPhone for two arguments, so
                // the next launch prefills the form.
                Global.saveLoginInfo(LoginActivity.this, mPhone, mPhone, mPassWord, "com.dalnoren.dalinglogininfo");
                new RongUtils(LoginActivity.this).init();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // finish removes the login screen so Back from MainActivity does not return here.
                finish();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(BaseDataBean result) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
            }
        });
    }

}
