/*
 * Wraps a Store so wrapped stores can be sorted by name, then by city when the names are equal,
 * then by full address when both match, using String.compareTo at each step.
 */
package app.storefinder.ui;

import de.quasania.quasania.storefinder.Store;

public final class StoreComparator implements Comparable {

    public final Store store;

    @Override
    public final int compareTo(final Object other) {
        // Any argument that is not a StoreComparator throws ClassCastException here.
        final Store otherStore = ((StoreComparator) other).store;
        if (store.getName().equals(otherStore.getName())) {
            if (store.getCity().equals(otherStore.getCity())) {
                return store.getFullAddress().compareTo(otherStore.getFullAddress());
            } else {
                return store.getCity().compareTo(otherStore.getCity());
            }
        } else {
            return store.getName().compareTo(otherStore.getName());
        }
    }

    public StoreComparator(final Store store) {
        this.store = store;
    }

}
