// Stands in for the work library's tracker of work constraints: the specs it watches and whether
// the constraints of one of them are met. The trackers report nothing here, so tracked work with
// constraints waits.
package constraints;

import java.util.ArrayList;
import java.util.List;

public final class ConstraintWatcher {
    public final List<Object> workSpecs = new ArrayList<>();
    public final List<String> unmetIds = new ArrayList<>();

    public ConstraintWatcher(Object trackers, Object callback) {
    }

    public void track(List<?> specs) {
        workSpecs.clear();
        workSpecs.addAll(specs);
    }

    public boolean allMet(String workSpecId) {
        return !unmetIds.contains(workSpecId);
    }
}
