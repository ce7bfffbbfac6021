/*
 * Serializable event naming a market and a group with a favors flag, all set once by the
 * constructor and read through getters.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class UnFavorMarketEvent implements Serializable {
    private static final long serialVersionUID = 186029181877142703L;

    private int marketId;
    private int groupId;
    private boolean favors;

    /**
     * Constructor order is market id, then group id, then the flag.
     */
    public UnFavorMarketEvent(int marketId, int groupId, boolean favors) {
        this.marketId = marketId;
        this.groupId = groupId;
        this.favors = favors;
    }

    public final boolean isFavors() {
        return this.favors;
    }

    public final int getGroupId() {
        return groupId;
    }

    public final int getMarketId() {
        return marketId;
    }
}
