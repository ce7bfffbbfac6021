// Stand-in for Play billing's Purchase (com.android.billingclient:billing, an AAR): a purchase as
// Google Play describes it in JSON. The stand-in's billing makes none; only a test's own call
// builds one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final String zza;
    final JSONObject zzc;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.zza = jsonPurchaseInfo;
        this.zzc = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return zza;
    }

    public String getOrderId() {
        String orderId = zzc.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    /** The product ids: "productIds" when the JSON has them, else its single "productId". */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = zzc.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (zzc.has("productId")) {
            skus.add(zzc.optString("productId"));
        }
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public long getPurchaseTime() {
        return zzc.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return zzc.optString("token", zzc.optString("purchaseToken"));
    }

    public boolean isAutoRenewing() {
        return zzc.optBoolean("autoRenewing");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + zza;
    }
}
