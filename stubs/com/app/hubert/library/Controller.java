// Stand-in for NewbieGuide's Controller (not served here): shows the pages one after another over the
// activity; a tap goes to the next page, and after the last one the guide is removed.
package com.app.hubert.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private int current = -1;
    private View currentView;

    Controller(Builder builder) {
        this.builder = builder;
    }

    /** Shows the first page, unless the label was shown before and alwaysShow is off. */
    public void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (builder.pages.isEmpty()
                || (builder.label != null && !builder.alwaysShow && prefs.getBoolean(builder.label, false))) {
            return;
        }
        if (builder.label != null) {
            prefs.edit().putBoolean(builder.label, true).apply();
        }
        showPage(0);
        if (builder.guideListener != null) {
            builder.guideListener.onShowed(this);
        }
    }

    /** Takes the guide off the screen. */
    public void remove() {
        if (currentView == null) {
            return;
        }
        ((ViewGroup) currentView.getParent()).removeView(currentView);
        currentView = null;
        if (builder.guideListener != null) {
            builder.guideListener.onRemoved(this);
        }
    }

    private void showPage(int index) {
        if (currentView != null) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        current = index;
        final Builder.Page page = builder.pages.get(index);
        Activity activity = builder.activity;
        ViewGroup parent = page.fullScreen ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        PageView view = new PageView(activity, page);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page.everyWhereCancelable || current + 1 >= builder.pages.size()) {
                    remove();
                } else {
                    showPage(current + 1);
                }
            }
        });
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentView = view;
        if (index > 0 && builder.pageListener != null) {
            builder.pageListener.onPageChanged(index);
        }
    }

    /** The page's layout over a dimmed screen with the highlighted views left clear. */
    private static class PageView extends FrameLayout {
        private final Builder.Page page;
        private final Paint paint = new Paint();
        private final Path path = new Path();
        private final int[] location = new int[2];

        PageView(Context context, Builder.Page page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(0xB2000000);
            if (page.layoutRes != 0) {
                LayoutInflater.from(context).inflate(page.layoutRes, this, true);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            for (View v : page.highLights) {
                v.getLocationInWindow(location);
                int left = location[0] - x;
                int top = location[1] - y;
                path.addRect(left, top, left + v.getWidth(), top + v.getHeight(), Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
