/*
 * Writes a bitmap to a file as JPEG on an AsyncTask background thread. The constructor stores the
 * target file, the bitmap and a mode. doInBackground calls saveBitmap, which opens the file,
 * compresses the bitmap into it at quality 60 and closes the stream. Every mode value takes the
 * same path. A failure while opening or writing is logged through the app resource holder instead
 * of being thrown, so the task always returns null.
 */
package app.comments;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.log.AppResourceHolder;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapSaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * Chooses a switch branch in both methods. Any int is accepted, because each branch, default
     * included, calls or performs the same write.
     */
    public final int mode;

    public final File file;
    public final Bitmap bitmap;

    public BitmapSaveTask(File file, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.file = file;
        this.bitmap = bitmap;
    }

    @Override
    public final Void doInBackground(Void... inputData) {

        switch (mode) {
            case 0:
                saveBitmap();
                break;
            case 1:
                saveBitmap();
                break;
            default:
                saveBitmap();
        }
        return null;
    }

    public final void saveBitmap () {
        switch (mode) {
            case 0:
                try {
                    // Try-with-resources closes the stream even when compress throws, so the file
                    // handle is released before the exception reaches the logging catch.
                    try (FileOutputStream saveImageStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, saveImageStream);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 1:
                try {
                    try (FileOutputStream saveImageStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, saveImageStream);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                try {
                    try (FileOutputStream saveImageStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, saveImageStream);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
        }
    }
}
