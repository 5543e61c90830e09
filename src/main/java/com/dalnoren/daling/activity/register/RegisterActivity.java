/*
 * Drives a two-step sign-up in which the first fragment collects phone, code and password, and the
 * second collects nickname, birthday and gender, with an avatar and a hometown coming back through
 * onActivityResult. Every value waits in this activity's string fields until register() sends them
 * all at once. An avatar is uploaded as soon as it is picked, and only the server's file URL is
 * kept. A successful register call is followed by a user-info fetch, which stores the profile
 * globally, saves the login, opens MainActivity and finishes the activities in CONTEXTLIST.
 * currFragPosition records which step is shown and steers showFrag, hideFrag and back-key
 * handling.
 */
package com.dalnoren.daling.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseActivity;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.fragment.register.RegisterOneFrag;
import com.dalnoren.daling.fragment.register.RegisterTwoFragment;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.MyProgressDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFrameLayout;

    /*第一界面*/
    private RegisterOneFrag mInfo1Frag;
    /*第二界面*/
    private RegisterTwoFragment mInfo2Frag;
    /**
     * Static, so all instances share it, and it holds the manager of whichever RegisterActivity
     * last ran initView.
     */
    private static FragmentManager mFragManager;
    /**
     * Ordered by step: index 0 is the first fragment and index 1 the second, matching the values
     * currFragPosition takes.
     */
    private Fragment[] fragments;
    private String mPhone = "";
    private String mPassWord = "";
    private String mVeriCode = "";
    private String mAvatarId = "";
    private String mNickName = "";
    private String mGender = "";
    private String mBirthday = "";
    private String mHomeTown = "";
    /**
     * onCreate resets this to "2" when the intent extra is missing or empty; register() adds a
     * third-party id only for "4", "5" or "6".
     */
    private String mRegisterType = "2";
    private MyProgressDialog progressDialog;
    /**
     * Third-party account id from the intent; register() sends it under a key chosen by
     * mRegisterType and leaves it out for any other type.
     */
    private String openid = "";
    /*0:第一帧显示  1:第二帧显示*/
    private int currFragPosition = 0;
    private ArrayList<LocalMedia> selectList = new ArrayList<LocalMedia>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mRegisterType = getIntent().getStringExtra("registerType");
        openid = getIntent().getStringExtra("openid");
        if (TextUtils.isEmpty(mRegisterType)) {//空时走基本注册流程
            mRegisterType = "2";
        }
        initView();
    }

    private void initView() {
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_register);

        mFragManager = getSupportFragmentManager();
        mInfo1Frag = new RegisterOneFrag();
        mInfo2Frag = new RegisterTwoFragment();
        fragments = new Fragment[]{mInfo1Frag, mInfo2Frag};
        // Step one is the only way into step two; the phone and password saved here are sent by
        // register() and later saved as login info.
        mInfo1Frag.setOnNextClickListener(new RegisterOneFrag.OnNextClickListener() {
            @Override
            public void onNextClick(HashMap<String, String> data) {
                // Must be 1 before showFrag runs, so that hideFragments hides fragment 0 in the
                // same transaction that adds step two.
                currFragPosition = 1;
                showFrag(mInfo2Frag);
                //保存基础注册信息
                mPhone = data.get("phone");
                mVeriCode = data.get("code");
                mPassWord = data.get("password");
            }
        });
        mInfo2Frag.setOnBackClickListener(new RegisterTwoFragment.OnBackClickListener() {
            @Override
            public void onBack() {
                // Set to 0 before hideFrag, because hideFrag shows fragments[currFragPosition]
                // after removing step two.
                currFragPosition = 0;
                hideFrag(mInfo2Frag);
                mInfo2Frag.resetData();
                // Clearing everything step two gathered means a later submit can't send values
                // from an abandoned attempt.
                mAvatarId = "";
                mNickName = "";
                mGender = "";
                mHomeTown = "";
                mBirthday = "";
            }
        });
        mInfo2Frag.setOnNextClickListener(new RegisterTwoFragment.OnNextClickListener() {
            @Override
            public void onNextClick(HashMap<String, String> data) {
                //保存属性
                mNickName = data.get("name");
                mBirthday = data.get("birthday");
                mGender = data.get("gender");
                // Registers right away; mAvatarId and mHomeTown are whatever earlier results set,
                // and they stay empty if the user never picked them.
                register();
            }
        });
        //添加第一帧
        FragmentTransaction ft = mFragManager.beginTransaction();
        // Only step one is added here; step two is added by showFrag and removed by hideFrag, so
        // each forward and back pair adds it and takes it away once.
        ft.add(R.id.frame_register, mInfo1Frag);
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the risk that the change is not restored later.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111://头像
                if (resultCode == Activity.RESULT_OK) {
                    // 图片、视频、音频选择结果回调
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    Log.e("选择图片", "onActivityResult:" + selectList.size());
                    if (selectList != null && selectList.size() != 0) {
                        LocalMedia media = selectList.get(0);
                        String url = "";
                        // Prefers the compressed path, then the cropped one, then the original;
                        // for example, a picture that is both cut and compressed uploads the
                        // compress path.
                        if (media.isCompressed()) {
                            url = media.getCompressPath();
                        } else if (media.isCut()) {
                            url = media.getCutPath();
                        } else {
                            url = media.getPath();
                        }
                        Log.e("头像url", url);
                        // Uploading happens at pick time, not at registration, so register() only
                        // ever sends the URL the server returned.
                        uploadAvatar(url);
                    } else {
                        Global.showToast("选择头像失败", this);
                    }
                }
                break;
        }
        // 1001 is the result code RegisterAddressActivity passes to setResult. It is checked
        // whatever the request code was.
        if (resultCode == 1001) {
            //城市
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String cityCode = data.getStringExtra("citycode");
            // For example, province "Zhejiang" and city "Hangzhou" are shown as
            // "Zhejiang-Hangzhou", while only the city code is stored for the request.
            String address = province + "-" + city;
            mHomeTown = cityCode;
            mInfo2Frag.setAddress(address);
        }
    }

    /**
     * Hides every fragment below currFragPosition, then adds the given one to the same container;
     * with position 1, step one is hidden under step two.
     */
    public void showFrag(Fragment fragment) {
        FragmentTransaction ft = mFragManager.beginTransaction();
        hideFragments(ft);
        ft.add(R.id.frame_register, fragment);
        ft.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction ft) {
        // The bound is currFragPosition, so position 0 hides nothing and position 1 hides only
        // fragments[0].
        for (int i = 0; i < currFragPosition; i++) {
            ft.hide(fragments[i]);
        }
    }

    /**
     * Removes the fragment and shows fragments[currFragPosition], so callers must lower
     * currFragPosition first; with 0, step one becomes visible again.
     */
    public void hideFrag(Fragment fragment) {
        FragmentTransaction ft = mFragManager.beginTransaction();
        ft.remove(fragment);
        ft.show(fragments[currFragPosition]);
        ft.commitAllowingStateLoss();
    }

    //上传头像
    public void uploadAvatar(String url) {
        // onError and onFailure are empty, so a failed upload leaves mAvatarId and the step-two
        // preview as they were.
        MyBasePresenter.getInstance(this)
                .progressShow(true, "上传中...")
                .uploadSingleFile(new File(url), new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean result) {
                        Map response = (Map) result.response;
                        // The server's fileurl is the avatar value sent at registration; the local
                        // path only feeds the preview.
                        mAvatarId = (String) response.get("fileurl");
                        mInfo2Frag.setAvatar(url);
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFailure(BaseDataBean result) {

                    }
                });
    }

    //开始注册
    public void register() {
        // Every field is sent even when empty; with no avatar picked, "avatar" is "".
        HashMap<String, String> map = new HashMap<>();
        map.put("register_type", mRegisterType);
        map.put("phone", mPhone);
        map.put("password", mPassWord);
        map.put("avatar", mAvatarId);
        map.put("nickname", mNickName);
        map.put("gender", mGender);
        map.put("birthday", mBirthday);
        map.put("hometown", mHomeTown);
        if (TextUtils.equals("4", mRegisterType)) {//qq openid
            map.put("qqopenid", openid);
        } else if (TextUtils.equals("5", mRegisterType)) {//微信 unionid
            map.put("weixin_unionid", openid);
        } else if (TextUtils.equals("6", mRegisterType)) {//新浪 openid
            map.put("sinaopenid", openid);
        }
        // This dialog stays up across both register and the user-info request that follows, so the
        // presenter's own progress is turned off; each failure callback in both requests dismisses
        // it.
        progressDialog = MyProgressDialog.show(this, "加载中...", false, false);
        MyBasePresenter.getInstance(this)
                .progressShow(false, "注册中...")
                .addRequestParams(map)
                .register(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean result) {
                        // A successful registration does not end the flow; the profile must be
                        // fetched before navigating.
                        getUserInfo();
                    }

                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(BaseDataBean result) {
                        progressDialog.dismiss();
                    }
                });

    }

    //获取用户信息
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(this)
                .progressShow(false, "请稍等...")
                .addRequestParams(map)
                .getUserInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean result) {
                        Global.USERINFOMAP = (Map) result.response;
                        //保存登录信息
                        Global.saveLoginInfo(RegisterActivity.this, mPhone, mPhone, mPassWord, "com.dalnoren.dalinglogininfo");
                        Global.showToast("注册成功", RegisterActivity.this);
                        new RongUtils(RegisterActivity.this).init();
                        //注册成功
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        // MainActivity is started before the loop finishes the activities held in
                        // CONTEXTLIST.
                        startActivity(intent);
                        //删除activity栈中所有activity
                        for (int i = 0; i < CONTEXTLIST.size(); i++) {
                            ((Activity) CONTEXTLIST.get(i)).finish();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(String error) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(BaseDataBean result) {
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back on step two mirrors onBack but clears only the avatar and the
            // hometown; the nickname, gender and birthday keep their values until step two submits
            // again and overwrites them. Returning true consumes the key, while on step one the
            // default handling runs.
            if (currFragPosition == 1) {//重置2
                currFragPosition = 0;
                hideFrag(mInfo2Frag);
                mInfo2Frag.resetData();
                mAvatarId = "";
                mHomeTown = "";
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
