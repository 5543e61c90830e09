/*
 * Lets a user reset a forgotten password with phone number, SMS code and new password. Each text
 * watcher copies its field's trimmed text into a matching string field and calls checoutCanLogin,
 * which sets the submit button's selected state. The get-code button sends the current phone to
 * the presenter's getVeriCode and starts the TimingView countdown on success. The submit button
 * checks the inputs and then calls modifyPassWord, which sends the three values with
 * forgetpwd_type "1".
 */
package com.dalnoren.daling.activity.forgetpwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.TimingView;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtBack,mTxtSetPwd;
    /**
     * Clickable countdown view that requests the SMS code; startTiming is called only after a
     * successful request.
     */
    private TimingView mTimingView;
    
    private EditText mEditPhone,mEditVeriCode,mEditPwd;

    /**
     * Trimmed copies of the three inputs, kept current by the text watchers. They start as empty
     * strings, so an untouched field counts as missing and is never null.
     */
    private String mPhone = "", mVeriCode = "", mPassWord = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout. One click
     * listener serves all three buttons, and each input gets its own watcher.
     */
    public void initView() {
        mTxtBack = findViewById(R.id.tv_froget_pwd_back);
        mEditPhone = findViewById(R.id.edit_forget_pwd_phone);
        mEditVeriCode = findViewById(R.id.edit_forget_pwd_veri_code);
        mEditPwd = findViewById(R.id.edit_forget_pwd);
        mTxtSetPwd = findViewById(R.id.tv_forget_pwd_set_pwd);
        mTimingView = findViewById(R.id.tv_forget_pwd_get_veri_code);
        mTimingView.setOnClickListener(this);
        mTxtBack.setOnClickListener(this);
        mTxtSetPwd.setOnClickListener(this);
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the full text from the EditText instead of using s, and trims it, so input
                // made only of spaces counts as empty.
                mPhone = mEditPhone.getText().toString().trim();
                checoutCanLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditVeriCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVeriCode = mEditVeriCode.getText().toString().trim();
                checoutCanLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPassWord = mEditPwd.getText().toString().trim();
                checoutCanLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Sends sms_type "2" with whatever mPhone holds; no length or emptiness check is made
            // here. Only onSuccess acts, by starting the countdown; onFailure and onError do
            // nothing.
            case R.id.tv_forget_pwd_get_veri_code:
                Map<String, String> codeMap = new HashMap<>();
                codeMap.put("sms_type", "2");
                codeMap.put("phone", mPhone);
                MyBasePresenter.getInstance(this).progressShow(false, getString(R.string.loading)).addRequestParams(codeMap).getVeriCode(new BaseListener() {
                    public void onSuccess(BaseDataBean baseDataBean) { mTimingView.startTiming(); }
                    public void onFailure(BaseDataBean baseDataBean) { }
                    public void onError(String msg) { }
                });
                break;
            case R.id.tv_forget_pwd_set_pwd:
                // Checks run in order: all three filled, then phone exactly 11 characters, then
                // password at least 6. For example, phone "1380000" (7 characters) shows the phone
                // toast and returns before the password is checked. A 12-character phone fails the
                // same way. Lengths are taken on trimmed text.
                if(checoutCanLogin()){
                    if(mPhone.length() != 11){
                        Global.showToast(getString(R.string.phone_input_error),this);
                        return;
                    }
                    if(mPassWord.length() < 6){
                        Global.showToast(getString(R.string.pwd_limit_remind),this);
                        return;
                    }
                    modifyPassWord();
                }
                break;
            case R.id.tv_froget_pwd_back:
                finish();
                break;
        }
    }
    
    /**
     * Returns true only when phone, code and password are all non-empty. It mirrors that result
     * into the submit button's selected state, so it runs on every keystroke and again on submit.
     */
    public boolean checoutCanLogin() {
        if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mVeriCode) || TextUtils.isEmpty(mPassWord)) {
            mTxtSetPwd.setSelected(false);
            return false;
        } else {
            mTxtSetPwd.setSelected(true);
            return true;
        }
    }
    
    /**
     * Sends forgetpwd_type "1" with phone, new password and code. Unlike the code request,
     * progressShow is passed true here.
     */
    public void modifyPassWord(){
        Map<String,String> map = new HashMap<>();
        map.put("forgetpwd_type","1");
        map.put("phone",mPhone);
        map.put("password",mPassWord);
        map.put("code",mVeriCode);
        MyBasePresenter.getInstance(this).progressShow(true,getString(R.string.waiting)).addRequestParams(map).modifyPassWord(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }
}
