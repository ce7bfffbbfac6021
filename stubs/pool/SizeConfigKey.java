// Stands in for a library internal that the first commit names pool.SizeConfigKey.
package pool;

public class SizeConfigKey {
}
