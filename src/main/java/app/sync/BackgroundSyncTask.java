/*
 * Runs one of three background jobs chosen by taskType and reports back on the main thread through
 * onPostExecute. Type 0 sorts a LinkedHashMap and hands it back, and type 1 refreshes chat data.
 * Every other value, including the 2 set by the Object constructor, loads projects and yields a
 * Boolean. Only type 2 has post-execution work: a true result marks project data as loaded in
 * ProjectsActivity.
 */
package app.sync;

import android.os.AsyncTask;

import app.log.AppResourceHolder;
import de.quasania.quasania.projects.ProjectsActivity;

import java.util.LinkedHashMap;

public final class BackgroundSyncTask extends AsyncTask {

    /**
     * Picks the branch in both doInBackground and onPostExecute; the constructors fix it and
     * nothing in this class changes it afterwards.
     */
    public int taskType;

    public BackgroundSyncTask() {
        this(0);
    }

    /**
     * Selects type 2, the project-load task whose Boolean result onPostExecute acts on.
     */
    public BackgroundSyncTask(final Object paramObject) {
        this(2);
    }

    public BackgroundSyncTask(final int paramInt) {
        taskType = paramInt;
    }

    @Override
    public final Object doInBackground(Object[] paramArrayOfObject) {
        boolean z;
        z = true;
        switch (this.taskType) {
        default:
            // The project load expects a Void[] params array; any other array type fails this cast
            // with ClassCastException before the try is reached.
            paramArrayOfObject = (Void[]) paramArrayOfObject;
            z = true;
            Boolean localBoolean = null;

            PhotoChangeSet changeSet;
            try {
                changeSet = SyncManager.getInstance().loadProjects(null, SyncManager.getInstance().getUserKey(), null, null, null, null, false, null, -1,
                        false, false, false, Boolean.TRUE, null, null, null);
                // A null or incomplete change set gives false and a complete one gives true. If
                // loadProjects throws, the result stays null and onPostExecute leaves dataLoaded
                // as it was.
                localBoolean = changeSet == null || !changeSet.complete ? false : z;
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            return localBoolean;
        case 0:
            // The first map is sorted with SortComparator(8), and maps[0] itself is returned, even
            // when sorting throws.
            final LinkedHashMap[] maps = (LinkedHashMap[]) paramArrayOfObject;
            try {
                SyncManager.sortMap(maps[0], new SortComparator(8));
            } catch (Exception e1) {
                try {
                    AppResourceHolder.getInstance().logException(e1);
                    try {
                        // A failed sort stores 0 in both user sync timestamps; the inner try logs
                        // a preference failure so that it does not escape the task.
                        SyncManager.getInstance().putPrefForUser(0L, "syncUsersServerTs");
                        SyncManager.getInstance().putPrefForUser(0L, "syncUsersLocalTs");
                    } catch (Exception e2) {
                        AppResourceHolder.getInstance().logException(e2);
                    }
                } catch (Exception e3) {
                    // nothing else to do if logging fails
                }
            }
            return maps[0];
        case 1:
            paramArrayOfObject = (Void[]) paramArrayOfObject;
            try {
                // Work happens only when chat is not disabled and the device is online. Otherwise
                // the task returns null.
                if (!SyncManager.getInstance().isChatDisabled()) {
                    if (AppUtils.getInstance().isOnline()) {
                        final SyncManager manager = SyncManager.getInstance();
                        // A full sync is started only when the manager is neither connected nor
                        // already syncing, so a second sync is not launched over a running one.
                        // Chat messages are fetched afterwards either way.
                        if (!manager.connected.get() && !manager.syncRunning.get()) {
                            manager.runFullSync(null, false);
                        }
                        SyncManager.getInstance().getChatMessages(true, true, true);
                        return null;
                    }
                }
            } catch (Exception e4) {
                AppResourceHolder.getInstance().logException(e4);
            }
            return null;
        }
    }

    @Override
    public final void onPostExecute(final Object paramObject) {
        switch (this.taskType) {
        default:
            super.onPostExecute(paramObject);
            return;
        case 2:
            // Null (the load threw) and false both leave dataLoaded untouched; this method only
            // ever sets it to true.
            final Boolean localBoolean = (Boolean) paramObject;
            super.onPostExecute(localBoolean);
            try {
                if (localBoolean != null) {
                    if (localBoolean.booleanValue()) {
                        ProjectsActivity.dataLoaded = true;
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }
}
