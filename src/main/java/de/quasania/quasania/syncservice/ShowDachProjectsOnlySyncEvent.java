/*
 * Serializable event carrying one dachOnly flag for which projects to show, set once and read
 * through isDachOnly.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class ShowDachProjectsOnlySyncEvent implements Serializable {
    private static final long serialVersionUID = -6062684409238068623L;
    private boolean dachOnly;

    public ShowDachProjectsOnlySyncEvent(boolean dachOnly) {
        this.dachOnly = dachOnly;
    }

    public final boolean isDachOnly() {
        return dachOnly;
    }
}
