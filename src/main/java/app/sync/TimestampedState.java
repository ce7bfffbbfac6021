/*
 * Pairs a SyncState with a caller-supplied timestamp; the static getters read each part and need a
 * non-null instance.
 */
package app.sync;

public final class TimestampedState {

    public final long timestamp;

    public final SyncState state;

    public TimestampedState(final SyncState syncState, final long timestampLong) {
        timestamp = timestampLong;
        state = syncState;
    }

    public static SyncState getState(final TimestampedState timestampedState) {
        return timestampedState.state;
    }

    public static long getTimestamp(final TimestampedState timestampedState) {
        return timestampedState.timestamp;
    }
}
