/*
 * Signs a user in by phone and SMS code, or through QQ or WeChat, then loads the user's profile
 * and opens the main screen. Phone login re-reads both inputs in checkoutCanLogin, requests a code
 * that starts the countdown, and calls login with login_type "2". QQ and WeChat return an openid
 * that threeOtherLogin sends with type "4" or "5"; a 202 failure opens RegisterActivity with those
 * values. Both paths reach getUserInfo, which stores the profile in Global, runs RongUtils.init,
 * starts MainActivity and finishes the tracked activities. The progressDialog field is shared
 * across this chain and dismissed at its end or on any error.
 */
package com.dalnoren.daling.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseActivity;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.register.RegisterActivity;
import com.dalnoren.daling.bean.WeiXinLoginReturnBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.QQLoginUtils;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.utils.WeiXinLoginUtils;
import com.dalnoren.daling.view.MyProgressDialog;
import com.dalnoren.daling.view.TimingView;

import java.util.HashMap;
import java.util.Map;

public class FastLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageWeChat, mImageQQ, mImageBack;
    private EditText mEditPhone, mEditVeriCode;
    private TextView mTxtRegister, mTxtLogin, mTxtPwdLoginRemind;
    private TimingView mTimingView;
    
    /**
     * Replaced with a new instance on every QQ click, while the WeChat helper is created once and
     * reused.
     */
    private QQLoginUtils qqLoginUtils;
    private WeiXinLoginUtils weiXinLoginUtils;
    
    /**
     * Set by checkoutCanLogin and by the get-code click, and read when the request maps are built.
     */
    private String mPhone = "",mVeriCode = "";
    /**
     * Shown by fastLogin or threeOtherLogin and dismissed by the failure callbacks there. On
     * success it stays open until getUserInfo has started MainActivity.
     */
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        initView();
    }

    public void initView() {
        mImageWeChat = findViewById(R.id.image_fast_login_wechat);
        mImageQQ = findViewById(R.id.image_fast_login_qq);
        mImageBack = findViewById(R.id.image_fast_login_back);
        mEditPhone = findViewById(R.id.edit_fast_login_phone);
        mEditVeriCode = findViewById(R.id.edit_fast_login_veri_code);
        mTxtPwdLoginRemind = findViewById(R.id.tv_fast_login_pwd_login);
        mTxtRegister = findViewById(R.id.tv_fast_login_to_register);
        mTxtLogin = findViewById(R.id.tv_fast_login_start);
        mTimingView = findViewById(R.id.tv_fast_login_get_veri_code);
        mTimingView.setOnClickListener(this);

        mTxtRegister.setOnClickListener(this);
        mTxtLogin.setOnClickListener(this);
        mImageQQ.setOnClickListener(this);
        mImageWeChat.setOnClickListener(this);
        mTxtPwdLoginRemind.setOnClickListener(this);
        mImageBack.setOnClickListener(this);

        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both watchers call checkoutCanLogin, which re-reads both fields rather than only
                // the one that changed.
                checkoutCanLogin();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEditVeriCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                checkoutCanLogin();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_fast_login_wechat:
                wxLogin();
                break;
            case R.id.image_fast_login_qq:
                qqLogin();
                break;
            case R.id.image_fast_login_back:
                finish();
                break;
            // Closes this screen just like the back arrow, returning to whatever activity lies
            // beneath it.
            case R.id.tv_fast_login_pwd_login:
                finish();
                break;
            case R.id.tv_fast_login_to_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_fast_login_start:
                if (checkoutCanLogin()) {
                    fastLogin();
                }
                break;
            // Only emptiness is checked before the SMS request; any non-empty phone is sent.
            case R.id.tv_fast_login_get_veri_code:
                mPhone = mEditPhone.getText().toString().trim();
                if(TextUtils.isEmpty(mPhone)){
                    Global.showToast(getString(R.string.input_phone_hint),this);
                    return;
                }
                getVeriCode();
                break;
        }
    }

    /**
     * Refreshes mPhone and mVeriCode from the inputs on every call and mirrors the result into the
     * login button's selected state. It returns true only when both are non-empty after trimming.
     */
    public boolean checkoutCanLogin() {
        mPhone = mEditPhone.getText().toString().trim();
        mVeriCode = mEditVeriCode.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mVeriCode)) {
            mTxtLogin.setSelected(false);
            return false;
        } else {
            mTxtLogin.setSelected(true);
            return true;
        }
    }
    
    /**
     * Uses the same sms_type "2" as the password-reset screen. The countdown starts only in
     * onSuccess.
     */
    public void getVeriCode(){
        Map<String,String> map = new HashMap<>();
        map.put("sms_type","2");
        map.put("phone",mPhone);
        MyBasePresenter.getInstance(this).progressShow(false,getResources().getString(R.string.loading)).addRequestParams(map).getVeriCode(new BaseListener() {
            
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                mTimingView.startTiming();
            }

            @Override
            public void onError(String msg) {

            }


            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }
    
    public void fastLogin(){
        // The dialog is not dismissed in onSuccess, because getUserInfo dismisses it after
        // switching screens.
        progressDialog = MyProgressDialog.show(this,"加载中...",false,false);
        Map<String,String> map = new HashMap<>();
        map.put("login_type","2");
        map.put("phone",mPhone);
        map.put("code",mVeriCode);
        MyBasePresenter.getInstance(this).progressShow(true,getResources().getString(R.string.loading)).addRequestParams(map).login(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                getUserInfo();
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
            }

            
            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The completion callback logs the QQ profile and passes only the openid on, with login type
     * "4".
     */
    public void qqLogin() {
        qqLoginUtils = new QQLoginUtils(this);
        qqLoginUtils.login().setQQLoginCompleteListener(new QQLoginUtils.QQLoginCompleteListener() {
            @Override
            public void logincomplete(String openid, String nickname, String headimgurl) {
                Log.e("QQ登录", "信息：" + openid + "***" + nickname + "***" + headimgurl);
                threeOtherLogin("4", openid);
            }
        });
    }

    /**
     * Created lazily on the first WeChat click and kept for later clicks. The unionid from the
     * result is sent as type "5"; a failed login is only logged.
     */
    public void wxLogin() {
        if (weiXinLoginUtils == null) {
            weiXinLoginUtils = new WeiXinLoginUtils(this);
        }
        weiXinLoginUtils.login().setWXLoginCompleteListener(new WeiXinLoginUtils.WXLoginCompleteListener() {
            @Override
            public void logincomplete(WeiXinLoginReturnBean bean) {
                Log.e("登录成功", bean.openid + "--" + bean.nickname);
                threeOtherLogin("5", bean.openid);
            }
        }).setWXLoginFailureListener(new WeiXinLoginUtils.WXLoginFailureListener() {
            @Override
            public void loginfailure() {
                Log.e("登录失败", "ssssss");
            }
        });
    }

    /**
     * Returns before showing any dialog when openid is empty. The openid goes under a key chosen
     * by loginType: qqopenid for "4", weixin_unionid for "5", sinaopenid for "6". Any other type
     * sends only login_type.
     */
    public void threeOtherLogin(String loginType, final String openid) {
        if (TextUtils.isEmpty(openid)) {
            return;
        }        
        progressDialog = MyProgressDialog.show(this,"登录中...",false,false);
        Map<String, String> map = new HashMap<>();
        map.put("login_type", loginType);// 4QQ登录 5微信登录 6新浪登陆
        if(loginType.equals("4")){
            map.put("qqopenid",openid);
        }else if(loginType.equals("5")){
            map.put("weixin_unionid",openid);
        }else if(loginType.equals("6")){
            map.put("sinaopenid",openid);
        }

        MyBasePresenter.getInstance(this).progressShow(false,"登录中...").addRequestParams(map).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // getUserInfo runs only when the response code is 200.
                if (baseDataBean.code == 200) {  //登录成功，获取用户信息
                    getUserInfo();
                }
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                // Code 202 opens RegisterActivity with registerType and openid extras. For
                // example, a WeChat sign-in passes "5" and the unionid. The dialog is dismissed
                // for every failure code.
                if(baseDataBean.code == 202){
                    Intent intent = new Intent(FastLoginActivity.this, RegisterActivity.class);
                    intent.putExtra("registerType", loginType);
                    intent.putExtra("openid", openid);
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }
        });

    }
    
    /**
     * Sends an empty parameter map. It is reached from fastLogin and threeOtherLogin after a
     * successful login.
     */
    private void getUserInfo(){
        Map<String,String> map = new HashMap<>();
        MyBasePresenter.getInstance(this).progressShow(false,"请稍等...").addRequestParams(map).getUserInfo(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The raw response is cast to Map and stored globally before RongUtils is started
                // and MainActivity is opened.
                Global.USERINFOMAP = (Map) baseDataBean.response;
                new RongUtils(FastLoginActivity.this).init();
                Intent intent = new Intent(FastLoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishes every activity held in CONTEXTLIST, each cast to Activity, then this
                // one, so MainActivity is left as the visible screen.
                for (int i = 0; i < CONTEXTLIST.size(); i++)
                    ((Activity) CONTEXTLIST.get(i)).finish();
                finish();
                progressDialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
            }

            
            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                progressDialog.dismiss();
            }
        });
    }
}
