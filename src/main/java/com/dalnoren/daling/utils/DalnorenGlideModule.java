package com.dalnoren.daling.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: glide's annotation processor generates GlideApp (and GlideRequests)
 * in this package from it.
 */
@GlideModule
public final class DalnorenGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
