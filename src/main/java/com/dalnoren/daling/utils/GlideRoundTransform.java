/*
 * A Glide BitmapTransformation that first centre-crops to the requested size, then rounds the
 * corners with a pixel radius fixed at construction. equals, hashCode and the disk cache key all
 * include that radius, so different radii are cached apart.
 */
package com.dalnoren.daling.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Centre-crops an image and rounds its corners by a radius given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.dalnoren.daling.utils.GlideRoundTransform";
    private int mRadius;

    public GlideRoundTransform(Context context, int radiusDp) {
        super();
        // Converts dp to pixels and rounds to the nearest pixel. For example, 4 dp at density 2.75
        // gives 11.0 + 0.5 = 11.5, which truncates to 11 px.
        mRadius = (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first so that the rounded corners land on the corners of the final output
        // size.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        // Equal instances have the same ID and radius, so they always get the same hash.
        return ID.hashCode() + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // A radius of 12 px is digested as the ID followed by "12".
        messageDigest.update((ID + mRadius).getBytes(CHARSET));
    }
}
