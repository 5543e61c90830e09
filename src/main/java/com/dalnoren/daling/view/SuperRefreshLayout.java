package com.dalnoren.daling.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalnoren.daling.R;

/**
 * A SwipeRefreshLayout that tells its listener of a pull-down refresh (onRefreshing) and of a
 * pull-up at the bottom of its content (onLoadMore, once until onLoadComplete). onLoadComplete
 * ends either.
 */
public class SuperRefreshLayout extends SwipeRefreshLayout {

    private SuperRefreshLayoutListener mListener;
    private boolean isLoading = false;
    private float mDownY;
    private final int mTouchSlop;

    public SuperRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefreshing();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && isEnabled() && !isLoading && mListener != null
                && mDownY - ev.getY() > mTouchSlop && getChildCount() > 0) {
            // The content is the last child (the refresh circle is added first).
            View content = getChildAt(getChildCount() - 1);
            if (!content.canScrollVertically(1)) {
                isLoading = true;
                mListener.onLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        isLoading = false;
        setRefreshing(false);
    }

    public interface SuperRefreshLayoutListener {
        void onRefreshing();

        void onLoadMore();
    }
}
