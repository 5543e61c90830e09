/*
 * Shows the signed-in user's profile in a UserInfoMainView, built from the shared
 * Global.USERINFOMAP cache. The profile is refetched when the fragment resumes or comes back into
 * view. A successful fetch overwrites the cache and redraws the view. It then asks the host
 * listener to refresh the side menu and refreshes the chat user info. Left and right slide clicks
 * from the view are passed on to the host through OnLeftOrRightSlideClickListener.
 */
package com.dalnoren.daling.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.RongUtils;
import com.dalnoren.daling.view.me.UserInfoMainView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的个人信息
 */

public class MeFragment extends Fragment implements View.OnClickListener{

    private Context mContext;
    private View mView;
    public UserInfoMainView mUserInfoView;
    private OnLeftOrRightSlideClickListener onLeftOrRightSlideClickListener;

    /**
     * Set by onHiddenChanged; onResume refetches only while this is true, and it starts true.
     */
    private boolean meFragIsVisible = true;//该fragment在可见的时候才刷新数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_me,null);
        mContext = getActivity();
        initView();
        return mView;
    }

    private void initView() {
        mUserInfoView = (UserInfoMainView) mView.findViewById(R.id.userinfo_me_frag);
        mUserInfoView.setOnLeftOrRightSlideClickListener(new UserInfoMainView.OnLeftOrRightSlideClickListener() {
            @Override
            public void onLeftSlideClick() {
                leftSlideClick();
            }

            @Override
            public void onRightSlideClick() {
                rightSlideClick();
            }
        });
        // The first render uses whatever is cached, which may still be null.
        mUserInfoView.setUserInfo(Global.USERINFOMAP,true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached profile or while hidden, onResume only redraws from the cache and never
        // fetches. A fetch happens only when a cached map exists and the fragment is showing.
        if (Global.USERINFOMAP == null || meFragIsVisible == false){
            mUserInfoView.setUserInfo(Global.USERINFOMAP,true);
        }else {
            getUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden){ //不在最前端显示
            meFragIsVisible = false;
        }else { //重新显示
            meFragIsVisible = true;
            // Coming back into view refetches only if a profile was cached earlier.
            if (Global.USERINFOMAP != null){
                getUserInfo();
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HashMap<String,String> mapParams = new HashMap<String,String>();
        MyBasePresenter.getInstance(mContext).progressShow(false,"请稍等...")
                .addRequestParams(mapParams).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {

                // Replaces the shared cache that other screens read, then redraws this view and
                // the side menu from it.
                Global.USERINFOMAP = (Map)baseDataBean.response;
                mUserInfoView.setUserInfo(Global.USERINFOMAP,true);
                refreshLeftMenuUserInfo();
                //获取用户信息成功同时刷新融云的用户信息
                RongUtils mRongUtils = new RongUtils(mContext);
                mRongUtils.refreshUserInfo();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 在fragment中定义一个内部监听。
     * 当内部事件触发后，通过监听通知Activity.
     */
    public interface OnLeftOrRightSlideClickListener {
        void onLeftSlideClick();
        void onRightSlideClick();
        void refreshUserInfo();//刷新左边菜单用户信息
    }

    /**
     * The listener may be null or never set; each forwarding method below then does nothing.
     */
    public void setOnLeftOrRightSlideClickListener(OnLeftOrRightSlideClickListener listener) {
        onLeftOrRightSlideClickListener = listener;
    }

    public void leftSlideClick() {
        if(onLeftOrRightSlideClickListener != null) {
            onLeftOrRightSlideClickListener.onLeftSlideClick();
        }
    }

    public void rightSlideClick() {
        if(onLeftOrRightSlideClickListener != null) {
            onLeftOrRightSlideClickListener.onRightSlideClick();
        }
    }

    public void refreshLeftMenuUserInfo(){
        if(onLeftOrRightSlideClickListener != null) {
            onLeftOrRightSlideClickListener.refreshUserInfo();
        }
    }
}
