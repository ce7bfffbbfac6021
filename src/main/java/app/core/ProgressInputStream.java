/*
 * Wraps another InputStream and counts the bytes that pass through each read overload. After every
 * read call it reports bytesRead against the expected length to a listener, together with a
 * Messenger. Listener failures are logged and swallowed, so reading carries on.
 */
package app.core;

import android.os.Build;
import android.os.Messenger;

import app.progress.DownloadProgressListener;
import app.log.AppResourceHolder;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends InputStream {
  public InputStream source = null;
  public final DownloadProgressListener listener;
  public int totalLength = 0;
  public int bytesRead = 0;
  public final Messenger messenger;

  public ProgressInputStream (InputStream inputStream, long totalLen, DownloadProgressListener streamListener, Messenger messenger) {
    this.source = inputStream;
    this.messenger = messenger;
    if (Build.VERSION.SDK_INT >= 24) {
      // The stored total is one less than the given length, e.g. 1000 becomes 999. On API 24 and
      // later, a value that does not fit an int after the subtraction throws ArithmeticException,
      // while older versions keep the truncated int.
      int totalLenInt = (int) (totalLen - 1L);
      if ((long) totalLenInt != (totalLen - 1L)) {
        throw new ArithmeticException ();
      }
      this.totalLength = totalLenInt;
    } else {
      this.totalLength = (int) (totalLen - 1L);
    }
    this.listener = streamListener;
  }

  public final void reportProgress () {
    DownloadProgressListener streamListener = this.listener;
    // Skipped when no listener is set or the total is zero or less, e.g. a given length of 1
    // (stored as 0) or an unknown length of -1 (stored as -2).
    if (streamListener != null && totalLength > 0) {
      try {
        streamListener.onProgress (bytesRead, totalLength, messenger);
      } catch (Exception e) {
        AppResourceHolder.getInstance ().logException (e);
      }
    }
  }

  public final int available () {
    return totalLength - bytesRead;
  }

  public final int read () throws IOException {
    int b = this.source.read ();
    if (b != -1) {
      bytesRead++;
    }
    // Runs even when the source returned -1, so the listener also hears about the end of the
    // stream, with an unchanged count.
    reportProgress ();
    return b;
  }

  public final int read (byte[] buffer) throws IOException {
    int count = this.source.read (buffer);
    if (count != -1) {
      bytesRead += count;
    }
    reportProgress ();
    return count;
  }

  public final int read (byte[] buffer, int offset, int length) throws IOException {
    int count = this.source.read (buffer, offset, length);
    if (count != -1) {
      bytesRead += count;
    }
    reportProgress ();
    return count;
  }
}
