/*
 * Pairs a PhotoChangeSet with a caller-supplied timestamp; the static getData reads the change set
 * from a non-null instance.
 */
package app.sync;

public final class TimestampedData {

    public final long timestamp;

    public final PhotoChangeSet data;

    public TimestampedData(final long timestampLong, final PhotoChangeSet changeSet) {
        timestamp = timestampLong;
        data = changeSet;
    }

    public static PhotoChangeSet getData(final TimestampedData timestampedData) {
        return timestampedData.data;
    }
}
