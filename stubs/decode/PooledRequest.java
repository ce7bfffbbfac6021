// Stands in for a library internal that the first commit names decode.PooledRequest.
package decode;

public class PooledRequest {
}
