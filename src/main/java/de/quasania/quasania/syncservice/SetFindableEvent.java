/*
 * Serializable event carrying one findable flag, set by the constructor and read back through
 * isFindable with no other state.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class SetFindableEvent implements Serializable {
    private static final long serialVersionUID = 8928115091744677829L;
    private boolean findable;

    public SetFindableEvent(boolean findable) {
        this.findable = findable;
    }

    public final boolean isFindable() {
        return findable;
    }
}
