// Stands in for the cancellation-signal library's listener, told when an operation is cancelled.
package signal;

public interface CancelListener {
    void onCancel();
}
