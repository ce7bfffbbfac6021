/*
 * Serializable event pairing a user id with a blocked flag; both are set only by the constructor
 * and read through the getters.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class ChatBlockEvent implements Serializable {
    private static final long serialVersionUID = -3334266314123254141L;
    int userId;
    boolean blocked;

    public ChatBlockEvent(int userId, boolean blocked) {
        this.userId = userId;
        this.blocked = blocked;
    }

    public final int getUserId() {
        return userId;
    }

    public final boolean isBlocked() {
        return blocked;
    }
}
