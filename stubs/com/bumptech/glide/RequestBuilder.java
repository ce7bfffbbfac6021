// Stand-in for Glide's RequestBuilder (com.github.bumptech.glide:glide, an AAR): one request.
// into(...) shows the placeholder at once, then decodes the model (resource id, file, uri,
// bitmap, drawable, bytes, url) with BitmapFactory and hands the result to the target on the
// main thread, after the listener has seen it. Urls are fetched on a background thread. A
// circle crop is drawn into the bitmap; center crop, fit center and center inside set the
// ImageView's scale type instead of cutting the bitmap.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Unlike Glide, nothing is reused from a memory or disk cache and images are decoded at full size
 * rather than downsampled to the target's size, so every into(...) decodes the model again.
 */
public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {

    /** The request each target waits for; a newer request for the same target replaces it. */
    private static final Map<Target<?>, RequestBuilder<?>> RUNNING = new WeakHashMap<>();

    protected final Glide glide;
    protected final Class<TranscodeType> transcodeClass;
    protected final Context context;
    private Object model;
    private RequestListener<TranscodeType> requestListener;
    private RequestBuilder<TranscodeType> thumbnailBuilder;
    private RequestBuilder<TranscodeType> errorBuilder;

    /**
     * The request manager is ignored, so unlike Glide the request is not tracked by the host's
     * lifecycle and keeps running after the host stops or is destroyed.
     */
    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.glide = glide;
        this.transcodeClass = transcodeClass;
        this.context = context;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return load((Object) resourceId);
    }

    public RequestBuilder<TranscodeType> load(String string) {
        return load((Object) string);
    }

    public RequestBuilder<TranscodeType> load(File file) {
        return load((Object) file);
    }

    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return load((Object) drawable);
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        this.requestListener = listener;
        return this;
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        if (requestListener == null) {
            requestListener = listener;
        } else if (listener != null) {
            final RequestListener<TranscodeType> first = requestListener;
            requestListener = new RequestListener<TranscodeType>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object m, Target<TranscodeType> t, boolean isFirst) {
                    return first.onLoadFailed(e, m, t, isFirst) | listener.onLoadFailed(e, m, t, isFirst);
                }

                @Override
                public boolean onResourceReady(TranscodeType r, Object m, Target<TranscodeType> t, DataSource d, boolean isFirst) {
                    return first.onResourceReady(r, m, t, d, isFirst) | listener.onResourceReady(r, m, t, d, isFirst);
                }
            };
        }
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return super.apply(requestOptions);
    }

    /** A request whose image is shown while this one loads. */
    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        this.thumbnailBuilder = thumbnailRequest;
        return this;
    }

    /** A request that is run into the target when this one fails. */
    public RequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> errorRequest) {
        this.errorBuilder = errorRequest;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ViewTarget<ImageView, TranscodeType> into(ImageView view) {
        if (transform == Transform.CENTER_CROP) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (transform == Transform.FIT_CENTER) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (transform == Transform.CENTER_INSIDE) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        Object previous = view.getTag(ViewTarget.TAG_ID);
        ViewTarget<ImageView, TranscodeType> target = previous instanceof ImageViewTarget
                ? (ViewTarget<ImageView, TranscodeType>) previous : new ImageViewTarget<>(view);
        view.setTag(ViewTarget.TAG_ID, target);
        return into(target);
    }

    public <Y extends Target<TranscodeType>> Y into(final Y target) {
        synchronized (RUNNING) {
            RUNNING.put(target, this);
        }
        target.onLoadStarted(drawable(placeholderId, placeholderDrawable));
        final Object source = model;
        final boolean remote = source instanceof GlideUrl
                || (source instanceof String && ((String) source).matches("(?i)https?://.*"));
        final RequestBuilder<TranscodeType> thumb = thumbnailBuilder;
        Runnable load = () -> {
            if (thumb != null) {
                Object preview;
                try {
                    preview = thumb.decode(thumb.model);
                } catch (Exception e) {
                    preview = null;
                }
                final Object shown = preview;
                glide.mainHandler.post(() -> thumb.deliverThumbnail(target, shown, this));
            }
            Object resource;
            Exception failure = null;
            try {
                resource = decode(source);
            } catch (Exception e) {
                resource = null;
                failure = e;
            }
            final Object result = resource;
            final Exception cause = failure;
            glide.mainHandler.post(() -> deliver(target, source, result, cause, remote));
        };
        if (remote) {
            glide.sourceExecutor.execute(load);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.mainHandler.post(load);
        } else {
            // Off the main thread a local model is decoded here, on the calling thread, before
            // into returns, where Glide's into(ImageView) would throw; the result still reaches
            // the target through the main handler.
            load.run();
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private void deliverThumbnail(Target<TranscodeType> target, Object result, RequestBuilder<?> main) {
        synchronized (RUNNING) {
            if (RUNNING.get(target) != main || result == null) {
                return;
            }
        }
        TranscodeType resource = (TranscodeType) result;
        if (requestListener == null || !requestListener.onResourceReady(resource, model, target, DataSource.LOCAL, true)) {
            target.onResourceReady(resource, null);
        }
    }

    /**
     * Only forgets the target: a load already started still runs to the end and deliver drops its
     * result, whereas Glide stops the request.
     */
    static void cancel(Target<?> target) {
        synchronized (RUNNING) {
            RUNNING.remove(target);
        }
    }

    @SuppressWarnings("unchecked")
    private <Y extends Target<TranscodeType>> void deliver(Y target, Object source, Object result, Exception cause, boolean remote) {
        synchronized (RUNNING) {
            if (RUNNING.get(target) != this) {
                return;
            }
            RUNNING.remove(target);
        }
        if (result == null) {
            GlideException e = new GlideException("Failed to load resource", cause);
            if (requestListener == null || !requestListener.onLoadFailed(e, source, target, true)) {
                if (errorBuilder != null) {
                    errorBuilder.into(target);
                } else {
                    target.onLoadFailed(drawable(errorId, errorDrawable));
                }
            }
            return;
        }
        TranscodeType resource = (TranscodeType) result;
        DataSource dataSource = remote ? DataSource.REMOTE : DataSource.LOCAL;
        if (requestListener == null || !requestListener.onResourceReady(resource, source, target, dataSource, true)) {
            target.onResourceReady(resource, null);
        }
    }

    private Drawable drawable(int resourceId, Drawable drawable) {
        if (drawable != null || resourceId == 0) {
            return drawable;
        }
        return context.getResources().getDrawable(resourceId, context.getTheme());
    }

    /** Turns the model into an object of the transcode class; null when there is no image. */
    private Object decode(Object source) throws IOException {
        // A model never set by load(...) also ends here and fails the request, where Glide's
        // into(...) throws instead.
        if (source == null) {
            return null;
        }
        if (transcodeClass == File.class) {
            return source instanceof File ? source : download(source);
        }
        Bitmap bitmap;
        if (source instanceof Integer) {
            int id = (Integer) source;
            if (transcodeClass != Bitmap.class) {
                Drawable d = context.getResources().getDrawable(id, context.getTheme());
                return transform == Transform.CIRCLE_CROP && d instanceof BitmapDrawable
                        ? new BitmapDrawable(context.getResources(), transform(((BitmapDrawable) d).getBitmap())) : d;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        } else if (source instanceof Drawable) {
            if (transcodeClass != Bitmap.class) {
                return source;
            }
            bitmap = source instanceof BitmapDrawable ? ((BitmapDrawable) source).getBitmap() : null;
        } else if (source instanceof Bitmap) {
            bitmap = (Bitmap) source;
        } else if (source instanceof byte[]) {
            byte[] bytes = (byte[]) source;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else if (source instanceof File) {
            bitmap = BitmapFactory.decodeFile(((File) source).getPath());
        } else if (source instanceof Uri) {
            try (InputStream in = context.getContentResolver().openInputStream((Uri) source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else if (source instanceof String && !((String) source).matches("(?i)https?://.*")) {
            bitmap = BitmapFactory.decodeFile((String) source);
        } else {
            bitmap = BitmapFactory.decodeFile(download(source).getPath());
        }
        if (bitmap == null) {
            return null;
        }
        bitmap = transform(bitmap);
        return transcodeClass == Bitmap.class ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap transform(Bitmap bitmap) {
        // Glide fits the image to an override size by the request's transformation; here it is
        // stretched to exactly that width and height whatever the transformation, and a width or
        // height of zero or less skips scaling.
        if (overrideWidth > 0 && overrideHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, overrideWidth, overrideHeight, true);
        }
        if (transform != Transform.CIRCLE_CROP) {
            return bitmap;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }

    /** Fetches a url (a String or a GlideUrl with its headers) into a file in the cache folder. */
    private File download(Object source) throws IOException {
        GlideUrl url = source instanceof GlideUrl ? (GlideUrl) source : new GlideUrl(source.toString());
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toStringUrl()).openConnection();
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Http status " + connection.getResponseCode() + " for " + url.toStringUrl());
            }
            File dir = new File(context.getCacheDir(), "image_manager_disk_cache");
            dir.mkdirs();
            // Every download goes to a new temp file, so a url fetched twice is downloaded twice
            // and leaves two files, where Glide's disk cache gives back the same cached file.
            File file = File.createTempFile("glide", ".tmp", dir);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
