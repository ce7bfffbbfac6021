// Stands in for the Kotlin runtime's lazily iterated sequence type, under the name the first
// commit gives it in this package.
package app.sequence;

import java.util.Iterator;

public interface NotificationChannels {
    Iterator iterator();
}
