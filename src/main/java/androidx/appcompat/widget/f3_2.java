package androidx.appcompat.widget;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.projects.UiThreadTimerTask;
import de.quasania.quasania.storefinder.StoreSearchActivity;

import java.util.Timer;

import app.log.AppResourceHolder;

/**
 * Text watcher of the app's search and input fields, chosen by kind; owner is the screen that set
 * it. Kind 5 filters the project list by the search term, kind 6 searches the public diary once
 * typing pauses, and kind 7 runs the store search again for every change of the search term.
 */
public final class f3_2 implements TextWatcher {

    /** Pause in typing, in milliseconds, after which kind 6 searches. */
    public static final long SEARCH_DELAY_MS = 600;

    public final int kind;
    public final Object owner;
    /** Kind 6: uptime of the latest change, which the pending search timers compare with. */
    public volatile long lastChange;

    public f3_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            switch (kind) {
                case 5:
                    ((ProjectListFragment) owner).filterProjects();
                    return;
                case 6:
                    // Every change restarts the wait; only the timer of the latest change
                    // reloads the diary, so the search runs once typing pauses.
                    lastChange = SystemClock.uptimeMillis();
                    SearchTimer.TIMER.schedule(new UiThreadTimerTask(this, lastChange), SEARCH_DELAY_MS);
                    return;
                case 7:
                    ((StoreSearchActivity) owner).updateSearch();
                    return;
                default:
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /** The timer thread of kind 6, started on first use only. */
    private static final class SearchTimer {
        static final Timer TIMER = new Timer("diary-search", true);
    }
}
