package com.dalnoren.daling.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get verification code" button: startTiming() counts down 60 seconds, showing the seconds
 * left and staying disabled, then shows its own text again and can be tapped once more.
 */
public class TimingView extends TextView {

    private static final int SECONDS = 60;
    private int mSecondsLeft;
    private CharSequence mText;
    private final Handler mHandler = new Handler();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft > 0) {
                setText(mSecondsLeft + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                setText(mText);
                setEnabled(true);
            }
        }
    };

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTiming() {
        if (mSecondsLeft <= 0) {
            mText = getText();
        }
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = SECONDS;
        setEnabled(false);
        setText(mSecondsLeft + "s");
        mHandler.postDelayed(mTick, 1000);
    }
}
