/*
 * Shows one user's profile: the user id arrives as the "id" intent extra, the profile view is
 * looked up, and then a user-info request is sent with that id. When the request succeeds, the
 * returned map is stored and handed to the view. The view's left action closes the screen. Its
 * right action opens a private chat using the nickname and id taken from that stored map.
 */
package com.dalnoren.daling.activity;

import android.os.Bundle;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.me.UserInfoMainView;

import java.util.HashMap;
import java.util.Map;

public class UserInfoMainActivity extends BaseActivity {

    /**
     * Holds the parsed user-info response; it stays null until onSuccess assigns it, and the chat
     * action reads from it.
     */
    private Map<String, Object> mUserInfoMap = null;
    private UserInfoMainView mUserInfoView;
    private String mUserId = "";// 用户id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_main);
        // 用户id
        mUserId = getIntent().getStringExtra("id");
        // Runs after mUserId is read, because initView starts the request that sends this id.
        initView();
    }

    // 初始化view
    private void initView(){
        mUserInfoView = (UserInfoMainView) findViewById(R.id.userinfo_main_activity);
        mUserInfoView.setOnLeftOrRightSlideClickListener(new UserInfoMainView.OnLeftOrRightSlideClickListener() {
            @Override
            public void onLeftSlideClick() {
                finish();
            }

            @Override
            public void onRightSlideClick() {
                // 启动私聊聊天
                RongUtils rongUtils = new RongUtils(UserInfoMainActivity.this);
                // Chat target name and id come from the fetched map, not from mUserId, so they
                // reflect what the server returned.
                rongUtils.startConversation((String) mUserInfoMap.get("nickname"), (String) mUserInfoMap.get("id"));
            }
        });

        getUserInfo();
    }

    // 请求用户信息
    private void getUserInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", mUserId);
        // Shows a progress dialog with the loading text, attaches userid as the only request
        // parameter, then issues the user-info call whose outcome reaches the listener below.
        MyBasePresenter.getInstance(UserInfoMainActivity.this).progressShow(true, getResources().getString(R.string.loading))
                .addRequestParams(params)
                .getUserInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean response) {
                        // The response body is cast unchecked to a map and passed to the view with
                        // false as its second argument.
                        mUserInfoMap = (Map<String, Object>) response.response;
                        mUserInfoView.setUserInfo(mUserInfoMap, false);
                    }
                    // Failure and error do nothing here, so the view is never filled and
                    // mUserInfoMap keeps its previous value.
                    @Override
                    public void onFailure(BaseDataBean response) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }
}
