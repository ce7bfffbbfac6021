// Stand-in for Glide's AppGlideModule (com.github.bumptech.glide:glide, an AAR): the app's
// settings for Glide.
package com.bumptech.glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class AppGlideModule {

    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
