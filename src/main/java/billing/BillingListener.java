/*
 * Callback pair for a lost connection and a billing result.
 */
package billing;

public interface BillingListener {
    void onDisconnected();

    void onBillingResult(BillingResult billingResult);
}
