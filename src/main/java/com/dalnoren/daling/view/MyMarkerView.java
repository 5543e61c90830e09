/*
 * Map marker view made of an inflated layout with an avatar image and an optional background
 * frame, sized from Global.screenWidth according to the type fixed at construction. setAvatar
 * loads a URL through Glide as a circle-cropped bitmap. Once the bitmap is ready, it renders the
 * view into a bitmap and sets that as the given Marker's icon. A separate completion listener
 * fires only when a caller invokes avatarLoadCompleted.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;

public class MyMarkerView extends RelativeLayout {
    private View mView;
    private Context mContext;

    private ImageView mImageAvatar;
    private RelativeLayout mRelativeBg;
    private RelativeLayout.LayoutParams mAvatar_lp;
    private RelativeLayout.LayoutParams mAvatarBg_lp;

    /**
     * Only the (Context, int) constructor sets this before init runs, so views built from XML
     * always take type 0.
     */
    private int mAvatarType = 0;// 0 = 黄色边框圆形 , 1 = 白色边框圆形 , 其他 = 带背景图样式
    private OnAvatarLoadCompleteListener onAvatarLoadCompleteListener;

    public MyMarkerView(Context context, int avatarType) {
        super(context);
        this.mContext = context;
        // Must be assigned before init because init picks the sizing branch from it.
        this.mAvatarType = avatarType;
        init();
    }

    public MyMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public MyMarkerView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        this.mContext = context;
        init();
    }

    public interface OnAvatarLoadCompleteListener {
        public void avatarLoadCompleted();
    }

    private void init() {

        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // mView is this view itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_my_marker, this);
        mRelativeBg = (RelativeLayout) mView.findViewById(R.id.relative_my_marker_bg);
        mImageAvatar = (ImageView) mView.findViewById(R.id.image_my_marker_avatar);


        if (mAvatarType == 0) {
            //圆形，黄色边框
            int avatarWidth = Global.screenWidth / 9;
            // The 1dp padding leaves the oval drawable showing around the image as a thin ring.
            // With a screenWidth of 1080, avatarWidth is 120 px square. Types 0 and 1 differ only
            // in the drawable.
            int avatarMargin = Global.dipTopx(mContext, 1);
            //隐藏背景图片
            mRelativeBg.setVisibility(View.GONE);
            mImageAvatar.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_oval_yellow));
            mImageAvatar.setPadding(avatarMargin, avatarMargin, avatarMargin, avatarMargin);
            //布局参数
            mAvatar_lp = new LayoutParams(avatarWidth, avatarWidth);
            mImageAvatar.setLayoutParams(mAvatar_lp);
        } else if (mAvatarType == 1) {
            //圆形，白色边框
            int avatarWidth = Global.screenWidth / 9;
            int avatarMargin = Global.dipTopx(mContext, 1);
            //隐藏背景图片
            mRelativeBg.setVisibility(View.GONE);
            mImageAvatar.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_oval_white));
            mImageAvatar.setPadding(avatarMargin, avatarMargin, avatarMargin, avatarMargin);
            //布局参数
            mAvatar_lp = new LayoutParams(avatarWidth, avatarWidth);
            mImageAvatar.setLayoutParams(mAvatar_lp);
        } else {
            //带背景图样式
            int avatarWidth = Global.screenWidth / 7;
            //设置背景图片
            mAvatarBg_lp = new LayoutParams(avatarWidth, avatarWidth * 37 / 34);
            // The frame is 37/34 as tall as it is wide. With a screenWidth of 1080, avatarWidth is
            // 154 and the height is 154 * 37 / 34 = 5698 / 34 = 167 after integer division.
            // Multiplying first keeps that precision.
            mRelativeBg.setLayoutParams(mAvatarBg_lp);
            mRelativeBg.setBackgroundResource(R.mipmap.pic_avatar_white_bg);
            int avatarOff = Global.dipTopx(mContext, 12);//头像大小 差值
            int avatarMarginTop = Global.dipTopx(mContext, 5);//头像 margin top
            //头像属性
            mAvatar_lp = new LayoutParams(avatarWidth - avatarOff, avatarWidth - avatarOff);
            // The avatar is 12dp narrower than the frame, sits 5dp below its top, and is centred
            // horizontally.
            mAvatar_lp.setMargins(0, avatarMarginTop, 0, 0);
            mAvatar_lp.addRule(CENTER_HORIZONTAL, TRUE);
            mImageAvatar.setLayoutParams(mAvatar_lp);
        }

    }


    public void setAvatar(final String url, final Marker marker) {
        // Using the application context ties the load to the application's lifecycle rather than
        // to an activity's.
        GlideApp.with(mContext.getApplicationContext()).asBitmap().load(url)
                .error(R.mipmap.pic_default_avatar_icon)
                .transform(new GlideCircleTransform(mContext))
                .into(new BitmapImageViewTarget(mImageAvatar) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                        // fromView snapshots the root view as drawn at this moment, so later
                        // changes to the view do not reach the marker unless setIcon is called
                        // again. The icon is set only on success, so a failed load puts the error
                        // image in the ImageView without re-rendering the marker.
                        marker.setIcon(BitmapDescriptorFactory.fromView(getRootView()));
                    }

                });

    }

    public void setOnAvatarLoadCompleteListener(OnAvatarLoadCompleteListener onAvatarLoadCompleteListener) {
        this.onAvatarLoadCompleteListener = onAvatarLoadCompleteListener;
    }


    /**
     * Does nothing when no listener has been registered.
     */
    public void avatarLoadCompleted() {
        if (onAvatarLoadCompleteListener != null) {
            onAvatarLoadCompleteListener.avatarLoadCompleted();
        }
    }

}
