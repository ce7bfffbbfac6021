// Stands in for a library internal that the first commit names signal.CancelListener.
package signal;

public interface CancelListener {
}
