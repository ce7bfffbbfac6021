package app.background;

import java.io.File;

/**
 * Told by a download task (ServerTask kind 0) when the file has been written.
 */
public interface DownloadCallback {
    void onDownloaded(File file);
}
