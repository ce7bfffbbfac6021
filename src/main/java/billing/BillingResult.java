/*
 * Response code and debug message from a billing call. kind records which constructor built the
 * object, and only kind 1 (the no-argument constructor) prints the formatted text; the other kinds
 * fall back to Object's toString.
 */
package billing;

public final class BillingResult {
    // selects which form toString uses
    public final int kind;
    public String debugMessage;
    public int responseCode;

    public static BillingResult ok() {
        return new BillingResult(0);
    }

    public BillingResult(String plainText) {
        kind = 2;
        debugMessage = plainText;
        responseCode = 61680;
    }

    public BillingResult(int i) {
        kind = 0;
        debugMessage = "";
    }

    public BillingResult() {
        kind = 1;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "Response Code: " + com.google.android.gms.internal.play_billing.h_2.d(responseCode) + ", Debug Message: " + debugMessage;
            default:
                return super.toString();
        }
    }

    /**
     * A copy is always kind 1, whatever the source's kind, so copying an ok() or plain-text result
     * gives the formatted toString.
     */
    public final BillingResult copy() {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }
}
