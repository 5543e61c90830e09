package com.dalnoren.daling.cardslide;

import android.graphics.Rect;
import android.view.View;

/**
 * Feeds a CardSlidePanel: the card layout, the number of cards, and the binding of card data to a
 * card view. notifyDataSetChanged makes the panel show what the adapter now holds.
 */
public abstract class CardAdapter {

    private CardSlidePanel mPanel;

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract void bindView(View view, int index);

    public abstract Object getItem(int index);

    /**
     * The part of the top card (in the panel's coordinates) where a touch may start a drag.
     */
    public abstract Rect obtainDraggableArea(View view);

    public void notifyDataSetChanged() {
        if (mPanel != null) {
            mPanel.onDataSetChanged();
        }
    }

    void attach(CardSlidePanel panel) {
        mPanel = panel;
    }
}
