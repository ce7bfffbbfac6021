/*
 * A read-only sequence of chars from first to last with step 1, which hands out
 * CharProgressionIterator instances that walk it.
 */
package ranges;

import collections.MapsInit;

import app.util.MarkerInterface;

import java.util.Iterator;

public abstract class CharProgression implements Iterable, MarkerInterface {
    public final char first;
    public final char last;
    public final int step;

    public CharProgression(char first, char last) {
        this.first = first;
        this.last = (char) MapsInit.progressionLastElement((int) first, (int) last, 1);
        this.step = 1;
    }

    @Override
    public final Iterator iterator() {
        return new CharProgressionIterator(this.first, this.last, this.step);
    }
}
