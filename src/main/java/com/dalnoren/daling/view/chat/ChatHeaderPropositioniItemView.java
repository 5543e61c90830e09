/*
 * Draws one member slot: a circular avatar, a publisher badge, a delete icon and an online dot,
 * all set from one member map by setInfo. Taps on the avatar or the delete icon read the "id" of
 * the map held at tap time and forward it to the registered OnAvatarOrDelClickListener.
 */
package com.dalnoren.daling.view.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;

import java.util.HashMap;
import java.util.Map;

public class ChatHeaderPropositioniItemView extends RelativeLayout {
    private Context mContext;
    private View mView;
    private ImageView mImageAvatar, mImageDel, mImageBottom, mImageFaqiren;
    private RelativeLayout.LayoutParams mAvatar_lp;
    /**
     * Starts as an empty map, so a tap before setInfo forwards a null id instead of failing.
     */
    private Map<String, String> mUserInfo = new HashMap<>();

    public ChatHeaderPropositioniItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatHeaderPropositioniItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChatHeaderPropositioniItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_chat_header_proposition_one, this);
        mImageAvatar = (ImageView) mView.findViewById(R.id.image_chat_header_proposition_item_avatar);
        mImageDel = (ImageView) mView.findViewById(R.id.image_chat_header_proposition_item_del);
        mImageBottom = (ImageView) mView.findViewById(R.id.image_chat_header_proposition_item_bottom);
        mImageFaqiren = (ImageView) mView.findViewById(R.id.image_chat_header_proposition_item_faqiren);
        // The square side is one seventh of Global.screenWidth using integer division, e.g. 1080
        // gives 154 pixels; these params replace the size set in the layout.
        mAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 7, Global.screenWidth / 7);
        mImageAvatar.setLayoutParams(mAvatar_lp);

        mImageAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mUserInfo is read when the tap happens, so the id always follows the latest
                // setInfo.
                avatarClick(mUserInfo.get("id"));
            }
        });

        mImageDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delClick(mUserInfo.get("id"));
            }
        });
    }

    /*******************
     * 用于显示信息
     *******************/
    public void setInfo(Map<String, String> userInfo, boolean isFaqiren, boolean isPublisher) {
        // Keeps a reference to the caller's map rather than a copy.
        mUserInfo = userInfo;
        // A failed load shows pic_default_avatar_icon, and the image is cropped by
        // GlideCircleTransform.
        GlideApp.with(mContext).
                load(mUserInfo.get("avatar_url")).
                error(R.mipmap.pic_default_avatar_icon).
                transform(new GlideCircleTransform(mContext)).
                into(mImageAvatar);
        // The delete icon shows only when the viewer is the publisher and this slot is not the
        // publisher's; the badge shows whenever this slot is the publisher's, whoever is viewing.
        if (isPublisher) {//登录者是发单人
            if (isFaqiren) {//是发单人
                mImageFaqiren.setVisibility(View.VISIBLE);
                mImageDel.setVisibility(View.GONE);
            } else {//不是发单人
                mImageFaqiren.setVisibility(View.GONE);
                mImageDel.setVisibility(View.VISIBLE);
            }
        } else {//登录者不是发单人
            mImageDel.setVisibility(View.GONE);//删除图标不显示
            if (isFaqiren) {//是发单人
                mImageFaqiren.setVisibility(View.VISIBLE);
            } else {//不是发单人
                mImageFaqiren.setVisibility(View.GONE);
            }
        }

        //根据isonline的值判断用户是否在线
        if (TextUtils.equals("1", userInfo.get("isonline"))) {//在线
            // Only an exact "1" gives the yellow dot; any other value, or a missing key, falls
            // through to the grey one.
            mImageBottom.setImageResource(R.drawable.layer_oval_yellow);//黄色
        } else {//不在线
            mImageBottom.setImageResource(R.drawable.layer_oval_grey);//灰色
        }
    }


    /*****************
     * 头像点击监听
     *****************/
    public interface OnAvatarOrDelClickListener {
        void onAvatarClick(String usrId);//跳转到个人详情

        void onDelClick(String usrId);//删除
    }

    /**
     * Null until set; avatarClick and delClick skip forwarding while it is null.
     */
    private OnAvatarOrDelClickListener onAvatarOrDelClickListener;

    public void setOnAvatarOrDelClickListener(OnAvatarOrDelClickListener onAvatarOrDelClickListener) {
        this.onAvatarOrDelClickListener = onAvatarOrDelClickListener;
    }

    /**
     * Public, so callers can trigger the same forwarding that an avatar tap does.
     */
    public void avatarClick(String userId) {
        if (onAvatarOrDelClickListener != null)
            onAvatarOrDelClickListener.onAvatarClick(userId);
    }

    public void delClick(String userId) {
        if (onAvatarOrDelClickListener != null)
            onAvatarOrDelClickListener.onDelClick(userId);
    }

}
