package app.sync;

/**
 * Hands out the one {@link SyncManager}; callers that reach it through the holder get the same
 * instance as {@link SyncManager#getInstance()}.
 */
public final class SyncManagerHolder {

    private SyncManagerHolder() {
    }

    public static SyncManager getInstance() {
        return SyncManager.getInstance();
    }
}
