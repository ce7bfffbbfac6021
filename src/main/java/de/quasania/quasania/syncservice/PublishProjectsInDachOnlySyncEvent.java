/*
 * Serializable event carrying one dachOnly flag for publishing projects, set in the constructor
 * and exposed read-only through isDachOnly.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class PublishProjectsInDachOnlySyncEvent implements Serializable {
    private static final long serialVersionUID = -6980202946173051433L;
    private boolean dachOnly;

    public PublishProjectsInDachOnlySyncEvent(boolean dachOnly) {
        this.dachOnly = dachOnly;
    }

    public final boolean isDachOnly() {
        return dachOnly;
    }
}
