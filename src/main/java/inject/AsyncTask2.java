/*
 * Marker provider type that DoubleCheck accepts for wrapping into a cached provider.
 */
package inject;

import provider.Provider;

public interface AsyncTask2 extends Provider {
}
