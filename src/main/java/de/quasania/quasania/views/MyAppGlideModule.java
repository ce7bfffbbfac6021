package de.quasania.quasania.views;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import app.core.PreloadDefaults;

/**
 * The type My app glide module. needed for setting up the glide cache correctly.
 */
public final class MyAppGlideModule extends AppGlideModule implements PreloadDefaults {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// 1024 * 1024 * 250 = 262,144,000 bytes, which still fits in an int.
		int diskCacheSizeBytes = 1024 * 1024 * 250; // 250 MB
		builder.setLogLevel(6);
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
	}
}
