// Stands in for the Kotlin runtime's read-only list helper.
package app.util;

import java.util.Collections;
import java.util.List;

public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * An empty list becomes the shared empty list and a one-element list a singleton list; longer
     * lists are returned as they are.
     */
    public static List normalizeList(List list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }
}
