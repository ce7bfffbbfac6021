// Stands in for appcompat's ActionMode.Callback as the first commit names it in this package: the
// owner of an action mode, asked to prepare its menu and told about clicks and the end.
package app.actionbar;

import android.view.Menu;
import android.view.MenuItem;

public interface AsyncTask2 {
    boolean onPrepare(NotificationChannels mode, Menu menu);

    boolean onItemClicked(NotificationChannels mode, MenuItem item);

    void onFinished(NotificationChannels mode);
}
