// Stand-in for WorkManager's WorkDatabase (AAR only): the Room database that keeps WorkManager's
// state.
package androidx.work.impl;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkSpecDao;

public abstract class WorkDatabase extends RoomDatabase {

    public abstract WorkSpecDao workSpecDao();
}
