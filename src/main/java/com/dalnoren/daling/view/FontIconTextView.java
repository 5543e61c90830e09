/*
 * Text view whose text is drawn with an icon font loaded from the app's assets when it is
 * constructed.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontIconTextView extends AppCompatTextView {
    Context mContext;

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        setFont();
    }

    private void setFont() {
        // Each instance reads a new Typeface from assets, and createFromAsset throws if the file
        // is absent.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        setTypeface(typeface);
    }
}
