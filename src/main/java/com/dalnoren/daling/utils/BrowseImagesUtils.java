/*
 * Opens a full-screen Dialog whose only content is a ViewPager. An anonymous PagerAdapter creates
 * one ImageView per list entry when the pager asks for it, loads it through GlideApp and removes
 * it when the pager lets it go. Every page closes the same dialog when clicked.
 */
package com.dalnoren.daling.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows images full screen, one page each, starting at position; a tap closes the viewer. Each
 * map gives its image URL under "thumbnail".
 */
public class BrowseImagesUtils {

    public static void browseImages(final Context context, final ArrayList<Map<String, String>> images, int position) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                GlideApp.with(context).load(images.get(index).get("thumbnail")).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The adapter itself must add the page to the container. destroyItem removes that
                // same view again.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter, so the pager knows the page count; ViewPager clamps an
        // out-of-range position to the first or last page.
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }
}
