/*
 * Walks ints from first to the inclusive end last, adding step each time. Iteration stops only
 * when the current value equals last. An empty progression starts with hasMore false, so the first
 * call to nextInt throws. Removal is refused.
 */
package ranges;

import app.util.MarkerInterface;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, MarkerInterface {
    public final int step;
    public final int last;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // A negative step counts down, so the sequence is empty when first < last.
        if (step > 0 ? first > last : first < last) {
            z = false;
        }
        this.hasMore = z;
        this.next = this.hasMore ? first : last;
    }

    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        return nextObject();
    }

    public final Object nextObject() {
        return nextInt();
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * With 0, 6 and step 2 this yields 0, 2, 4 and 6. After 6 the flag is false, so the next call
     * throws.
     */
    public final int nextInt() {
        int i = this.next;
        if (i != this.last) {
            this.next = this.step + i;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return i;
    }

    public final void remove() {
        throwReadOnly();
        throw null;
    }
}
