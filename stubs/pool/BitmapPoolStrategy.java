// Stands in for a library internal that the first commit names pool.BitmapPoolStrategy.
package pool;

public interface BitmapPoolStrategy {
}
