/*
 * Serializable event carrying a store id and a favors flag, both written only by the constructor
 * and read through final getters.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class UnFavorStoreEvent implements Serializable {
    private static final long serialVersionUID = -9152064202080989009L;

    private int storeId;
    private boolean favors;

    public UnFavorStoreEvent(int storeId, boolean favors) {
        this.storeId = storeId;
        this.favors = favors;
    }

    public final boolean isFavors() {
        return this.favors;
    }

    public final int getStoreId() {
        return storeId;
    }
}
