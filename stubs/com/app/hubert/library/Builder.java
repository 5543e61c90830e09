// Stand-in for NewbieGuide's Builder (not served here): collects the guide's pages and settings.
package com.app.hubert.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    final Activity activity;
    String label;
    boolean alwaysShow;
    OnGuideChangedListener guideListener;
    OnPageChangedListener pageListener;
    final List<Page> pages = new ArrayList<>();
    private Page page = new Page();

    /** One page of the guide: a layout over a dimmed screen with holes for the highlighted views. */
    static class Page {
        final List<View> highLights = new ArrayList<>();
        int layoutRes;
        boolean fullScreen;
        boolean everyWhereCancelable;
    }

    Builder(Activity activity) {
        this.activity = activity;
    }

    /** With a label the guide is shown once; the label is remembered as shown. */
    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Shows the guide even when its label was shown before. */
    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        guideListener = listener;
        return this;
    }

    public Builder setOnPageChangedListener(OnPageChangedListener listener) {
        pageListener = listener;
        return this;
    }

    public Builder addHighLight(View view) {
        page.highLights.add(view);
        return this;
    }

    public Builder setLayoutRes(int layoutRes) {
        page.layoutRes = layoutRes;
        return this;
    }

    /** The page covers the whole window (status bar too) rather than the content area. */
    public Builder fullScreen(boolean fullScreen) {
        page.fullScreen = fullScreen;
        return this;
    }

    /** A tap anywhere on the page ends the whole guide. */
    public Builder setEveryWhereCancelable(boolean cancelable) {
        page.everyWhereCancelable = cancelable;
        return this;
    }

    /** Ends the page being built; what follows builds the next one. */
    public Builder asPage() {
        pages.add(page);
        page = new Page();
        return this;
    }

    public Controller show() {
        if (page.layoutRes != 0 || !page.highLights.isEmpty()) {
            pages.add(page);
            page = new Page();
        }
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}
