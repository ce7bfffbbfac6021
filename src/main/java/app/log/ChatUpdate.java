package app.log;

import app.sync.SyncManager;
import de.quasania.quasania.shared.Photo;

/**
 * One photo entry read from the server by {@link SyncManager#parsePhoto}: the photo id, the photo
 * that is now active (null when it was removed) and whether it was removed.
 */
public final class ChatUpdate {

    public final SyncManager manager;
    public Integer photoId;
    public Photo data;
    public Boolean removed;

    public ChatUpdate(SyncManager manager) {
        this.manager = manager;
    }
}
