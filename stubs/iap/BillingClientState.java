// Stands in for the Facebook SDK's in-app purchase bookkeeping, which the first commit names
// iap.BillingClientState: the purchase and product details seen, by product id.
package iap;

import java.util.concurrent.ConcurrentHashMap;

public final class BillingClientState {

    public static final ConcurrentHashMap purchaseDetailsMap = new ConcurrentHashMap();
    public static final ConcurrentHashMap skuDetailsMap = new ConcurrentHashMap();

    private BillingClientState() {
    }
}
