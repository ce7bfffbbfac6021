/*
 * Applies sync progress messages to a ChatActivity screen. It runs on the thread whose Looper the
 * handler was created on. Each message carries a syncStatus code and a syncStatusText in its data
 * Bundle. Codes 1001, 1002 and 1003 show the text and make the hideable views invisible. Codes
 * 9001, 9002 and 9004 hide the status line, show the text as a long toast and make the views
 * visible again.
 */
package adapters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.quasania.quasania.messaging.ChatActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SyncStatusHandler updates the sync progress in the view layer.
 * @see Handler
 */
public final class SyncStatusHandler extends Handler {

    public final ChatActivity activity;
    public final TextView statusView;
    /**
     * Raw list whose elements are read as Views during iteration, so every element must be a View.
     */
    public final ArrayList hideableViews;

    public SyncStatusHandler(final ChatActivity activity, final TextView statusView,
                                 final ArrayList hideableViews) {

        // The no-argument Handler constructor binds to the current thread's Looper, so the handler
        // must be created on a thread that has one, such as the UI thread.
        super();

        this.activity = activity;
        this.statusView = statusView;
        this.hideableViews = hideableViews;
    }

    @Override
    public final void handleMessage(Message message) {

        final Bundle data = message.getData();
        // A missing syncStatus reads as 0, and any code not listed below leaves every view as it
        // is.
        final int syncStatus = data.getInt("syncStatus");
        Iterator<View> iterator;
        View view;

        switch (syncStatus) {

            // show the status text and hide the views
            case 1001:
                statusView.setText(data.getString("syncStatusText"));
                statusView.setVisibility(View.VISIBLE);
                iterator = hideableViews.iterator();
                while (iterator.hasNext()) {
                    view = iterator.next();
                    view.setVisibility(View.INVISIBLE);
                }
                break;

            // hide the status text, toast it and show the views again
            case 9001:
            case 9002:
            case 9004:

                // GONE rather than INVISIBLE, so the status line gives up its space, while the
                // hideable views keep theirs even while invisible.
                statusView.setVisibility(View.GONE);

                final String statusText = data.getString("syncStatusText");
                Toast.makeText(activity, statusText, Toast.LENGTH_LONG).show();
                iterator = hideableViews.iterator();
                while (iterator.hasNext()) {
                    view = iterator.next();
                    view.setVisibility(View.VISIBLE);
                }
                break;

            case 1002:
            case 1003:
                statusView.setText(data.getString("syncStatusText"));
                statusView.setVisibility(View.VISIBLE);
                iterator = hideableViews.iterator();
                while (iterator.hasNext()) {
                    view = iterator.next();
                    view.setVisibility(View.INVISIBLE);
                }

                break;
        } // switch
    }
}
