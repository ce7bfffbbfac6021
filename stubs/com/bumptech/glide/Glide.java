// Stand-in for Glide (com.github.bumptech.glide:glide, an AAR): hands out the request managers
// that load an image (resource id, file, uri, bitmap, drawable, url) and put it into a view. It
// has no caches: every request decodes its source again with BitmapFactory.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {

    private static volatile Glide glide;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService sourceExecutor = Executors.newCachedThreadPool();

    Glide(Context context) {
        this.context = context;
    }

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    glide = new Glide(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        return new RequestManager(get(context), null, null, context);
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(Fragment fragment) {
        return with(fragment.requireContext());
    }

    /** Nothing is kept in memory between requests: there is nothing to clear. */
    public void clearMemory() {
    }

    /** Deletes the downloads, the only images that are kept on disk. */
    public void clearDiskCache() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        new InternalCacheDiskCacheFactory(context, 0).build().clear();
    }
}
