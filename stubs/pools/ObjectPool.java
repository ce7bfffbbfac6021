// Stands in for the collection library's object pool (acquire a spare instance, release it back).
package pools;

public interface ObjectPool {
}
