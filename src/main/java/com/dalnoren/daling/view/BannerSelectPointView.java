/*
 * Draws a row of bitmap dots near the bottom of the view, one per count set by setPointNum, and
 * uses a different image for the dot at the selected index. setPointNum does not redraw, so it
 * should come before setSelectIndex, which calls invalidate.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalnoren.daling.R;

public class BannerSelectPointView extends View {

    int mViewNum = 0;
    int mCurrSelectIndex = 0;
    Context mContext = null;

    public BannerSelectPointView(Context context) {
        super(context);
        mContext = context;
    }

    public BannerSelectPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BannerSelectPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setPointNum(int numbers){
        mViewNum = numbers;
    }

    public void setSelectIndex(int position) {
        mCurrSelectIndex = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mViewNum; i++) {
            Bitmap tempBit = null;
            if (i == mCurrSelectIndex) {
                //选择状态
                tempBit = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_banner_select_icon);
            } else {
                tempBit = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_banner_un_select_icon);
            }

            // Dots sit two bitmap widths apart, and the row spans (2n-1) widths centered
            // horizontally. For a 300-wide view with 3 dots and 10-pixel bitmaps, x is 125, 145
            // and 165, and y leaves two bitmap heights below the dots.
            canvas.drawBitmap(tempBit, this.getMeasuredWidth()/2.0f-(mViewNum*tempBit.getWidth()+(mViewNum-1)*tempBit.getWidth())/2.0f+i*2.0f*tempBit.getWidth(), this.getMeasuredHeight()-3*tempBit.getHeight(), null);
        }
    }
}
