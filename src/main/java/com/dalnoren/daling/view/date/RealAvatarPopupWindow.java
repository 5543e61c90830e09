/*
 * Builds a popup that shows the current user's avatar beside a reminder text with one highlighted
 * range. Glide loads the avatar from the "avatar_url" entry of Global.USERINFOMAP and rounds its
 * corners with GlideRoundTransform; a failed load shows the default avatar picture. The image is a
 * square one fifth of the screen wide. Tapping the modify text closes the popup, and dismissal
 * returns the hosting Activity window to full opacity.
 */
package com.dalnoren.daling.view.date;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideRoundTransform;

public class RealAvatarPopupWindow extends PopupWindow implements
        View.OnClickListener {
    Context mContext;

    private View mView;
    private ImageView mImageAvatar;
    private TextView mTxtRemind;
    private TextView mTxtModifyAvatar;

    private OnConfirmListener onConfirmListener;

    public RealAvatarPopupWindow(Context cxt) {
        super(cxt);
        this.mContext = cxt;
        mView = ((LayoutInflater) cxt
                .getSystemService(cxt.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_upload_real_avatar, null);
        mImageAvatar = (ImageView) mView.findViewById(R.id.image_upload_real_avatar_avatar);
        mTxtRemind = (TextView)mView.findViewById(R.id.tv_upload_real_avatar_remind);
        mTxtModifyAvatar = (TextView)mView.findViewById(R.id.tv_upload_real_avatar_modify);

        // Both sides are screenWidth / 5, e.g. 216 by 216 pixels on a 1080-pixel screen;
        // RelativeLayout params are used for the image's parent.
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Global.screenWidth / 5, Global.screenWidth / 5);
        mImageAvatar.setLayoutParams(avatarParams);
        // The image loads asynchronously, so the popup can appear before the avatar is drawn.
        GlideApp.with(mContext).
                load(Global.USERINFOMAP.get("avatar_url"))
                .error(R.mipmap.pic_default_avatar_icon)
                .transform(new GlideRoundTransform(mContext, 5))
                .into(mImageAvatar);

        // Colors characters 16 through 23 of the resource string, because the end index 24 is
        // exclusive. Every translation of that string must be at least 24 characters long, or
        // setSpan throws IndexOutOfBoundsException.
        SpannableString msp = new SpannableString(mContext.getResources().getString(R.string.upload_real_avatar_remind2));
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.yellow_1)),16,24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTxtRemind.setText(msp);

        // The modify text is the only view given a click listener here.
        mTxtModifyAvatar.setOnClickListener(this);

        // 设置PopupWindow的View
        this.setContentView(mView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(Global.screenWidth * 2 / 3);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupWindowAnim);
        // 设置PopupWindow窗体背景
        this.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_white_bg_2));
        // 设置PopupWindow窗体消失
        this.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                // Undoes the dimming a caller applies through setWindowAlpha before showing.
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Requires mContext to be an Activity; the alpha is written back through setAttributes so the
     * window redraws with it.
     */
    public void setWindowAlpha(float alpha) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // No view id gets special handling, so every click just dismisses.
        switch (v.getId()) {
        }
        this.dismiss();
    }

    /**
     * 回调
     *
     */

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * Calls the registered listener if one is set, otherwise does nothing.
     */
    public void onConfirm() {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }

    }

}
