// Stands in for the Play Billing library's table of prepared billing results, which the first
// commit names billing.BillingErrorCodes. Codes as the library defines them: 0 OK, -1 service
// disconnected, -2 feature not supported, -3 service timeout, 3 billing unavailable.
package billing;

public final class BillingErrorCodes {

    public static final BillingResult OK = result(0, "");
    public static final BillingResult SERVICE_DISCONNECTED = result(-1, "Service connection is disconnected.");
    public static final BillingResult SERVICE_TIMEOUT = result(-3, "Timeout communicating with service.");
    public static final BillingResult BILLING_UNAVAILABLE = result(3, "Billing service unavailable on device.");
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = result(-2, "Client does not support subscriptions.");
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = result(-2, "Client does not support extra params.");
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = result(-2, "Client does not support multi-item purchases.");
    public static final BillingResult PRODUCT_DETAILS_UNSUPPORTED = result(-2, "Client does not support ProductDetails.");
    public static final BillingResult OFFER_ID_UNSUPPORTED = result(-2, "Client does not support offer_id_token.");

    private BillingErrorCodes() {
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }
}
