/*
 * Pairs an ordered map with a long time value, both fixed at construction.
 */
package app.sync;

import java.util.LinkedHashMap;

public final class TimedPhotoMap {
    public final LinkedHashMap map;
    public final long time;

    public TimedPhotoMap(LinkedHashMap linkedHashMap, long time) {
        this.map = linkedHashMap;
        this.time = time;
    }
}
