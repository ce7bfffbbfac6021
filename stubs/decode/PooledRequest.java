// Stands in for the image loader's pooled request of two references, cleared before it goes back
// to the pool.
package decode;

public class PooledRequest {
    public Object first;
    public Object second;
}
