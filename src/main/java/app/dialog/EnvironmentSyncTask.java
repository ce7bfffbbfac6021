/*
 * A SyncTask subclass that adds no behavior of its own; ViewClickListener runs it for the "env"
 * action.
 */
package app.dialog;

import de.quasania.quasania.MainActivity;

public final class EnvironmentSyncTask extends SyncTask {
    public EnvironmentSyncTask(MainActivity activityReference) {
        super(activityReference);
    }
}
