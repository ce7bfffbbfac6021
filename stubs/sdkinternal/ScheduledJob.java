// Stands in for a scheduled job of the Facebook SDK: runJob runs its action once.
package sdkinternal;

public final class ScheduledJob {
    public final Runnable action;

    public ScheduledJob(Runnable action) {
        this.action = action;
    }

    public static void runJob(ScheduledJob job) {
        job.action.run();
    }
}
