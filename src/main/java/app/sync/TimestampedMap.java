/*
 * Pairs a HashMap with a timestamp that the constructor fetches itself instead of taking it from
 * the caller.
 */
package app.sync;

import java.util.HashMap;

public final class TimestampedMap {

    public final long timestamp;

    public final HashMap values;

    public TimestampedMap(final HashMap hashMap) {
        timestamp = androidx.activity.e_2.b();
        values = hashMap;
    }
}
