/*
 * Plain holder for one set of sync results: user id sets, user timestamps and a photo map.
 */
package app.sync;

import java.util.HashMap;
import java.util.HashSet;

public final class SyncChanges {

    public HashSet updatedUserIds;

    public Long usersServerTs;

    public Long usersLocalTs;

    public HashSet newUserIds;

    public HashSet deletedIds;

    public HashMap photosByUser;
}
