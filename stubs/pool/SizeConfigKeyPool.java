// Stands in for a library internal that the first commit names pool.SizeConfigKeyPool.
package pool;

public class SizeConfigKeyPool {
}
