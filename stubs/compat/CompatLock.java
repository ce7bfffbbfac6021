// Stands in for the resources-compat library's lock around its shared typed-value cache.
package compat;

public final class CompatLock {
    public static final Object lock = new Object();

    private CompatLock() {
    }
}
