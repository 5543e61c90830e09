/*
 * Collects a phone number, an SMS verification code and a password for the first registration
 * step, and hands them to a host through a callback. Three text watchers keep trimmed copies of
 * the inputs in fields and call checkoutInfo on every edit, which sets the next button's selected
 * state. A tap on the code view checks the phone and requests a code; the timer starts only when
 * that request succeeds. A tap on next checks the inputs locally, fills mInfoMap, asks the server
 * to verify the code, and only on success passes the map to the OnNextClickListener.
 */
package com.dalnoren.daling.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.WebActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.TimingView;

import java.util.HashMap;

/**
 * 注册第一步
 */

public class RegisterOneFrag extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private EditText mEditPhone, mEditVeriCode, mEditPwd;
    private TimingView mTimingView;
    private ImageView mImageBack;
    private TextView mTxtNext, mTxtXiYi;

    /**
     * Filled only once the next tap passes the local checks. The same instance goes to the
     * listener each time, so later taps overwrite its three keys.
     */
    private HashMap<String, String> mInfoMap = new HashMap<>();

    /**
     * Trimmed copies of the three inputs, kept current by the watchers. They start empty, so
     * checkoutInfo reports the form incomplete before anything is typed.
     */
    private String mPhone = "", mVeriCode = "", mPassWord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_register_one, null);

        mEditPhone = (EditText) mView.findViewById(R.id.edit_register_one_phone);
        mEditVeriCode = (EditText) mView.findViewById(R.id.edit_register_one_veri_code);
        mEditPwd = (EditText) mView.findViewById(R.id.edit_register_one_pwd);
        mTimingView = (TimingView) mView.findViewById(R.id.tv_register_one_get_veri_code);
        mImageBack = (ImageView) mView.findViewById(R.id.image_register_one_back);
        mTxtNext = (TextView) mView.findViewById(R.id.tv_register_one_next);
        mTxtXiYi = (TextView) mView.findViewById(R.id.tv_register_one_xiyi);

        mTimingView.setOnClickListener(this);
        mTxtXiYi.setOnClickListener(this);
        mTxtNext.setOnClickListener(this);
        mImageBack.setOnClickListener(this);

        // Fires on every keystroke, so the next button's state follows the input as it changes;
        // input made only of spaces trims to empty and counts as missing.
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhone = s.toString().trim();
                checkoutInfo();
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
                mVeriCode = s.toString().trim();
                checkoutInfo();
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
                mPassWord = s.toString().trim();
                checkoutInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return mView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.image_register_one_back:
                getActivity().finish();
                break;
            case R.id.tv_register_one_get_veri_code:
                // Checked in this order: an empty phone and a wrong length get different toasts.
                // For example "1380013800" has 10 characters, gets the length toast, and no
                // request is sent.
                if (TextUtils.isEmpty(mPhone)) {
                    Global.showToast(mContext.getResources().getString(R.string.input_phone_hint), mContext);
                    return;
                }
                if (mPhone.length() != 11) {
                    Global.showToast(mContext.getResources().getString(R.string.phone_input_error), mContext);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_register_one_next:
                // checkoutInfo both refreshes the button and guards this step, so the length
                // checks only run once all three fields are non-empty. A 5-character password such
                // as "12345" then stops at the password toast.
                if (checkoutInfo()) {
                    if (mPhone.length() != 11) {
                        Global.showToast(mContext.getResources().getString(R.string.phone_input_error), mContext);
                        return;
                    }
                    if (mPassWord.length() < 6) {
                        Global.showToast(mContext.getResources().getString(R.string.pwd_limit_remind), mContext);
                        return;
                    }
                    // The map is filled before the server check because the success callback of
                    // checkoutVeriCode forwards this same map.
                    mInfoMap.put("phone", mPhone);
                    mInfoMap.put("code", mVeriCode);
                    mInfoMap.put("password", mPassWord);
                    checkoutVeriCode();
                }
                break;
            case R.id.tv_register_one_xiyi:
                // Opens WebActivity on a fixed page, passed under the "url" extra.
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "http://v3.registerapp.example/wap/setting-protocol.html");
                mContext.startActivity(intent);
                break;
        }

    }


    /**
     * 检查信息是否充足
     */
    public boolean checkoutInfo() {
        // The button's selected state is its only visual cue. TextUtils.isEmpty also treats null
        // as empty.
        if (!TextUtils.isEmpty(mPhone) && !TextUtils.isEmpty(mVeriCode) && !TextUtils.isEmpty(mPassWord)) {
            mTxtNext.setSelected(true);
            return true;
        } else {
            mTxtNext.setSelected(false);
            return false;
        }
    }

    /**
     * 获取验证码
     */
    public void getVeriCode() {
        // The request carries the phone and a fixed sms_type value.
        HashMap<String, String> map = new HashMap<>();
        map.put("sms_type", "1");
        map.put("phone", mPhone);

        // Builder-style call: progress display, then parameters, then the request. Only onSuccess
        // acts, by starting the countdown on mTimingView; on error or failure the view is left as
        // it was, so the user can tap again.
        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getResources().getString(R.string.loading)).addRequestParams(map).getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                mTimingView.startTiming();
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFailure(BaseDataBean result) {

            }
        });
    }

    /**
     * 检查验证码是否正确
     */
    public void checkoutVeriCode() {
        // Sends the phone and code the user entered. The fragment moves forward only from
        // onSuccess.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mPhone);
        map.put("code", mVeriCode);

        MyBasePresenter.getInstance(mContext).progressShow(false, mContext.getResources().getString(R.string.loading)).addRequestParams(map).checkoutVeriCode(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean data) {
                // Passes phone, code and password on to the host through the next-click callback.
                onNextClick(mInfoMap);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFailure(BaseDataBean result) {

            }
        });
    }

    /**
     * Set by the host; the null check in onNextClick means that, with no listener set, a
     * successful check has no visible effect.
     */
    private OnNextClickListener onNextClickListener;

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    private void onNextClick(HashMap<String, String> map) {
        if (onNextClickListener != null) {
            onNextClickListener.onNextClick(map);
        }
    }

    /**
     * Called with the map holding the "phone", "code" and "password" keys.
     */
    public interface OnNextClickListener {
        public void onNextClick(HashMap<String, String> map);
    }

    private OnBackClickListener onBackClickListener;

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    private void onBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBack();
        }
    }

    public interface OnBackClickListener {
        public void onBack();
    }

}
