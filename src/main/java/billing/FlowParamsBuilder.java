/*
 * Builds the flow parameters from one of two mutually exclusive inputs: an old SKU, or an old
 * purchase token. The four builder fields are copied straight into the result.
 */
package billing;

import android.text.TextUtils;

public final class FlowParamsBuilder {
    public String sku;
    public int replaceMode = 0;
    public int prorationMode = 0;
    public boolean allowMissingOldSku ;
    public String oldPurchaseToken;

    public androidx.activity.result.h_2 build() {
        boolean hasSku = !TextUtils.isEmpty(sku) || !TextUtils.isEmpty(null);
        boolean useOfr = !TextUtils.isEmpty(oldPurchaseToken);
        // Setting both sku and oldPurchaseToken to non-empty values is rejected before any other
        // check.
        if (hasSku && useOfr) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) "
                + "or original external transaction id, not both.");
        }
        // With neither value set, building still succeeds only if allowMissingOldSku is true;
        // otherwise it throws.
        if (allowMissingOldSku
                || hasSku
                || useOfr) {
            androidx.activity.result.h_2 flowParams = new androidx.activity.result.h_2(null);
            flowParams.F = sku;
            flowParams.b = replaceMode;
            flowParams.s = prorationMode;
            flowParams.G = oldPurchaseToken;
            return flowParams;
        }
        throw new IllegalArgumentException("Old SKU purchase information(token/id) "
                + "or original external transaction id must be provided.");
    }
}
