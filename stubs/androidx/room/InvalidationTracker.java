// Stand-in for Room's InvalidationTracker (AAR only): tracks which tables changed, through
// triggers that it sets up on the database (only the members the project calls).
package androidx.room;

public class InvalidationTracker {

    public final Object trackerLock = new Object();
    /** Whether the tracking triggers are set up on the open database. */
    public volatile boolean initialized = false;
    public final ObservedTableTracker observedTableTracker = new ObservedTableTracker();

    /** Which tables are observed; no triggers are set up here. */
    public static final class ObservedTableTracker {

        public void resetTriggerState() {
        }
    }
}
