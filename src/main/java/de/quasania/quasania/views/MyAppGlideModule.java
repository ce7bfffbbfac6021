package de.quasania.quasania.views;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

import l2.d_2;

import app.core.PreloadDefaults;

/**
 * The type My app glide module. needed for setting up the glide cache correctly.
 */
public final class MyAppGlideModule extends e_2 implements PreloadDefaults {
	@Override
	public final void b(Context context, f_2 builder) {
		// 1024 * 1024 * 250 = 262,144,000 bytes, which still fits in an int.
		int diskCacheSizeBytes = 1024 * 1024 * 250; // 250 MB
		builder.l = 6;
		builder.i = new d_2(diskCacheSizeBytes, context);
	}
}
