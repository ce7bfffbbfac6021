// Stands in for the maps utils' view modifier of DefaultClusterRenderer, which the first commit
// names rendering.ClusterHandler: on the main thread it shows the latest pending cluster set; sets
// that were replaced before their turn are skipped.
package rendering;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ClusterHandler extends Handler {

    public final ClusterView owner;
    public ClusterSet pendingSet;

    public ClusterHandler(ClusterView owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ClusterSet next;
        synchronized (this) {
            next = pendingSet;
            pendingSet = null;
        }
        if (next != null) {
            next.owner.render(next.clusters);
        }
    }
}
