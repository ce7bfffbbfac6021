/*
 * Handles the asynchronous billing callbacks for SupportUsActivity and maps a star rating to a
 * plan value, with one handler class whose mode field decides what each callback does. Purchase
 * lists restore a one-time plan (mode 5), fall back to an auto-renewing monthly subscription (mode
 * 6 and any other mode except 2), or re-check an owned item against the signed-in user (mode 2).
 * SKU details either refresh the activity's prices or, in mode 3, check the chosen SKU, build the
 * buy-intent Bundle on the activity's BillingClientHolder and start ProxyBillingActivity with the
 * returned PendingIntent. Handlers chain by creating new instances with another mode, and the
 * branches work on fields of the shared activity such as currentSku, isSubscription, currencyCode
 * and the prices.
 */
package app.support;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.h_2;
import com.google.android.gms.internal.play_billing.zzu;

import app.core.PreloadDefaults;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.PurchaseListener;

import billing.BillingClientHolder;
import billing.BillingErrorCodes;
import billing.BillingFlowRetryTask;
import billing.BillingPurchaseTask;
import billing.BillingRequestState;
import billing.BillingResult;
import billing.FlowParamsBuilder;
import billing.ProductListListener;
import billing.QueryResponseListener;
import billing.SkuDetailsResponseListener;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * One listener object serves four callback interfaces, and the callback parameters carry no
 * request tag, so the mode chosen at construction is what tells responses apart; a caller must
 * build the handler with the mode that matches the query it starts.
 */
public final class SupportUsPurchaseHandler implements PurchaseListener, QueryResponseListener,
        ProductListListener, SkuDetailsResponseListener {
    /**
     * Branch selector: onProductDetailsResponse acts on 2 and 5 and treats any other value as the
     * subscription lookup; onSkuDetailsResponse acts on 3 and treats any other value as a price
     * refresh; onQueryResponse and onRatingSelected ignore it.
     */
    public final int mode;
    /**
     * The handler keeps no state of its own, so every result lands in this activity's fields, such
     * as currentSku, isSubscription, currencyCode, selectedPrice and priceBySku.
     */
    public final SupportUsActivity activity;

    public SupportUsPurchaseHandler(final SupportUsActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The raw List is cast element by element to Purchase inside each loop, so a list holding any
     * other type throws ClassCastException there.
     */
    @Override
    public final void onProductDetailsResponse(final List list) {
        switch (mode) {
            // Mode 2 follows a response code of 7 in onQueryResponse: it looks for the owned
            // purchase whose first SKU equals currentSku, skipping purchases that list no SKUs.
            case 2: {
                final SupportUsActivity instance = this.activity;
                final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
                instance.getClass();
                for (final Purchase purchase : (List<Purchase>) list) {
                    purchase.getSkus();
                    if (purchase.getSkus().size() < 1 || !((String) purchase.getSkus().get(0)).equals(instance.currentSku)) {
                        continue;
                    }
                    // findUserIdByToken links a purchase token to an account; null means no
                    // account has claimed it, which is treated the same as a match with the
                    // current user key.
                    final Integer userIdByToken = SyncManager.getInstance().findUserIdByToken(purchase.getPurchaseToken());
                    // The token belongs to another account, so instead of granting the purchase
                    // the user gets a non-cancelable dialog with only an OK button, and nothing
                    // else happens.
                    if (userIdByToken != null && !userIdByToken.equals(SyncManager.getInstance().getUserKey())) {
                        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(instance);
                        alertDialogBuilder.setTitle(R.string.support_us_cant_buy_with_this_google_account_title);
                        alertDialogBuilder.setMessage(R.string.support_us_cant_buy_with_this_google_account_message);
                        alertDialogBuilder.setPositiveButton(R.string.ok_button, null);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                    } else {
                        instance.handlePurchase(purchase, false);
                    }
                    // Only the first purchase matching currentSku is processed; later duplicates
                    // are ignored, and with no match the method returns silently.
                    break;
                }
                return;
            }
            // Mode 5 restores a one-time plan: the first qualifying purchase whose token is
            // unclaimed or owned by this user becomes currentSku as a non-subscription, its price
            // is loaded and it is handled with false.
            case 5: {
                final SupportUsActivity instance = this.activity;
                final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
                instance.getClass();
                boolean found = false;
                if (list != null) {
                    for (final Purchase purchase : (List<Purchase>) list) {
                        purchase.getSkus();
                        // one-time plans bought within the last 365 days
                        if (purchase.getSkus().size() >= 1 && purchase.getPurchaseTime() + 31536000000L > System.currentTimeMillis() && (((String) purchase.getSkus().get(0)).equals("once_12") || ((String) purchase.getSkus().get(0)).equals("once_24") || ((String) purchase.getSkus().get(0)).equals("once_36") || ((String) purchase.getSkus().get(0)).equals("once_48"))) {
                            // Reaching here, the purchase passed both the SKU test and the window
                            // of 31,536,000,000 ms (365 × 86,400,000); for example, once_24 bought
                            // 366 days ago fails the window and is skipped.
                            final Integer userIdByToken = SyncManager.getInstance().findUserIdByToken(purchase.getPurchaseToken());
                            if (userIdByToken == null || userIdByToken.equals(SyncManager.getInstance().getUserKey())) {
                                instance.currentSku = (String) purchase.getSkus().get(0);
                                instance.isSubscription = false;
                                instance.loadPrice(instance.currentSku);
                                instance.handlePurchase(purchase, false);
                                found = true;
                                break;
                            } else {
                                // A qualifying purchase claimed by another account does not end
                                // the search; the loop moves on to the next purchase.
                                continue;
                            }
                        }
                    }
                }
                // With no one-time plan restored, including when list is null, the search moves to
                // subscriptions: a new handler in mode 6 gets the subs result and so runs the
                // default branch below.
                if (!found) {
                    instance.billing.queryPurchasesAsync("subs",
                            new SupportUsPurchaseHandler(activity, 6));
                }
                return;
            }
            // Default branch, reached through the mode 5 fallback or any mode other than 2 and 5;
            // it picks only among purchases whose first SKU is monthly_1 to monthly_4.
            default: {
                final SupportUsActivity activity = this.activity;
                final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
                activity.getClass();
                if (list != null) {
                    final Iterator iterator = list.iterator();
                    Purchase purchase;
                    // first active auto-renewing monthly subscription
                    while (true) {
                        // Running out of purchases, as with a null list, leaves the activity
                        // untouched; there is no further fallback after the subscription lookup.
                        if (!iterator.hasNext()) {
                            return;
                        }
                        purchase = (Purchase) iterator.next();
                        purchase.getSkus();
                        if (purchase.getSkus().size() >= 1 && purchase.isAutoRenewing() && (((String) purchase.getSkus().get(0)).equals("monthly_1") || ((String) purchase.getSkus().get(0)).equals("monthly_2") || ((String) purchase.getSkus().get(0)).equals("monthly_3") || ((String) purchase.getSkus().get(0)).equals("monthly_4"))) {
                            break;
                        }
                    }
                    // The loop leaves by break only on a match, so purchase is the chosen
                    // subscription here; isSubscription true later steers the error dialogs in
                    // mode 3.
                    activity.currentSku = (String) purchase.getSkus().get(0);
                    activity.isSubscription = true;
                    activity.loadPrice(activity.currentSku);
                    activity.handlePurchase(purchase, false);
                }
            }
        }
    }

    /**
     * Code 0 with a list passes the first purchase to handlePurchase with true, whereas the
     * restore paths pass false; code 1 ends silently; code 7 starts an inapp query handled in mode
     * 2; any other code is ignored.
     */
    @Override
    public final void onQueryResponse(final BillingResult billingResult,
                                      final List list) {
        final SupportUsActivity activity = this.activity;
        final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
        activity.getClass();
        final int responseCode = billingResult.responseCode;
        // Only element 0 is handled, so further purchases in the same result are not passed on.
        if (responseCode == 0 && list != null) {
            activity.handlePurchase((Purchase) list.get(0), true);
        } else if (responseCode == 1) {
            return;
        } else {
            boolean alreadyOwned = false;
            // Code 7 is the only code in this branch that leads anywhere; the alreadyOwned flag
            // just names that case.
            if (responseCode == 7) {
                alreadyOwned = true;
            }
            if (alreadyOwned) {
                // Re-querying one-time purchases lets mode 2 find the owned item for currentSku
                // and check which account holds it before granting it.
                activity.billing.queryPurchasesAsync("inapp",
                        new SupportUsPurchaseHandler(activity, 2));
            }
        }
    }

    /**
     * Maps a rating to a plan value with uneven boundaries: 3.5 and 2.5 are inclusive while 1.5
     * and 0.5 are exclusive, so 4.2 selects 4, 2.5 selects 3, 1.5 selects 1 and 0.5 selects 0.
     */
    public final void onRatingSelected(final float rating) {
        final SupportUsActivity activity = this.activity;
        final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
        if (rating >= 3.5) {
            activity.selectPlan(4.0f);
        } else if (rating >= 2.5) {
            activity.selectPlan(3.0f);
        } else if (rating > 1.5) {
            activity.selectPlan(2.0f);
        } else if (rating > 0.5) {
            activity.selectPlan(1.0f);
        } else {
            activity.selectPlan(0.0f);
        }
    }

    /**
     * Mode 3 turns the details for currentSku into a launched purchase, while any other mode only
     * refreshes prices.
     */
    public final void onSkuDetailsResponse(final BillingResult billingResult,
                                           final ArrayList list) {
        switch (this.mode) {
            // The success path needs code 0 and a non-null list; anything else falls through to
            // the error handling after this block.
            case 3: {
                final SupportUsActivity instance = this.activity;
                final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
                instance.getClass();
                if (billingResult.responseCode == 0 && list != null) {
                    list.size();
                    final Iterator iterator = list.iterator();
                    SkuDetails skuDetails;
                    do {
                        // If no detail has a productId equal to currentSku, the method returns
                        // without launching anything or reporting an error.
                        if (!iterator.hasNext()) {
                            return;
                        }
                        skuDetails = (SkuDetails) iterator.next();
                    } while (!instance.currentSku.equals(skuDetails.zzb.optString("productId")));
                    final JSONObject priceJson = skuDetails.zzb;
                    try {
                        instance.currencyCode = priceJson.optString("price_currency_code");
                        // Micros are cut to cents by integer division before scaling: 4,990,000 /
                        // 10000 = 499, then 499 / 100 = 4.99, and any sub-cent remainder is
                        // dropped.
                        instance.selectedPrice = (float) (priceJson.optLong("price_amount_micros") / 10000L) / 100.0f;
                    } catch (Exception e) {
                        // A failure while reading the price is only logged, so the purchase still
                        // goes ahead with whatever currencyCode and selectedPrice already held.
                        AppResourceHolder.getInstance().logException(e);
                    }
                    // allowMissingOldSku is set on this first builder only; the changePlan branch
                    // below replaces the builder and does not set it again.
                    FlowParamsBuilder flowParamsBuilder = new FlowParamsBuilder();
                    flowParamsBuilder.allowMissingOldSku = true;
                    // A plan change needs the stored us_tok token: TextUtils.isEmpty(null) is
                    // true, so hasExternalTransactionId is false, and an empty or missing token
                    // makes the second check throw IllegalArgumentException.
                    if (instance.getIntent().hasExtra("changePlan") && instance.getIntent().getBooleanExtra("changePlan", false)) {
                        final String oldPurchaseToken = SyncManager.getInstance()
                                .getStringPref("us_tok", "");
                        final boolean hasOldPurchase = !TextUtils.isEmpty(oldPurchaseToken) || !TextUtils.isEmpty(null);
                        final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                        if (hasOldPurchase && hasExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        if (!hasOldPurchase && !hasExternalTransactionId) {
                            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                        }
                        // The update fields are staged in an h_2 object and copied into a fresh
                        // FlowParamsBuilder: the stored token goes to sku, 1 to replaceMode, 0 to
                        // prorationMode and null to oldPurchaseToken.
                        final androidx.activity.result.h_2 updateParams = new androidx.activity.result.h_2(null);
                        updateParams.F = oldPurchaseToken;
                        updateParams.b = 1;
                        updateParams.s = 0;
                        updateParams.G = null;
                        flowParamsBuilder = new FlowParamsBuilder();
                        flowParamsBuilder.sku = (String) updateParams.F;
                        flowParamsBuilder.replaceMode = updateParams.b;
                        flowParamsBuilder.prorationMode = updateParams.s;
                        flowParamsBuilder.oldPurchaseToken = (String) updateParams.G;
                    }
                    // The request carries exactly one SKU, the matched details, so the multi-SKU
                    // checks below are skipped and skuList later has size one.
                    final ArrayList<SkuDetails> requestedSkus = new ArrayList<SkuDetails>();
                    requestedSkus.add(skuDetails);
                    final AppUtils syncHelper = AppUtils.getInstance();
                    final String userKey = String.valueOf(SyncManager.getInstance().getUserKey());
                    syncHelper.getClass();
                    // The account identifier sent with the purchase is the user key's string form
                    // passed through AppUtils.sha256Hex, not the raw key.
                    final String accountId = AppUtils.sha256Hex(userKey);
                    final BillingClientHolder billing = instance.billing;
                    final boolean hasSkus = !requestedSkus.isEmpty();
                    if (!hasSkus) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    }
                    if (!hasSkus) {
                        throw null;
                    }
                    if (requestedSkus.contains(null)) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                    // With several SKUs, each must share the first SKU's type and packageName
                    // unless either side is play_pass_subs, which is exempt from both comparisons.
                    if (requestedSkus.size() > 1) {
                        final SkuDetails firstSku = requestedSkus.get(0);
                        final String firstType = firstSku.getType();
                        for (int size = requestedSkus.size(), i = 0; i < size; ++i) {
                            final SkuDetails otherSku = requestedSkus.get(i);
                            if (!firstType.equals("play_pass_subs") && !otherSku.getType().equals("play_pass_subs"))
                                if (!firstType.equals(otherSku.getType()))
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                        final String packageName = firstSku.zzb.optString("packageName");
                        for (int size = requestedSkus.size(), i = 0; i < size; ++i) {
                            final SkuDetails otherSku = requestedSkus.get(i);
                            if (!firstType.equals("play_pass_subs") && !otherSku.getType().equals("play_pass_subs"))
                                if (!packageName.equals(otherSku.zzb.optString("packageName")))
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                    // ready becomes true only when the first SKU reports a non-empty packageName;
                    // together with the account hash in productId, it decides below whether the
                    // client must support extra params.
                    final BillingRequestState billingRequestState = new BillingRequestState();
                    if (!hasSkus || requestedSkus.get(0).zzb.optString("packageName").isEmpty()) {
                        billingRequestState.ready = false;
                    } else {
                        billingRequestState.ready = true;
                    }
                    billingRequestState.productId = accountId;
                    billingRequestState.productType = null;
                    billingRequestState.purchaseParams = flowParamsBuilder.build();
                    billingRequestState.productList = new ArrayList<SkuDetails>(requestedSkus);
                    billingRequestState.hasPendingPurchase = false;
                    // details comes from zzu.i(); when it is non-empty, the product-details
                    // support check applies and the API version below can become 17.
                    billingRequestState.details = zzu.i();
                    // Each failure below follows one pattern: log an event through eventLogger,
                    // pass the matching BillingErrorCodes result to reportResult and return
                    // without launching.
                    if (!billing.isReady()) {
                        final BillingResult serviceDisconnected = BillingErrorCodes.SERVICE_DISCONNECTED;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(2, 2, serviceDisconnected));
                        billing.reportResult(serviceDisconnected);
                        return;
                    }
                    // builds the buy intent request for the selected SKU and launches it
                    final ArrayList<SkuDetails> skuList = new ArrayList<SkuDetails>();
                    skuList.addAll(billingRequestState.productList);
                    final zzu details = billingRequestState.details;
                    final Iterator<SkuDetails> skuIterator = skuList.iterator();
                    SkuDetails purchaseSku;
                    // Only the first SKU supplies productId, type and package for the request; any
                    // others travel as additionalSkus.
                    if (skuIterator.hasNext()) {
                        purchaseSku = skuIterator.next();
                    } else {
                        purchaseSku = null;
                    }
                    final Iterator detailsIterator = details.iterator();
                    androidx.activity.e_2.w(detailsIterator.hasNext() ? detailsIterator.next() : null);
                    // getClass() throws NullPointerException here if skuList was empty and
                    // purchaseSku stayed null.
                    purchaseSku.getClass();
                    final JSONObject skuJson = purchaseSku.zzb;
                    final String productId = skuJson.optString("productId");
                    final String skuType = purchaseSku.getType();
                    // A subs SKU needs supportsSubscriptions on the client; inapp SKUs skip this
                    // check.
                    if (skuType.equals("subs") && !billing.supportsSubscriptions) {
                        h_2.f("BillingClient", "Current client doesn't support subscriptions.");
                        final BillingResult subscriptionsUnsupported = BillingErrorCodes.SUBSCRIPTIONS_UNSUPPORTED;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(9, 2, subscriptionsUnsupported));
                        billing.reportResult(subscriptionsUnsupported);
                        return;
                    }
                    // Any extra field (account hash, profile type, transaction id G, non-zero b or
                    // s, ready, pending flag) needs supportsExtraParams; for example, a non-null
                    // account hash alone makes a client without it report
                    // EXTRA_PARAMS_UNSUPPORTED.
                    if ((billingRequestState.productId != null || billingRequestState.productType != null || billingRequestState.purchaseParams.G != null || billingRequestState.purchaseParams.b != 0 || billingRequestState.purchaseParams.s != 0 || billingRequestState.ready || billingRequestState.hasPendingPurchase) && !billing.supportsExtraParams) {
                        h_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                        final BillingResult extraParamsUnsupported = BillingErrorCodes.EXTRA_PARAMS_UNSUPPORTED;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(18, 2, extraParamsUnsupported));
                        billing.reportResult(extraParamsUnsupported);
                        return;
                    }
                    // Several SKUs need supportsMultiItem; with the single SKU built above, this
                    // check does not fire.
                    if (skuList.size() > 1 && !billing.supportsMultiItem) {
                        h_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                        final BillingResult multiItemUnsupported = BillingErrorCodes.MULTI_ITEM_UNSUPPORTED;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(19, 2, multiItemUnsupported));
                        billing.reportResult(multiItemUnsupported);
                        return;
                    }
                    if (!details.isEmpty()) {
                        if (!billing.supportsProductDetails) {
                            h_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            final BillingResult productDetailsUnsupported = BillingErrorCodes.PRODUCT_DETAILS_UNSUPPORTED;
                            billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(20, 2, productDetailsUnsupported));
                            billing.reportResult(productDetailsUnsupported);
                            return;
                        }
                    }
                    Future submit;
                    // With extra params support, the full Bundle is built and sent through
                    // BillingPurchaseTask; without it, BillingFlowRetryTask gets only productId
                    // and skuType.
                    if (billing.supportsExtraParams) {
                        final boolean supportsPendingPurchases = billing.supportsPendingPurchases;
                        final boolean supportsAlternativeBilling = billing.supportsAlternativeBilling;
                        final Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", billing.libraryVersion);
                        // A non-zero s wins; otherwise a non-zero b is sent, and with both zero no
                        // prorationMode key is written. For example, s = 0 and b = 1 puts 1.
                        final int prorationMode = billingRequestState.purchaseParams.s;
                        if (prorationMode == 0) {
                            final int replaceMode = billingRequestState.purchaseParams.b;
                            if (replaceMode != 0) {
                                bundle.putInt("prorationMode", replaceMode);
                            }
                        } else {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                        if (!TextUtils.isEmpty(billingRequestState.productId)) {
                            bundle.putString("accountId", billingRequestState.productId);
                        }
                        if (!TextUtils.isEmpty(billingRequestState.productType)) {
                            bundle.putString("obfuscatedProfileId", billingRequestState.productType);
                        }
                        if (billingRequestState.hasPendingPurchase) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList("skusToReplace", new ArrayList<String>(Arrays.asList(new String[]{null})));
                        }
                        // The old purchase token and the original transaction id are written only
                        // when non-empty, so a request that is not a plan change carries neither
                        // key.
                        if (!TextUtils.isEmpty((String) billingRequestState.purchaseParams.F)) {
                            bundle.putString("oldSkuPurchaseToken", (String) billingRequestState.purchaseParams.F);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty((String) billingRequestState.purchaseParams.G)) {
                            bundle.putString("originalExternalTransactionId", (String) billingRequestState.purchaseParams.G);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null);
                        }
                        // These booleans are copied from the client's capability flags and written
                        // only when true.
                        if (supportsPendingPurchases) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (supportsAlternativeBilling) {
                            bundle.putBoolean("enableAlternativeBilling", true);
                        }
                        // The offer lists get one entry per SKU, empty strings included, so index
                        // i in each list belongs to SKU i. Each list is put only if some entry is
                        // non-empty, while skuDetailsTokens collects just the non-empty tokens.
                        if (!skuList.isEmpty()) {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<String>();
                            final ArrayList<String> offerIdTokens = new ArrayList<String>();
                            final ArrayList<String> offerIds = new ArrayList<String>();
                            final ArrayList<Integer> offerTypes = new ArrayList<Integer>();
                            final ArrayList<String> serializedDocids = new ArrayList<String>();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            int hasOfferType = 0;
                            boolean hasSerializedDocid = false;
                            for (final SkuDetails sku : skuList) {
                                if (!sku.zzb.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(sku.zzb.optString("skuDetailsToken"));
                                }
                                final JSONObject offerJson = sku.zzb;
                                String offerIdToken;
                                // The token is read from offerIdToken first and falls back to
                                // offer_id_token when that is empty.
                                if ((offerIdToken = offerJson.optString("offerIdToken")).isEmpty()) {
                                    offerIdToken = offerJson.optString("offer_id_token");
                                }
                                final String offerId = offerJson.optString("offer_id");
                                final int offerType = offerJson.optInt("offer_type");
                                final String serializedDocid = offerJson.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(offerType);
                                // hasOfferType works as an int flag: OR-ing 1 for any non-zero
                                // offer_type keeps it non-zero once any SKU has an offer type.
                                hasOfferType |= offerType != 0 ? 1 : 0;
                                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                serializedDocids.add(serializedDocid);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (hasOfferIdToken) {
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType != 0) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocid) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            // Index 0 is the main SKU sent by productId, so only entries from 1 on
                            // are listed; for example, three SKUs give two additionalSkus with
                            // their types in the same order.
                            if (skuList.size() > 1) {
                                final ArrayList<String> additionalSkus = new ArrayList<String>(skuList.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<String>(skuList.size() - 1);
                                for (int k = 1; k < skuList.size(); ++k) {
                                    additionalSkus.add(skuList.get(k).zzb.optString("productId"));
                                    additionalSkuTypes.add(skuList.get(k).getType());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        } else {
                            final ArrayList<String> additionalSkus = new ArrayList<String>(details.size() - 1);
                            final ArrayList<String> additionalSkuTypes = new ArrayList<String>(details.size() - 1);
                            final ArrayList<String> skuDetailsTokens = new ArrayList<String>();
                            final ArrayList<String> offerIdTokens = new ArrayList<String>();
                            final ArrayList<String> serializedDocids = new ArrayList<String>();
                            if (details.size() > 0) {
                                androidx.activity.e_2.w(details.get(0));
                                throw null;
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!serializedDocids.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        // A SKU_OFFER_ID_TOKEN_LIST requires supportsOfferIds; without it the
                        // request stops with OFFER_ID_UNSUPPORTED.
                        if (!bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") || billing.supportsOfferIds) {
                            boolean hasSkuPackageName;
                            // hasSkuPackageName records whether skuPackageName was sent, which
                            // later allows API version 15.
                            if (!TextUtils.isEmpty(skuJson.optString("packageName"))) {
                                bundle.putString("skuPackageName", skuJson.optString("packageName"));
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // A PROXY_PACKAGE extra on the activity's intent is forwarded along
                            // with that package's versionName, or the text "package not found"
                            // when the PackageManager lookup fails; a null intent is only logged.
                            final Intent intent = instance.getIntent();
                            if (intent == null) {
                                h_2.f("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                final String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", stringExtra);
                                try {
                                    bundle.putString("proxyPackageVersion", billing.context.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                } catch (PackageManager.NameNotFoundException ex) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The first case that applies sets the version: 17 for product details
                            // with non-empty details, 15 when skuPackageName was sent and is
                            // supported, 9 with pending-purchase support, else 6. For example, no
                            // details and no package name but pending support give 9.
                            final int apiVersion = billing.supportsProductDetails && !details.isEmpty() ? 17
                                    : billing.supportsSkuPackageName && hasSkuPackageName ? 15
                                    : billing.supportsPendingPurchases ? 9 : 6;
                            // The task runs on billing.handler with a 5000 ms limit, and the get
                            // below waits up to another 5000 ms for the Bundle.
                            submit = billing.runWithTimeout(new BillingPurchaseTask(billing, apiVersion, productId, skuType, billingRequestState, bundle), 5000L, null, billing.handler);
                        } else {
                            final BillingResult offerIdUnsupported = BillingErrorCodes.OFFER_ID_UNSUPPORTED;
                            billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(21, 2, offerIdUnsupported));
                            billing.reportResult(offerIdUnsupported);
                            return;
                        }
                    } else {
                        submit = billing.runWithTimeout(new BillingFlowRetryTask(billing, productId, skuType, 1), 5000L, null, billing.handler);
                    }
                    try {
                        final Bundle buyBundle = (Bundle) submit.get(5000L, TimeUnit.MILLISECONDS);
                        final int buyResponseCode = h_2.a(buyBundle, "BillingClient");
                        final String debugMessage = h_2.c(buyBundle, "BillingClient");
                        // A non-zero response code is copied with its debug message into a fresh
                        // result from BillingResult.ok(), then logged and reported instead of
                        // launching.
                        if (buyResponseCode != 0) {
                            h_2.f("BillingClient", "Unable to buy item, Error response code: " + buyResponseCode);
                            final BillingResult resultBuilder = BillingResult.ok();
                            resultBuilder.responseCode = buyResponseCode;
                            resultBuilder.debugMessage = debugMessage;
                            final BillingResult buyResult = resultBuilder.copy();
                            billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(3, 2, buyResult));
                            billing.reportResult(buyResult);
                            return;
                        }
                        // On success the Bundle's BUY_INTENT PendingIntent is passed as an extra
                        // to ProxyBillingActivity, which is started from the activity.
                        final Intent buyIntent = new Intent(instance, ProxyBillingActivity.class);
                        buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                        instance.startActivity(buyIntent);
                    } catch (TimeoutException | CancellationException ex) {
                        // A timed-out or cancelled future reports SERVICE_TIMEOUT; any other
                        // exception in the try, including a failed Bundle cast, reports
                        // SERVICE_DISCONNECTED.
                        h_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", ex);
                        final BillingResult serviceTimeout = BillingErrorCodes.SERVICE_TIMEOUT;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(4, 2, serviceTimeout));
                        billing.reportResult(serviceTimeout);
                        return;
                    } catch (Exception ex) {
                        h_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                        final BillingResult serviceDisconnected = BillingErrorCodes.SERVICE_DISCONNECTED;
                        billing.eventLogger.logEvent(com.bumptech.glide.d_2.W(5, 2, serviceDisconnected));
                        billing.reportResult(serviceDisconnected);
                        return;
                    }
                    final BillingResult ok = BillingErrorCodes.OK;
                    return;
                }
                // Error path for mode 3: while a purchase is in progress, or on code -1, purchases
                // are re-queried through queryPurchases(true) instead of showing an error.
                if (!instance.purchasing.get()) {
                    final int responseCode = billingResult.responseCode;
                    if (responseCode != -1) {
                        final boolean isSubscription = instance.isSubscription;
                        // For a subscription, codes -2 and 3 show the not-supported dialog with
                        // true; for a one-time plan only code 3 shows it, with false, and -2 falls
                        // through to the toast.
                        if (isSubscription && responseCode == -2) {
                            instance.showNotSupportedDialog(true);
                            return;
                        }
                        if (isSubscription && responseCode == 3) {
                            instance.showNotSupportedDialog(true);
                            return;
                        }
                        if (responseCode == 3) {
                            instance.showNotSupportedDialog(false);
                            return;
                        }
                        // Everything else, including code 0 with a null list, is logged under
                        // PreloadDefaults.TAG and shown as a long toast asking the user to retry.
                        final String message = "! " + billingResult;
                        Log.i(PreloadDefaults.TAG, message);
                        Toast.makeText(instance, R.string.fail_no_internet_try_again, 1).show();
                        return;
                    }
                }
                instance.queryPurchases(true);
                return;
            }
            // Price refresh: each detail's micros are divided by 1E06, so 2,990,000 is stored as
            // 2.99 in priceBySku under its productId; unlike mode 3, there is no truncation to
            // cents.
            default: {
                final SupportUsActivity instance = this.activity;
                final int defaultPlanIndex = SupportUsActivity.DEFAULT_PLAN_INDEX;
                instance.getClass();
                if (billingResult.responseCode == 0 && list != null) {
                    for (final SkuDetails skuDetails : (ArrayList<SkuDetails>) list) {
                        final String productId = skuDetails.zzb.optString("productId");
                        final JSONObject priceJson = skuDetails.zzb;
                        instance.priceBySku.put(productId,
                                Float.valueOf(priceJson.optLong("price_amount_micros")) / 1E06F);
                        // currencyCode is overwritten for every detail, so the last one in the
                        // list wins; the money text changes only for the detail whose productId
                        // equals currentSku.
                        instance.currencyCode = priceJson.optString("price_currency_code");
                        if (priceJson.optString("productId").equals(instance.currentSku)) {
                            instance.updateMoneyText(Float.valueOf(priceJson.optLong("price_amount_micros")) / 1E06F);
                        }
                    }
                }
                return;
            }
        }
    }
}
