/*
 * Ties a PendingWorkScheduler and a clock adapter to a map of pending delays, which starts empty;
 * TAG is built with WorkManager's Logger prefixing helper.
 */
package work.delay;

import androidx.work.Logger;

import java.util.HashMap;

import app.log.MultiTypeAdapter;

public final class DelayedWorkTracker {
  public static final String TAG = Logger.tagWithPrefix ("DelayedWorkTracker");
  public final PendingWorkScheduler scheduler;
  public final HashMap pendingDelays;
  public final MultiTypeAdapter clock;

  public DelayedWorkTracker (PendingWorkScheduler scheduler, MultiTypeAdapter clock) {
    this.scheduler = scheduler;
    this.clock = clock;
    this.pendingDelays = new HashMap ();
  }
}
