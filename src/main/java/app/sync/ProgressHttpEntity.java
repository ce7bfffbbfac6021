/*
 * Wraps an HttpEntity so that writing its body passes through a ProgressOutputStream, which turns
 * the bytes written into progress callbacks.
 */
package app.sync;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressHttpEntity extends HttpEntityWrapper {
    public final ProgressListener listener;

    public ProgressHttpEntity(final HttpEntity entity, final ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public final void writeTo(final OutputStream outstream) throws IOException {
        // A negative content length, which stands for an unknown size, means no progress is
        // reported.
        super.writeTo(new ProgressOutputStream(outstream, listener, getContentLength()));
    }
}
