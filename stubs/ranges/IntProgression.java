// Stands in for the Kotlin runtime's stepped int range, the base of IntRange.
package ranges;

import java.util.Iterator;

import app.util.MarkerInterface;
import collections.MapsInit;

public class IntProgression implements Iterable, MarkerInterface {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        // Only a zero step throws here. Kotlin's IntProgression also rejects a step of
        // Int.MIN_VALUE.
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = MapsInit.progressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
