/*
 * Composite view that shows an icon above a title inside a root container, plus an unread badge.
 * initView inflates the layout into this view and caches the child views, which every setter then
 * drives directly, so the setters can be called in any order after construction. Selection state
 * is pushed down to the children so that selector resources in the layout can react. The badge
 * shows either a count or a plain marker.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.GlideApp;

import java.util.Map;

public class ImageTitleView extends LinearLayout {
    /**
     * Built only by the two-argument constructor, with a height of Global.screenHeight / 21 and
     * horizontal centring; it stays null after the one-argument constructor.
     */
    RelativeLayout.LayoutParams lp = null;

    ImageView mImageIcon;
    TextView mTxtTitle;
    TextView mTxtUnreadCount;
    RelativeLayout mRelativeUnRead;
    RelativeLayout mRelativeRoot;
    Map<String, Object> mInfoMap = null;

    View view;
    Context mContext;


    public ImageTitleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    public ImageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        lp = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, Global.screenHeight / 21);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.a_image_title, this);
        mImageIcon = (ImageView) view.findViewById(R.id.image_bottom_nav_item_icon);
        mTxtTitle = (TextView) view.findViewById(R.id.tv_bottom_nav_item_title);
        mTxtUnreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
        mRelativeUnRead = (RelativeLayout) view.findViewById(R.id.relative_bottom_nav_unread);
        mRelativeRoot = (RelativeLayout) view.findViewById(R.id.relative_image_title_root);
    }

    /**
     * 设置Icon，Title
     *
     * @param resId    传入R.mipmap.XXX文件
     * @param txtTitle 传入文字
     */
    public void setIcon(int resId, String txtTitle) {
        mImageIcon.setImageResource(resId);
        mTxtTitle.setText(txtTitle);
    }

    /**
     * 设置Icon，Title
     *
     * @param url     传入网址
     * @param txtInfo 传入文字
     */
    public void setUrlIcon(String url, String txtInfo) {
        // Glide loads the image into mImageIcon asynchronously and shows pic_default_icon if
        // loading fails, while the title is set at once.
        GlideApp.with(mContext).
                load(url).
                error(R.mipmap.pic_default_icon).
                into(mImageIcon);
        mTxtTitle.setText(txtInfo);
    }

    /**
     * 设置icon的margin
     *
     * @param widthDivisor 用于计算Image宽度的值
     * @param left     margin左值
     * @param top      margin上值
     * @param right    margin右值
     * @param bottom   margin下值
     */
    public void setImageSize(int widthDivisor, int left, int top, int right, int bottom) {
        // The icon is square with side Global.screenWidth / widthDivisor, so 1080 / 5 gives 216 px. A
        // widthDivisor of 0 throws ArithmeticException.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (Global.screenWidth / widthDivisor, Global.screenWidth / widthDivisor);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(left, top, right, bottom);//4个参数按顺序分别是左上右下
        mImageIcon.setLayoutParams(params);
    }

    /**
     * 设置Text
     *
     * @param txtSize 字体大小
     * @param color   字体颜色，-1时不设置
     **/
    public void setTxtInfo(int txtSize, int color) {
        // TextView.setTextSize(float) reads the integer as sp.
        mTxtTitle.setTextSize(txtSize);
        // -1 is also opaque white as an ARGB int, so white cannot be applied through this method.
        if (color != -1) {
            mTxtTitle.setTextColor(color);
        }
    }

    /**
     * 设置选中状态
     *
     * @param selectedColor 未使用
     * @param isSelected    选中状态，影响各组件状态
     **/
    public void setSelected(int selectedColor, boolean isSelected) {
        // Besides this view, the title and icon are flagged so their state-list resources switch.
        // The root container is left alone; setSelectedBg handles it.
        super.setSelected(isSelected);
        mTxtTitle.setSelected(isSelected);
        mImageIcon.setSelected(isSelected);
    }

    /**
     * 设置选中颜色，方便设置背景、边框等效果
     */
    public void setSelectedBg(boolean isSelected) {
        // Flags the root and the title but not the icon or this view, so it works independently of
        // setSelected.
        mRelativeRoot.setSelected(isSelected);
        mTxtTitle.setSelected(isSelected);

    }

    /**
     * 设置background
     */
    public void setRootBg(int resId) {
        mRelativeRoot.setBackgroundResource(resId);
    }

    /**
     * 设置未读数量
     */
    public void setUnReadCount(int unReadCount) {
        // Result by range: 1 to 99 shows the number (42 gives "42"), above 99 shows "99+", and
        // zero or a negative value hides both the badge and the text.
        if (unReadCount > 0) {
            mRelativeUnRead.setVisibility(View.VISIBLE);
        } else {
            mRelativeUnRead.setVisibility(View.GONE);
        }
        if (unReadCount > 0 && unReadCount <= 99) {
            mRelativeUnRead.setVisibility(View.VISIBLE);
            mTxtUnreadCount.setVisibility(VISIBLE);
            mTxtUnreadCount.setText("" + unReadCount);
            //设置内容
        } else if (unReadCount > 99) {
            mRelativeUnRead.setVisibility(View.VISIBLE);
            mTxtUnreadCount.setVisibility(VISIBLE);
            mTxtUnreadCount.setText("99+");
        } else {
            mRelativeUnRead.setVisibility(View.GONE);
            mTxtUnreadCount.setVisibility(View.GONE);
            mTxtUnreadCount.setText("0");
        }
    }

    /**
     * 是否有未读系统消息
     */
    public void setSystemMsgRemind(boolean isShowSystemMsg) {
        // The count text is always hidden here, so the badge becomes a bare marker. setUnReadCount
        // does not reset the unread_bg background, so it stays for later count displays.
        mTxtUnreadCount.setVisibility(GONE);
        if (isShowSystemMsg) {
            mRelativeUnRead.setVisibility(View.VISIBLE);
            mRelativeUnRead.setBackgroundResource(R.drawable.unread_bg);
        } else {
            mRelativeUnRead.setVisibility(GONE);
        }
    }
}
