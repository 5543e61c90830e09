package com.dalnoren.daling.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnoren.daling.data.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: the item in the middle row is the chosen one. It shows offset rows above and
 * below it, snaps to a row when the scrolling stops, and reports the 0-based index of the chosen
 * item (and its text) whenever the choice changes.
 */
public class WheelView extends ScrollView {

    private LinearLayout mContainer;
    private List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    private int mSelectedIndex = 0;
    private final int mItemHeight;
    private OnWheelViewListener mListener;

    private final Runnable mSnap = new Runnable() {
        private int mLastY = -1;

        @Override
        public void run() {
            if (getScrollY() != mLastY) {
                mLastY = getScrollY();
                postDelayed(this, 50);
            } else {
                mLastY = -1;
                smoothScrollTo(0, mSelectedIndex * mItemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = Global.dipTopx(context, 40);
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
    }

    /**
     * The number of rows shown above and below the chosen row.
     */
    public void setOffset(int offset) {
        mOffset = offset;
        setItems(mItems);
    }

    public void setItems(List<String> items) {
        mItems = new ArrayList<>(items);
        mContainer.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        for (String item : mItems) {
            mContainer.addView(createRow(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        refreshRows();
    }

    public void setSeletion(final int position) {
        select(position);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setText(text);
        return row;
    }

    private void select(int index) {
        if (index < 0 || index >= mItems.size() || index == mSelectedIndex) {
            return;
        }
        mSelectedIndex = index;
        refreshRows();
        if (mListener != null) {
            mListener.onSelected(index, mItems.get(index));
        }
    }

    private void refreshRows() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i - mOffset == mSelectedIndex ? Color.BLACK : Color.LTGRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                mItemHeight * (mOffset * 2 + 1) + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        select((t + mItemHeight / 2) / mItemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mSnap);
            postDelayed(mSnap, 50);
        }
        return super.onTouchEvent(ev);
    }

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex the 0-based index of the chosen item in the list given to setItems
         * @param item          that item
         */
        void onSelected(int selectedIndex, String item);
    }
}
