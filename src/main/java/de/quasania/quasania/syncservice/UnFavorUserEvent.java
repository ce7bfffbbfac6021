/*
 * Serializable event carrying a user id and a favors flag, both written only by the constructor
 * and read through final getters.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class UnFavorUserEvent implements Serializable {
    private static final long serialVersionUID = 3510118788036116844L;

    private int userId;
    private boolean favors;

    public UnFavorUserEvent(int userId, boolean favors) {
        this.userId = userId;
        this.favors = favors;
    }

    public final boolean isFavors() {
        return this.favors;
    }

    public final int getUserId() {
        return userId;
    }
}
