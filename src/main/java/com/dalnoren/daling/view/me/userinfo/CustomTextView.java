/*
 * A settings-style row that inflates a title and a content text view into itself, then lets
 * callers fill both and optionally show an arrow image to the right of the content. Each
 * constructor stores the context and inflates before returning, so setInfo and setContentTxtColor
 * can be called right after construction.
 */
package com.dalnoren.daling.view.me.userinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;

public class CustomTextView extends RelativeLayout {
    private Context mContext;
    private TextView mTxtTitle, mTxtContent;
    private View mView;

    public CustomTextView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // With this as the root, the layout's views are attached to this layout and this is
        // returned, so the lookups below search the inflated children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_textview, this);
        mTxtTitle = (TextView) mView.findViewById(R.id.tv_custom_textview_title);
        mTxtContent = (TextView) mView.findViewById(R.id.tv_custom_textview_content);
    }

    public void setInfo(String title, String content, boolean showArrow) {
        mTxtTitle.setText(title);
        mTxtContent.setText(content);

        if (showArrow) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_arrow_right_icon);
            // setCompoundDrawables does not size the drawable itself, so its bounds are set here
            // to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTxtContent.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Clearing the drawable removes an arrow left by an earlier call with showArrow true.
            mTxtContent.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Same as the String overload, but the content keeps any spans set on the SpannableString.
     */
    public void setInfo(String title, SpannableString content, boolean showArrow) {
        mTxtTitle.setText(title);
        mTxtContent.setText(content);

        if (showArrow) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.pic_arrow_right_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTxtContent.setCompoundDrawables(null, null, drawable, null);
        } else {
            mTxtContent.setCompoundDrawables(null, null, null, null);
        }
    }
    
    public void setContentTxtColor(int colorResId) {
        // The argument is a color resource id, not a color value; ContextCompat turns it into the
        // color.
        mTxtContent.setTextColor(ContextCompat.getColor(mContext, colorResId));
    }
}
