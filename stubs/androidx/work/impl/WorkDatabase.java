// Stand-in for WorkManager's WorkDatabase (AAR only): the Room database that keeps WorkManager's
// state.
package androidx.work.impl;

import androidx.room.RoomDatabase;

public abstract class WorkDatabase extends RoomDatabase {
}
