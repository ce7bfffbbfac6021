// Stands in for the maps utils' render task of DefaultClusterRenderer, which the first commit names
// rendering.ClusterSet: the clusters that its renderer is to show next.
package rendering;

import java.util.Set;

public final class ClusterSet {

    public final ClusterView owner;
    public final Set clusters;

    public ClusterSet(ClusterView owner, Set clusters) {
        this.owner = owner;
        this.clusters = clusters;
    }
}
