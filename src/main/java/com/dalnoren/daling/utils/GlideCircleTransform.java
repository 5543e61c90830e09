/*
 * A Glide BitmapTransformation that hands the work to TransformationUtils.circleCrop. Its cache
 * identity is tied to the fixed ID string, so every instance counts as the same transformation.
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
 * Crops an image to a circle (avatars).
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.dalnoren.daling.utils.GlideCircleTransform";

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // The class has no per-instance state, so all instances are equal. equals, hashCode and
        // updateDiskCacheKey must agree for Glide's caches to reuse results.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key comes from the ID bytes alone; changing ID makes earlier cached
        // results unreachable.
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
