package app.favorites;

import app.sync.SyncManager;

/**
 * Outcome of applying one favorite market sent by the server: the group and market id that were
 * updated, or error set when the entry could not be read.
 */
public final class FavoriteResult {

    public final SyncManager manager;
    public final Integer groupId;
    public final Integer value;
    public final boolean error;

    public FavoriteResult(SyncManager manager, Integer groupId, Integer value, boolean error) {
        this.manager = manager;
        this.groupId = groupId;
        this.value = value;
        this.error = error;
    }
}
