package billing;

import java.util.HashSet;
import java.util.List;

import com.android.billingclient.api.Purchase;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

/**
 * Started by the menu for a subscribed user: once the billing client is connected it looks up the
 * owned subscriptions and one-time plans, and every purchase whose token was stored for this user
 * (or whose product is the stored SKU) is queued again for the backend, which checks it and keeps
 * or ends the supporter state. Without a connection nothing changes.
 */
public final class PurchaseCheckListener implements BillingListener {

    public final AppUtils appUtils;
    public final Boolean notify;
    public final HashSet<String> purchaseTokens;
    public final String sku;
    public final BillingClientHolder billingClient;

    public PurchaseCheckListener(AppUtils appUtils, Boolean notify, HashSet<String> purchaseTokens, String sku,
                                 BillingClientHolder billingClient) {
        this.appUtils = appUtils;
        this.notify = notify;
        this.purchaseTokens = purchaseTokens;
        this.sku = sku;
        this.billingClient = billingClient;
    }

    @Override
    public final void onBillingResult(BillingResult billingResult) {
        if (billingResult.responseCode != 0) {
            return;
        }
        billingClient.queryPurchasesAsync("subs", list -> {
            requeue(list, 1);
            billingClient.queryPurchasesAsync("inapp", inapp -> requeue(inapp, 0));
        });
    }

    @Override
    public final void onDisconnected() {
    }

    private void requeue(List list, int type) {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            try {
                Purchase purchase = (Purchase) item;
                String token = purchase.getPurchaseToken();
                List products = purchase.getProducts();
                boolean stored = purchaseTokens.contains(token) || (!products.isEmpty() && products.get(0).equals(sku));
                if (!stored) {
                    continue;
                }
                SyncManager syncManager = SyncManager.getInstance();
                syncManager.queuePurchase(syncManager.getUserKey(), type, purchase.getOrderId(),
                        products.isEmpty() ? sku : (String) products.get(0), token, purchase.getOriginalJson(),
                        syncManager.getStringPref("us_prc", ""), syncManager.getStringPref("us_cur", ""),
                        purchase.getPurchaseTime());
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }
}
