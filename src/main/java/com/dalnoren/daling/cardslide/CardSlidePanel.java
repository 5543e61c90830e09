/*
 * Four inflated card views are reused as a moving window over the adapter: the view at position k
 * shows item mShowing + k, drawn smaller and lower the deeper it sits. A touch that goes down
 * inside the adapter's draggable area of the top card and moves past the touch slop becomes a
 * drag. Releasing it more than a quarter of the panel's width sideways flies the card out;
 * otherwise it springs back. A fly-out, whether dragged or from a button, animates the top view
 * off screen, then advances mShowing and rebinds every view, so the same top view comes back
 * showing the next item. mAnimating and mDragging stop a button fly-out or a new drag from
 * starting while one is under way, and keep data changes from resetting the moving top view.
 */
package com.dalnoren.daling.cardslide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from a CardAdapter. The top card can be dragged away, or sent away by
 * vanishOnBtnClick: to the left (0) or to the right (1). The switch listener is told of each card
 * that goes and of the card then on top; when the last card has gone it is told of that last
 * index again.
 */
public class CardSlidePanel extends ViewGroup {
    /**
     * Only this many views exist however many items the adapter holds; items further down appear
     * as the window moves.
     */
    private static final int VIEW_COUNT = 4;
    /**
     * Each level down shrinks a card by this much, so the deepest view (k = 3) is drawn at 0.85
     * scale.
     */
    private static final float SCALE_STEP = 0.05f;
    /**
     * Milliseconds for both the fly-out and the spring-back animation.
     */
    private static final long ANIM_DURATION = 200;

    /** The card views, the top one first. */
    private final List<View> mCards = new ArrayList<>();
    private CardAdapter mAdapter;
    private CardSwitchListener mListener;
    /** Index of the card on top; equals the count when every card has gone. */
    private int mShowing;
    /** The index last reported by onShow as a card on top, or -1. */
    private int mReportedTop = -1;
    /**
     * True from the start of a fly-out until its end action runs.
     */
    private boolean mAnimating;
    /**
     * Set once a gesture has moved past the touch slop; cleared on each ACTION_DOWN and on release
     * or cancel.
     */
    private boolean mDragging;
    /**
     * Where the current gesture went down; drag offsets and the slop test are measured from here.
     */
    private float mDownX, mDownY;
    private final int mTouchSlop;
    /**
     * 8 dp in pixels: the vertical offset between stacked cards, and, times three, the extra
     * height the panel measures for the stack.
     */
    private final int mStepY;

    public interface CardSwitchListener {
        void onShow(int index);

        void onCardVanish(int index, int type);
    }

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mStepY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        mListener = listener;
    }

    public CardAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CardAdapter adapter) {
        mAdapter = adapter;
        // Links the adapter back to this panel, so its notifyDataSetChanged reaches
        // onDataSetChanged.
        adapter.attach(this);
        // Old card views are dropped. Fresh ones are inflated with this panel as the parent, so
        // they get MarginLayoutParams, but they are not attached until the loop below.
        removeAllViews();
        mCards.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < VIEW_COUNT; i++) {
            mCards.add(inflater.inflate(adapter.getLayoutId(), this, false));
        }
        // Drawn in child order, so the bottom card is added first.
        for (int i = VIEW_COUNT - 1; i >= 0; i--) {
            addView(mCards.get(i));
        }
        // Starts from the first item and forgets the last report, so onDataSetChanged reports
        // onShow(0) when the adapter has items.
        mShowing = 0;
        mReportedTop = -1;
        onDataSetChanged();
    }

    /** Sends the top card away: 0 to the left, 1 to the right. */
    public void vanishOnBtnClick(int type) {
        // Ignored while a card is flying or being dragged, and when no card is left to send.
        if (mAdapter == null || mAnimating || mDragging || mShowing >= mAdapter.getCount()) {
            return;
        }
        flyOut(type);
    }

    void onDataSetChanged() {
        // The top view keeps its translation while it is dragged or flying; the deeper views are
        // reset in every case.
        bindCards(!mAnimating && !mDragging);
        // onShow fires only when the top index differs from the last one reported, so a notify
        // that leaves the same card on top does not repeat it, and nothing is reported once every
        // card has gone.
        if (mShowing < mAdapter.getCount() && mReportedTop != mShowing) {
            mReportedTop = mShowing;
            if (mListener != null) {
                mListener.onShow(mShowing);
            }
        }
    }

    /**
     * Maps view k to item mShowing + k and hides views past the end without removing them. For
     * example, with 5 items and mShowing 3, items 3 and 4 go to views 0 and 1, and views 2 and 3
     * are hidden.
     */
    private void bindCards(boolean resetTop) {
        int count = mAdapter.getCount();
        for (int k = 0; k < mCards.size(); k++) {
            View card = mCards.get(k);
            int index = mShowing + k;
            if (index < count) {
                card.setVisibility(VISIBLE);
                mAdapter.bindView(card, index);
            } else {
                card.setVisibility(INVISIBLE);
            }
            if (k > 0 || resetTop) {
                // For k = 2 the scale is 0.9 and the card sits 2 × mStepY lower.
                float scale = 1 - k * SCALE_STEP;
                card.setTranslationX(0);
                card.setTranslationY(k * mStepY);
                card.setScaleX(scale);
                card.setScaleY(scale);
            }
        }
    }

    private void flyOut(final int type) {
        mAnimating = true;
        View top = mCards.get(0);
        // The end offset is absolute: one panel width plus one card width from the card's laid-out
        // place, whatever offset the drag had reached.
        float distance = getWidth() + top.getWidth();
        top.animate().translationX(type == 0 ? -distance : distance).setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finishVanish(type);
                    }
                });
    }

    private void finishVanish(int type) {
        // The vanished index is captured before the advance; rebinding with reset then puts the
        // same top view back in place, showing the next item.
        int index = mShowing;
        mShowing++;
        mAnimating = false;
        bindCards(true);
        int count = mAdapter.getCount();
        // The new top counts as already reported, so a later notify does not repeat onShow. After
        // the last card it is -1, so items added later can be reported.
        mReportedTop = mShowing < count ? mShowing : -1;
        if (mListener != null) {
            mListener.onCardVanish(index, type);
            // After the last card the last index is reported again: with 3 items, sending index 2
            // away gives onCardVanish(2, type), then onShow(2).
            mListener.onShow(mShowing < count ? mShowing : count - 1);
        }
    }

    /**
     * A drag needs an adapter, no fly-out running, a card on top, and a start point inside the
     * rect the adapter gives for the top view.
     */
    private boolean canDragFrom(float x, float y) {
        return mAdapter != null && !mAnimating && mShowing < mAdapter.getCount()
                && mAdapter.obtainDraggableArea(mCards.get(0)).contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The down point, not the current one, is tested against the draggable area. Past
                // the slop, the panel takes the gesture from its children and stops its ancestors
                // from intercepting.
                if (!mDragging && canDragFrom(mDownX, mDownY)
                        && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true once dragging sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; on ACTION_DOWN these offsets are stale and not used.
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Claims the gesture only from a draggable point; returning false means the panel
                // gets no more events from this gesture.
                return canDragFrom(mDownX, mDownY);
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop test for gestures that reach onTouchEvent directly because no
                // child took the down.
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    View top = mCards.get(0);
                    // The card follows the finger one to one on both axes.
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only an up, not a cancel, can send the card away. On a 1080 px panel the
                    // card must move more than 270 px sideways, and the sign of dx picks the side.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
                        flyOut(dx < 0 ? 0 : 1);
                    } else {
                        mCards.get(0).animate().translationX(0).translationY(0).setDuration(ANIM_DURATION);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cards are measured with three mStepY steps taken off the available height, and that
        // space is added back below them, so the shifted lower cards stay inside the panel.
        int usedHeight = mStepY * (VIEW_COUNT - 1);
        int maxWidth = 0;
        int maxHeight = 0;
        for (View card : mCards) {
            measureChildWithMargins(card, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
            MarginLayoutParams lp = (MarginLayoutParams) card.getLayoutParams();
            // The panel wraps the widest and the tallest card, margins included; resolveSize keeps
            // this within the parent's limits.
            maxWidth = Math.max(maxWidth, card.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, card.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(
                resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        for (View card : mCards) {
            MarginLayoutParams lp = (MarginLayoutParams) card.getLayoutParams();
            int width = card.getMeasuredWidth();
            int height = card.getMeasuredHeight();
            int left = getPaddingLeft() + lp.leftMargin
                    + Math.max(0, (available - lp.leftMargin - lp.rightMargin - width) / 2);
            // Every card shares the same top; the stacked look comes only from translationY and
            // scale.
            int top = getPaddingTop() + lp.topMargin;
            card.layout(left, top, left + width, top + height);
            // Lower cards shrink about their bottom edge and peek out below the card above.
            card.setPivotX(width / 2f);
            card.setPivotY(height);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are needed because measuring and layout cast each card's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Views added without params fill the width and wrap their height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
