/*
 * Shows a tip popup whose picture and texts depend on the type passed in: 0 selects the left-slide
 * content and 1 the right-slide content. The caller dims its Activity with setWindowAlpha before
 * showing the popup. Dismissal restores full opacity and records the shown tip through
 * Global.saveTempData under a key matching its type. Tapping confirm forwards to the registered
 * OnConfirmListener, and a tap on either button then closes the popup.
 */
package com.dalnoren.daling.view.date;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;

public class DateRemindPopupWindow extends PopupWindow implements
        View.OnClickListener {
    Context mContext;

    private View mView;
    private ImageView mImageRemind;
    private TextView mTxtTitle;
    private TextView mTxtContent;
    private TextView mTxtCancel;
    private TextView mTxtConfirm;

    private OnConfirmListener onConfirmListener;
    /**
     * Holds -1 until the constructor stores the caller's value; only 0 and 1 change what is shown
     * or saved.
     */
    private int type = -1;

    public DateRemindPopupWindow(Context cxt, final int type) {
        super(cxt);
        this.type = type;
        this.mContext = cxt;
        mView = ((LayoutInflater) cxt
                .getSystemService(cxt.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_date_remind, null);
        mImageRemind = (ImageView) mView.findViewById(R.id.image_date_remind);
        mTxtTitle = (TextView)mView.findViewById(R.id.tv_date_remind_title);
        mTxtContent = (TextView)mView.findViewById(R.id.tv_date_remind_content);

        mTxtCancel = (TextView)mView.findViewById(R.id.tv_date_remind_cancel);
        mTxtConfirm = (TextView)mView.findViewById(R.id.tv_date_remind_confirm);

        // Any type other than 0 or 1 leaves the image and texts as the layout defines them, and
        // the dismiss listener saves nothing for it.
        if (type == 0) {
            mImageRemind.setImageResource(R.mipmap.pic_date_left_slide_icon);
            mTxtTitle.setText(mContext.getResources().getString(R.string.left_slide_title));
            mTxtContent.setText(mContext.getResources().getString(R.string.left_slide_content));

        } else if (type == 1){
            mImageRemind.setImageResource(R.mipmap.pic_date_right_slide_icon);
            mTxtTitle.setText(mContext.getResources().getString(R.string.right_slide_title));
            mTxtContent.setText(mContext.getResources().getString(R.string.right_slide_content));
        }

        // Both buttons share this class's onClick, which tells them apart by view id.
        mTxtConfirm.setOnClickListener(this);
        mTxtCancel.setOnClickListener(this);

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
        this.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_white_bg_3));
        // 设置PopupWindow窗体消失
        this.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                // Returns the Activity window to opaque in case a caller dimmed it while the popup
                // was shown.
                setWindowAlpha(1f);
                // Reads the constructor's final type parameter captured by this listener, so the
                // saved key always matches the content that was displayed.
                if (type == 0) {
                    Global.saveTempData(mContext, "leftslide", "leftslide");

                } else if (type == 1) {
                    Global.saveTempData(mContext, "rightslide", "rightslide");
                }
            }
        });
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException. Alpha 1 is fully opaque
     * and lower values make the window more transparent; setAttributes makes the new value take
     * effect.
     */
    public void setWindowAlpha(float alpha) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only confirm has extra work; cancel falls through to the shared dismiss.
        switch (v.getId()) {
            case R.id.tv_date_remind_confirm:
                onConfirm();
                break;
        }
        // Runs for both buttons, after the confirm callback when there is one.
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
     * Does nothing when no listener has been registered.
     */
    public void onConfirm() {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }

    }

}
