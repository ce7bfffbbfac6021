/*
 * Walks chars from first towards last by step, where last is an inclusive end that must be reached
 * exactly. hasMore is decided once in the constructor and only cleared after last has been
 * returned. Removal is refused because the sequence is read-only.
 */
package ranges;

import app.checks.ComparisonUtils;

import app.util.MarkerInterface;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CharProgressionIterator implements Iterator, MarkerInterface {
    public final int step;
    public final int last;
    public boolean hasMore;
    public int next;

    public CharProgressionIterator(char first, char last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // The sequence is empty when first is already past last in the step's direction, for
        // example 'c' to 'a' with step 1.
        if (step > 0 ? ComparisonUtils.compare((int) first, (int) last) > 0 : ComparisonUtils.compare((int) first, (int) last) < 0) {
            z = false;
        }
        this.hasMore = z;
        this.next = this.hasMore ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        return nextChar();
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * With 'a', 'c' and step 1 this returns 'a', 'b', 'c' and clears hasMore on 'c'. A further
     * call finds next == last with hasMore false and throws NoSuchElementException.
     */
    public final Object nextChar() {
        int i = this.next;
        if (i != this.last) {
            this.next = this.step + i;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return (char) i;
    }

    @Override
    public final void remove() {
        throwReadOnly();
        throw null;
    }
}
