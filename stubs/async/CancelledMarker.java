// Stands in for the futures library's marker value of a cancelled future.
package async;

public final class CancelledMarker {
    public CancelledMarker(boolean interrupted, Throwable cause) {
    }
}
