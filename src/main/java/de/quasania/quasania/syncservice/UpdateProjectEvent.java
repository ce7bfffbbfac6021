/*
 * Serializable event describing a project change by identifier, version token, deleted flag and
 * user id, all fixed at construction.
 */
package de.quasania.quasania.syncservice;

import java.io.Serializable;

public class UpdateProjectEvent implements Serializable {
    private static final long serialVersionUID = -1272765040530142416L;
    private String identifier;
    private String versionToken;
    private boolean deleted;
    private int userId;

    /**
     * Order is identifier, userId, versionToken, deleted, which differs from the field order, so
     * check argument positions at call sites.
     */
    public UpdateProjectEvent(String identifier, int userId, String versionToken, boolean deleted) {
        this.identifier = identifier;
        this.versionToken = versionToken;
        this.userId = userId;
        this.deleted = deleted;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getVersionToken() {
        return versionToken;
    }

    public final boolean isDeleted() {
        return deleted;
    }
}
