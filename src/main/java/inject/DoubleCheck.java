/*
 * Wraps a provider so that its value is computed once and then cached. A sentinel object tells an
 * empty cache apart from any stored value, so a null from the delegate is also cached. After the
 * first successful get, later calls return the cached value without locking.
 */
package inject;

import provider.Provider;

public final class DoubleCheck implements Provider {
    /**
     * Sentinel compared by reference, so no delegate result, null included, can be mistaken for an
     * empty cache.
     */
    public static final Object UNINITIALIZED = new Object();
    /**
     * Volatile, so a thread that sees instance set also sees delegate already cleared.
     */
    public volatile Provider delegate;

    public volatile Object instance = UNINITIALIZED;

    public DoubleCheck(AsyncTask2 asyncTask2) {
        this.delegate = asyncTask2;
    }

    public static Provider wrap(AsyncTask2 asyncTask2) {
        return (Object) asyncTask2 instanceof DoubleCheck ? asyncTask2 : new DoubleCheck(asyncTask2);
    }

    // Double-checked locking: the delegate is asked at most once, then released.
    @Override // provider.Provider
    public Object get() {
        Object obj = instance;
        Object uninitialized = UNINITIALIZED;
        if (obj == uninitialized) {
            synchronized (this) {
                obj = instance;
                if (obj == uninitialized) {
                    obj = this.delegate.get();
                    // The lock is reentrant, so a delegate that calls back into get on the same
                    // thread can store a value first; a different stored value means the
                    // dependency is circular.
                    Object current = this.instance;
                    if (current != UNINITIALIZED && current != obj) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + obj + ". This is likely due to a circular dependency.");
                    }
                    this.instance = obj;
                    // Cleared only after instance is written, so every later call returns the
                    // cached value and never reads the null delegate.
                    this.delegate = null;
                }
            }
        }
        return obj;
    }
}
