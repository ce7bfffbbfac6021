// Stand-in for WorkManager's Trackers (AAR only): the trackers of battery, storage and network
// state that constraints are checked against. Nothing in this build reads them.
package androidx.work.impl.constraints.trackers;

public final class Trackers {
}
