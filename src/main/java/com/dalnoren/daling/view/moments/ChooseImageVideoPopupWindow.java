/*
 * Bottom popup that offers an image choice, a video choice and a cancel button. All three text
 * views share one click handler. It reports 1 for image or 2 for video to an optional listener,
 * then dismisses. The popup only restores the host window's alpha to 1.0 when it closes, so any
 * dimming is up to the caller through setWindowAlpha. The context must be an Activity for that
 * cast to work.
 */
package com.dalnoren.daling.view.moments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.daling.R;

public class ChooseImageVideoPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    Context mContext;
    private TextView mTxtCancle,mTxtChooseImage, mTxtChooseVideo;


    public ChooseImageVideoPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_choose_image_video, null);
        mTxtCancle = (TextView) mView.findViewById(R.id.tv_choose_image_video_cancel);
        mTxtChooseImage = (TextView) mView.findViewById(R.id.tv_choose_image);
        mTxtChooseVideo = (TextView) mView.findViewById(R.id.tv_choose_video);

        mTxtCancle.setOnClickListener(this);
        mTxtChooseImage.setOnClickListener(this);
        mTxtChooseVideo.setOnClickListener(this);

        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events such as Back, so it can close without a
        // button tap.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupWindowAnim);
        // A background drawable is set, even a transparent one, because PopupWindow relies on it
        // for outside touches to dismiss the popup.
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes (a button, Back or an outside touch) and undoes
                // any dimming a caller applied before showing it.
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. An
     * alpha of 1.0 is fully opaque and lower values dim the whole window.
     */
    public void setWindowAlpha(float alpha) {
        Activity activity = (Activity) mContext;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        // Cancel has no case, so it skips the listener and only reaches dismiss.
        switch (view.getId()) {
            case R.id.tv_choose_image:
                onComplete(1);
                break;
            case R.id.tv_choose_video:
                onComplete(2);
                break;
        }

        // The listener is called before dismiss, so it runs before onDismiss resets the alpha.
        this.dismiss();
    }

    private OnChoosedListener onChoosedListener;

    public interface OnChoosedListener {
        void onComplete(int whichOptions);
    }

    public void setOnChoosedListener(OnChoosedListener onChoosedListener) {
        this.onChoosedListener = onChoosedListener;
    }

    /**
     * Does nothing when no listener was set. The code is 1 for image and 2 for video.
     */
    public void onComplete(int whichOptions) {
        if (onChoosedListener != null) {
            onChoosedListener.onComplete(whichOptions);
        }
    }

}
