package com.dalnoren.daling.view.me;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.me.skillcircle.SkillCircleView;
import com.dalnoren.daling.view.me.userinfo.UserInfoView;

import java.util.Map;

/**
 * A whole profile page: a bar with a left and a right button above one scrolling column holding
 * the profile card (UserInfoView) and then the skill-circle panel (SkillCircleView). On one's
 * own page the buttons are the menu and the messages (with the unread count); on another user's
 * page they are back and private chat. The listener decides what the buttons do.
 */
public class UserInfoMainView extends LinearLayout implements View.OnClickListener {

    private LinearLayout mContent;
    private TextView mTxtLeft;
    private TextView mTxtRight;
    private TextView mTxtUnreadCount;
    private UserInfoView mUserInfoView;
    private SkillCircleView mSkillCircleView;
    private OnLeftOrRightSlideClickListener mListener;

    public UserInfoMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Global.dipTopx(context, 12);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mTxtLeft = createButton("返回", padding);
        bar.addView(mTxtLeft);
        bar.addView(new View(context), new LayoutParams(0, 1, 1));
        FrameLayout right = new FrameLayout(context);
        mTxtRight = createButton("", padding);
        mTxtRight.setVisibility(GONE);
        right.addView(mTxtRight);
        mTxtUnreadCount = new TextView(context);
        mTxtUnreadCount.setTextColor(Color.WHITE);
        mTxtUnreadCount.setTextSize(10);
        mTxtUnreadCount.setGravity(Gravity.CENTER);
        mTxtUnreadCount.setBackgroundResource(R.drawable.unread_bg);
        mTxtUnreadCount.setVisibility(GONE);
        right.addView(mTxtUnreadCount, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        bar.addView(right);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, Global.dipTopx(context, 48)));

        ScrollView scrollView = new ScrollView(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        scrollView.addView(mContent);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private TextView createButton(String text, int padding) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Shows the given user's profile; null keeps the page empty. The same kind of page (own or
     * other) is expected on every call.
     */
    public void setUserInfo(Map<String, Object> userInfoMap, boolean isMyself) {
        mTxtLeft.setText(isMyself ? "菜单" : "返回");
        mTxtRight.setText(isMyself ? "消息" : "私聊");
        if (isMyself) {
            setUnReadCount(Global.mUnreadMsgCount);
        }
        if (isMyself || userInfoMap != null) {
            mTxtRight.setVisibility(VISIBLE);
        }
        if (userInfoMap == null) {
            return;
        }
        if (mUserInfoView == null) {
            mUserInfoView = new UserInfoView(getContext(), userInfoMap, isMyself);
            mSkillCircleView = new SkillCircleView(getContext(), userInfoMap, isMyself);
            mContent.addView(mUserInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mContent.addView(mSkillCircleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            mUserInfoView.setInfo(userInfoMap);
            mSkillCircleView.setInfo(userInfoMap);
        }
    }

    /**
     * The badge on the right button: 1 to 99 as the number, more as "99+", 0 or less hidden.
     */
    public void setUnReadCount(int unReadCount) {
        if (unReadCount <= 0) {
            mTxtUnreadCount.setVisibility(GONE);
        } else {
            mTxtUnreadCount.setVisibility(VISIBLE);
            mTxtUnreadCount.setText(unReadCount > 99 ? "99+" : "" + unReadCount);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mTxtLeft) {
            mListener.onLeftSlideClick();
        } else if (v == mTxtRight) {
            mListener.onRightSlideClick();
        }
    }

    public void setOnLeftOrRightSlideClickListener(OnLeftOrRightSlideClickListener listener) {
        mListener = listener;
    }

    public interface OnLeftOrRightSlideClickListener {
        void onLeftSlideClick();

        void onRightSlideClick();
    }
}
