/*
 * Turns a NotificationChannels sequence into a List.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.IntentUtils;

public abstract class SequenceUtils extends BaseSequence {
    /**
     * Drains the sequence's iterator in order into an ArrayList, then returns the result of
     * IntentUtils.normalizeList on it; an empty sequence passes an empty list to normalizeList.
     */
    public static final List toList(NotificationChannels sequence) {
        ArrayList theList=new ArrayList();
        Iterator iterator=sequence.iterator();

        while(iterator.hasNext()) theList.add(iterator.next());

        return IntentUtils.normalizeList(theList);
    }
}
