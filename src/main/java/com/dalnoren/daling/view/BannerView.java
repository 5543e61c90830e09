package com.dalnoren.daling.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.utils.GlideApp;

import java.util.ArrayList;
import java.util.Map;

/**
 * An image carousel: one page per image URL, turning to the next page every 4 seconds, with a
 * BannerSelectPointView over its bottom showing the current page.
 */
public class BannerView extends RelativeLayout {

    private static final long INTERVAL = 4000;

    private ViewPager mViewPager;
    private BannerSelectPointView mPointView;
    private ArrayList<String> mUrls = new ArrayList<>();
    private int mScreenRatio = 0;
    private Handler mHandler = new Handler();

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mUrls.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mUrls.size());
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new BannerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPointView.setSelectIndex(position);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointView = new BannerSelectPointView(context);
        addView(mPointView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the shape as width : height = ratio : (ratio - 1), a ratio of 1 meaning square: 1 gives
     * 1:1, 3 gives 3:2 (the height is two thirds of the width). Without it the layout size is used.
     */
    public void setScreenRatio(int ratio) {
        mScreenRatio = ratio;
        requestLayout();
    }

    public void clearList() {
        mUrls.clear();
        refresh();
    }

    /**
     * Adds one page per map of the list, showing the image URL under urlKey.
     */
    public void loadData(ArrayList<Map<String, String>> list, String urlKey) {
        if (list != null) {
            for (Map<String, String> map : list) {
                mUrls.add(map.get(urlKey));
            }
        }
        refresh();
    }

    private void refresh() {
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        mPointView.setPointNum(mUrls.size() > 1 ? mUrls.size() : 0);
        mPointView.setSelectIndex(0);
        startTurning();
    }

    private void startTurning() {
        mHandler.removeCallbacks(mNextPage);
        if (getWindowToken() != null) {
            mHandler.postDelayed(mNextPage, INTERVAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScreenRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * Math.max(mScreenRatio - 1, 1) / mScreenRatio;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideApp.with(getContext())
                    .load(mUrls.get(position))
                    .placeholder(R.mipmap.pic_default_icon)
                    .error(R.mipmap.pic_default_icon)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
