// Stand-in for Play billing's SkuDetails (com.android.billingclient:billing, an AAR): a product
// as Google Play describes it in JSON. The JSON is kept under the library's own field name, which
// the app's copy of the billing flow reads.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String zza;
    public final JSONObject zzb;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.zza = jsonSkuDetails;
        this.zzb = new JSONObject(jsonSkuDetails);
        if (getSku().isEmpty()) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
        if (getType().isEmpty()) {
            throw new IllegalArgumentException("SkuType cannot be empty.");
        }
    }

    public String getSku() {
        return zzb.optString("productId");
    }

    public String getType() {
        return zzb.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + zza;
    }
}
