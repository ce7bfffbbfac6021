// Stands in for the object-pool library's factory of new pooled objects (used when a pool is
// empty).
package pool;

public interface PoolFactory {
    Object newInstance();
}
