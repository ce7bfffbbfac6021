// Stands in for the Play Billing library's task that asks the billing service for a buy intent
// with extra parameters (first commit: billing.BillingPurchaseTask). There is no billing service
// here, so the answer is "billing unavailable" and no buy intent.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BillingPurchaseTask implements Callable<Bundle> {

    public BillingPurchaseTask(BillingClientHolder billing, int apiVersion, String productId, String skuType,
                               BillingRequestState state, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return BillingClientHolder.unavailableBundle();
    }
}
