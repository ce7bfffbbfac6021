// Stands in for a library internal that the first commit names pool.BitmapStore.
package pool;

public class BitmapStore {
}
