// Stands in for a library internal that the first commit names remote.RemoteCall.
package remote;

public interface RemoteCall {
}
