/*
 * Counts bytes on their way to the wrapped stream and reports the running total as a percentage of
 * totalBytes after each write.
 */
package app.sync;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {
    public final ProgressListener listener;
    public final long totalBytes;
    /**
     * Running total across all writes; it is never reset, so one stream tracks one body.
     */
    public long written;

    public ProgressOutputStream(final OutputStream stream, final ProgressListener listener, final long totalBytes) {
        super(stream);
        this.listener = listener;
        written = 0;
        this.totalBytes = totalBytes;
    }

    /**
     * Progress is a percentage of totalBytes, sent after every write when totalBytes is positive. For example, 512 of 2048
     * bytes gives 25.0.
     */
    @Override
    public final void write(final byte[] array, final int offset, final int count) throws IOException {
        // Writing straight to out, rather than calling super, keeps FilterOutputStream from
        // routing each byte through write(int), which would count every byte twice.
        out.write(array, offset, count);
        written += count;
        if (totalBytes > 0) {
            listener.onProgress((float) written / totalBytes * 100f);
        }
    }

    @Override
    public final void write(final int b) throws IOException {
        out.write(b);
        written += 1;
        if (totalBytes > 0) {
            listener.onProgress((float) written / totalBytes * 100f);
        }
    }
}
