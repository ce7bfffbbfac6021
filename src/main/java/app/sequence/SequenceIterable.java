/*
 * Adapts a NotificationChannels sequence to Iterable so a for-each loop can walk it, with each
 * iterator() call delegating to the sequence's own iterator().
 */
package app.sequence;

import java.util.Iterator;

import app.util.MarkerInterface;

public final class SequenceIterable implements Iterable, MarkerInterface {
    public final NotificationChannels sequence;

    public SequenceIterable(NotificationChannels sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator() {
        return this.sequence.iterator();
    }
}
