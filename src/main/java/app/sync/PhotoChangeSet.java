/*
 * Bundles an ordered map of items with two fixed flags, complete and changed; only pending may
 * change later, and it starts false.
 */
package app.sync;

import java.util.LinkedHashMap;

public final class PhotoChangeSet {
    public final boolean complete;
    public final boolean changed;
    public final LinkedHashMap items;
    public boolean pending;

    public PhotoChangeSet(boolean complete, boolean changed, LinkedHashMap linkedHashMap) {
        this.complete = complete;
        this.changed = changed;
        this.items = linkedHashMap;
        this.pending = false;
    }

    /**
     * Returns the stored map itself, so edits made through it change this object's items.
     */
    public final LinkedHashMap getItems() {
        return this.items;
    }
}
