// Stands in for WorkManager's in-process scheduler, which owns a DelayedWorkTracker. The first
// commit only holds a reference to it.
package work.delay;

public class PendingWorkScheduler {
}
