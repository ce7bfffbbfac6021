package app.progress;

import android.os.Messenger;

import app.sync.AppUtils;
import app.sync.SyncManager;

/**
 * Told by ProgressInputStream how much of a sync download has been read; reports the given text
 * with the percentage as sync progress.
 */
public final class DownloadProgressListener {

    public final int textId;
    public final SyncManager manager;

    public DownloadProgressListener(int textId, SyncManager manager) {
        this.textId = textId;
        this.manager = manager;
    }

    public void onProgress(int bytesRead, int totalLength, Messenger messenger) {
        manager.sendProgress(1000, messenger, manager.getContext().getString(textId) + " (" + AppUtils.percentOf(bytesRead, totalLength) + "%)");
    }
}
