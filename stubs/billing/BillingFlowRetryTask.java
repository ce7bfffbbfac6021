// Stands in for the Play Billing library's task that asks the billing service for a buy intent
// without extra parameters (first commit: billing.BillingFlowRetryTask). There is no billing
// service here, so the answer is "billing unavailable" and no buy intent.
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BillingFlowRetryTask implements Callable<Bundle> {

    public BillingFlowRetryTask(BillingClientHolder billing, String productId, String skuType, int apiVersion) {
    }

    @Override
    public Bundle call() {
        return BillingClientHolder.unavailableBundle();
    }
}
