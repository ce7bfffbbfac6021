// Stands in for a library internal that the first commit names pools.ObjectPool.
package pools;

public class ObjectPool {
}
