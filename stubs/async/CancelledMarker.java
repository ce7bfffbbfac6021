// Stands in for the futures library's marker value of a cancelled future.
package async;

public final class CancelledMarker {
    public final boolean interrupted;
    public final Throwable cause;

    public CancelledMarker(boolean interrupted, Throwable cause) {
        this.interrupted = interrupted;
        this.cause = cause;
    }
}
