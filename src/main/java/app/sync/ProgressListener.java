/*
 * Receives progress as a percentage of the expected byte count written so far.
 */
package app.sync;

public interface ProgressListener {

    void onProgress(final float progressValue);
}
