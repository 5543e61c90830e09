package com.dalnoren.daling.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter over ready-made views, one page each, with optional page titles (read by a tab
 * strip set up with the pager).
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;
    private ArrayList<String> mTitles;

    public ViewPagerAdapter(ArrayList<View> views) {
        this(views, null);
    }

    public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
        this.mViews = views;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles == null || position >= mTitles.size()) {
            return null;
        }
        return mTitles.get(position);
    }
}
