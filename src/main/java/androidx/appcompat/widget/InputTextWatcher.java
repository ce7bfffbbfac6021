package androidx.appcompat.widget;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.projects.UiThreadTimerTask;
import de.quasania.quasania.storefinder.StoreSearchActivity;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserListFragment;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.util.Timer;

import app.log.AppResourceHolder;

/**
 * Text watcher of the app's search and input fields, chosen by kind; owner is the screen that set
 * it. Kind 5 filters the project list by the search term, kind 6 searches the public diary once
 * typing pauses, and kind 7 runs the store search again for every change of the search term.
 * Kind 8 filters the user list, kind 9 shows a profile's shown name in the header while it is
 * edited, and kind 10 keeps a text field free of repeated whitespace and within its length.
 */
public final class InputTextWatcher implements TextWatcher {

    /** Pause in typing, in milliseconds, after which kind 6 searches. */
    public static final long SEARCH_DELAY_MS = 600;

    public final int kind;
    public final Object owner;
    /** Kind 6: uptime of the latest change, which the pending search timers compare with. */
    public volatile long lastChange;

    public InputTextWatcher(int kind, Object owner) {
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
                case 8: {
                    UserListFragment fragment = (UserListFragment) owner;
                    if (fragment.adapter != null) {
                        fragment.filterUsers();
                    }
                    return;
                }
                case 9: {
                    // The header shows the shown name as it is typed, or the username while empty.
                    UserProfileFragment fragment = (UserProfileFragment) owner;
                    if (fragment.listener != null) {
                        String name = s.toString().trim();
                        ((UserAccountActivity) fragment.listener).shownNameView.setText(name.isEmpty() ? fragment.user.getUsername() : name);
                    }
                    return;
                }
                case 10: {
                    // Runs of whitespace shrink to their first character, and text beyond the
                    // field's maximum length is cut off. The replacement calls this again, which
                    // then finds nothing to change.
                    NoMultipleWhitespacesNoIllegalEditText field = (NoMultipleWhitespacesNoIllegalEditText) owner;
                    String text = s.toString();
                    String cleaned = field.disableWhiteSpaceChecks ? text : text.replaceAll("(\\s)\\s+", "$1");
                    if (field.maxLength != null && cleaned.length() > field.maxLength) {
                        cleaned = cleaned.substring(0, field.maxLength);
                    }
                    if (!cleaned.equals(text)) {
                        s.replace(0, s.length(), cleaned);
                    }
                    return;
                }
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
