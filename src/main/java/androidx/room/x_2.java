package androidx.room;

import app.log.AppResourceHolder;

import billing.BillingListener;
import billing.BillingResult;

import de.quasania.quasania.commercial.SupportUsActivity;

/**
 * Connection result of the support screen's billing client. A ready client loads the products
 * and the owned purchases. A lost connection is tried once more; any other failure is kept in
 * lastResponseCode, which the plan buttons read to explain why nothing can be bought.
 */
public final class x_2 implements BillingListener {

    public final SupportUsActivity activity;
    public final boolean isRetry;

    public x_2(SupportUsActivity activity, boolean isRetry) {
        this.activity = activity;
        this.isRetry = isRetry;
    }

    @Override
    public final void onBillingResult(BillingResult billingResult) {
        try {
            activity.lastResponseCode = billingResult.responseCode;
            if (billingResult.responseCode == 0) {
                activity.queryProducts();
            } else if (billingResult.responseCode == -1 && !isRetry) {
                activity.queryPurchases(true);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onDisconnected() {
        if (!isRetry && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.queryPurchases(true);
        }
    }
}
