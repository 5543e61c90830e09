package com.dalnoren.daling.view.findskill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The bar shown under the map while the list is closed; a tap on it is reported as onTik.
 */
public class PoiTextView extends TextView {

    private OnTikListener mOnTikListener;

    public PoiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTikListener != null) {
                    mOnTikListener.onTik(v);
                }
            }
        });
    }

    public void setOnTikListener(OnTikListener listener) {
        mOnTikListener = listener;
    }

    public interface OnTikListener {
        void onTik(View v);
    }
}
