package com.dalnoren.daling.view.findskill;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A map with a list sliding over it. The first child fills the layout (the map); the second child
 * (the list, also full size) is moved up and down over it. Status 0: the list covers the layout;
 * 1: the list covers the lower half; 2: the list is moved out at the bottom. The list is dragged
 * by the finger (down only when it is scrolled to its top) and settles on the nearest status.
 * The listener hears each settled status and, while moving, the percent the list is moved out
 * (0 covering, 1 fully out).
 */
public class PoiLayout extends FrameLayout {

    private int mStatus = 1;
    private OnChangeListener mOnChangeListener;
    private final int mTouchSlop;
    private float mDownY, mLastY;
    private boolean isDragging = false;
    private ValueAnimator mAnimator;

    public PoiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getPanel() {
        return getChildAt(1);
    }

    private float offsetOf(int status) {
        return getHeight() * status / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getPanel() != null) {
            getPanel().setTranslationY(offsetOf(mStatus));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDownY >= panel.getTranslationY() && Math.abs(dy) > mTouchSlop) {
                    isDragging = (dy < 0 && mStatus != 0) || (dy > 0 && !panel.canScrollVertically(-1));
                    mLastY = ev.getY();
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                return mDownY >= panel.getTranslationY();
            case MotionEvent.ACTION_MOVE:
                float top = Math.max(0, Math.min(getHeight(), panel.getTranslationY() + ev.getY() - mLastY));
                mLastY = ev.getY();
                panel.setTranslationY(top);
                onScroll(top);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                toggle(Math.round(panel.getTranslationY() * 2 / Math.max(getHeight(), 1)));
                break;
        }
        return true;
    }

    private void onScroll(float top) {
        if (mOnChangeListener != null && getHeight() > 0) {
            mOnChangeListener.onScroll(top / getHeight());
        }
    }

    /**
     * Moves the list to the given status (0, 1 or 2, see the class comment).
     */
    public void toggle(final int status) {
        final View panel = getPanel();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(panel.getTranslationY(), offsetOf(status));
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float top = (float) animation.getAnimatedValue();
                panel.setTranslationY(top);
                onScroll(top);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCanceled) {
                    return;
                }
                mStatus = status;
                if (mOnChangeListener != null) {
                    mOnChangeListener.onChange(status);
                }
            }
        });
        mAnimator.start();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    public interface OnChangeListener {
        void onChange(int status);

        void onScroll(float percent);
    }
}
