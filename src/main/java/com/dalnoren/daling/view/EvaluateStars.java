/*
 * Shows a five-star rating in half-star steps and lets the user set it by tapping. Each of the
 * five slots holds a full-star icon and a half-star icon, which init collects into parallel
 * arrays. Click listeners map a tap to a value and call setStars, which recolours the icons with
 * starColor or starBgColor and stores the value in currentStars. Colours, icon size and spacing
 * are set through methods, and setStarsColors must run before setStars for the colours to show.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;

/**
 * 说明：自定义评分项目，外观大小可通过调用方法设置
 * <p>注：该控件图标需使用font-awesome，xml中引用
 * <p>方便调用，通过调用方法设置大小，内外间距，观察具体数值，不采用dp,px,
 * sp等单位，强制使用整型值
 * <p>如果有特殊的需求，可重新赋值color
 */

public class EvaluateStars extends LinearLayout {
    private Context mContext;
    private View mView;
    private float currentStars;
    /**
     * When true, tapping a half icon rates the whole star instead of a half.
     */
    private boolean isOnlyClickOneFullStar;
    /**
     * Turned on or off for this view alone by setStarIsCanClick.
     */
    private boolean isCanClick = true;

    /**
     * Slot containers in left-to-right order; mRelatives indexes them for setStarsMiddleMargins.
     */
    RelativeLayout mRelative1, mRelative2, mRelative3, mRelative4, mRelative5;
    RelativeLayout mRelatives[];
    /**
     * Both colours stay 0 until setStarsColors runs, and they are read only inside setStars.
     */
    private int starBgColor;
    private int starColor;

    FontIconTextView mStar1a,   //实心
            mStar1b,            //半颗星
            mStar2a,
            mStar2b,
            mStar3a,
            mStar3b,
            mStar4a,
            mStar4b,
            mStar5a,
            mStar5b;

    FontIconTextView fullStars[], halfStars[];

    public EvaluateStars(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EvaluateStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EvaluateStars(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_evaluate_stars, this);
        mRelative1 = (RelativeLayout) mView.findViewById(R.id.relative_evalute_stars_1);
        mRelative2 = (RelativeLayout) mView.findViewById(R.id.relative_evalute_stars_2);
        mRelative3 = (RelativeLayout) mView.findViewById(R.id.relative_evalute_stars_3);
        mRelative4 = (RelativeLayout) mView.findViewById(R.id.relative_evalute_stars_4);
        mRelative5 = (RelativeLayout) mView.findViewById(R.id.relative_evalute_stars_5);

        mStar1a = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_1a);
        mStar1b = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_1b);

        mStar2a = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_2a);
        mStar2b = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_2b);

        mStar3a = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_3a);
        mStar3b = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_3b);

        mStar4a = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_4a);
        mStar4b = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_4b);

        mStar5a = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_5a);
        mStar5b = (FontIconTextView) mView.findViewById(R.id.tv_fonts_star_5b);
        fullStars = new FontIconTextView[]{
                mStar1a,
                mStar2a,
                mStar3a,
                mStar4a,
                mStar5a
        };
        halfStars = new FontIconTextView[]{
                mStar1b,
                mStar2b,
                mStar3b,
                mStar4b,
                mStar5b
        };
        mRelatives = new RelativeLayout[]{
                mRelative1,
                mRelative2,
                mRelative3,
                mRelative4,
                mRelative5
        };
        /**
         * 设置click
         */
        for (int i = 0; i < fullStars.length; i++) {
            // Each iteration captures its own values, so slot index 2 yields 3.0 for the full icon
            // and 2.5 for the half icon.
            final float fullStar = 1 + i;
            final float halfStar = (float) (0.5 + i);
            fullStars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so setStarIsCanClick can disable taps after the listeners
                    // are attached.
                    if (isCanClick) {
                        setStars(fullStar);
                    }
                }
            });
            halfStars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCanClick) {
                        if (isOnlyClickOneFullStar) {
                            setStars(fullStar);
                        } else {
                            setStars(halfStar);
                        }
                    }
                }
            });
        }
    }

    public void setOnClickOneFullStar() {
        this.isOnlyClickOneFullStar = true;
    }

    public void setStarsMiddleMargins(int margin) {
        // One params object with WRAP_CONTENT and only a left margin, in pixels, is shared by
        // slots two to five. The first slot keeps its own layout params, so the margin appears
        // only between stars.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);// 4个参数按顺序分别是左上右下
        for (int i = 1; i < fullStars.length; i++) {
            mRelatives[i].setLayoutParams(params);
        }
    }

    public void setStarIsCanClick(boolean isCanClick) {
        this.isCanClick = isCanClick;
    }

    public void setStarSize(int size) {
        for (int i = 0; i < fullStars.length; i++) {
            // TextView.setTextSize(float) reads the integer as sp.
            fullStars[i].setTextSize(size);
            halfStars[i].setTextSize(size);
        }
    }

    public void setStarsColors(int starBgColor, int starColor) {
        // The colours are only stored here; the icons keep their current colours until the next
        // setStars call.
        this.starBgColor = starBgColor;
        this.starColor = starColor;
    }

    public void setStars(float stars) {
        // On a view that takes taps, passing the current value again clears the rating. Every
        // icon gets starBgColor and currentStars becomes 0, so tapping the same star twice
        // toggles it off. A read-only view shows the same value again.
        if (isCanClick && currentStars == stars) {
            for (int i = 0; i < fullStars.length; i++) {
                fullStars[i].setTextColor(starBgColor);
                halfStars[i].setTextColor(starBgColor);
            }
            currentStars = 0;
            return;
        }
        // Trace for 2.5: slots 0 and 1 fail both tests and get starColor on both icons. At slot 2,
        // 2.5 <= 2.5 colours only the half icon and greys slots 3 and 4. For 3.0, slot 2 passes
        // the second test and is fully coloured.
        currentStars = stars;
        for (int i = 0; i < fullStars.length; i++) {
            // The half test runs first so that a value ending in .5 stops here before the
            // whole-star test could also match.
            if (stars <= i + 0.5) {
                //针对0.5
                fullStars[i].setTextColor(starBgColor);
                halfStars[i].setTextColor(starColor);
                for (int j = i + 1; j < fullStars.length; j++) {
                    fullStars[j].setTextColor(starBgColor);
                    halfStars[j].setTextColor(starBgColor);
                }
                break;
            }
            if (stars <= i + 1) {
                //整星处理
                fullStars[i].setTextColor(starColor);
                halfStars[i].setTextColor(starColor);
                for (int j = i + 1; j < fullStars.length; j++) {
                    fullStars[j].setTextColor(starBgColor);
                    halfStars[j].setTextColor(starBgColor);
                }
                break;
            } else {
                //在i下，颜色全满
                fullStars[i].setTextColor(starColor);
                halfStars[i].setTextColor(starColor);
            }
        }
    }
}
