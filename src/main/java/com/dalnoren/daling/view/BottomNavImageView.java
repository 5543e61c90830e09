package com.dalnoren.daling.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab of the bottom navigation bar. It is the same icon-over-title view as ImageTitleView
 * (setIcon, setSelected, unread badge), under the name the main screen uses.
 */
public class BottomNavImageView extends ImageTitleView {

    public BottomNavImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
