package app.sync2;

import android.os.Messenger;

import app.sync.ProgressListener;
import app.sync.SyncManager;

/**
 * Reports the upload progress of a bug report to the screen that sent it, as status 1002 with
 * the given text and the percentage.
 */
public final class UploadProgress implements ProgressListener {

    public final SyncManager manager;
    public final Messenger messenger;
    public final String text;
    public final int kind;

    public UploadProgress(SyncManager manager, Messenger messenger, String text, int kind) {
        this.manager = manager;
        this.messenger = messenger;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void onProgress(float progressValue) {
        if (messenger == null) return;
        SyncManager.sendMessage(1002, text + " (" + (int) progressValue + "%)", messenger, "bugReportStatus", "bugReportStatusText");
    }
}
