// Stands in for a library internal that the first commit names keypool.BaseKeyPool.
package keypool;

public class BaseKeyPool {
}
