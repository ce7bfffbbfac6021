/*
 * Serializable event naming the other user of a chat and a deleted flag; both private fields are
 * set once by the constructor and only read afterwards.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class DeleteChatEvent implements Serializable {
    private static final long serialVersionUID = -123998959130212038L;
    private int otherUserId;
    private boolean deleted;

    public DeleteChatEvent(int otherUserId, boolean deleted) {
        this.otherUserId = otherUserId;
        this.deleted = deleted;
    }

    public final int getOtherUserId() {
        return otherUserId;
    }

    public final boolean isDeleted() {
        return deleted;
    }
}
