// Stands in for the services library's holder of result listeners as the first commit names it.
package engine;

import java.util.ArrayList;
import java.util.List;

public class ProjectFormRow {
    public final List<Object> listeners = new ArrayList<>();
}
