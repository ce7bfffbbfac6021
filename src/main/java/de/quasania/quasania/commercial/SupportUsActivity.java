/*
 * Shows a support screen where the user picks a level from 0 to 4 on a slider and pays for it
 * either as a monthly subscription or as a one-time payment. onCreate fills priceBySku from
 * SyncManager's feature cache and wires the views. selectPlan turns the level and the
 * isSubscription mode into a SKU, redraws the feature images, the price text and the saturation of
 * one picture, and enables or disables the go button. onStart opens the billing connection and may
 * show a status dialog. queryProducts asks for SKU details and existing purchases, and
 * handlePurchase queues a bought purchase with SyncManager and records it in user prefs. Listener
 * and handler objects are built with this activity and a numeric code, and they share its public
 * fields.
 */
package de.quasania.quasania.commercial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.x_2;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.c_2;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.support.CurrencySymbols;
import app.support.PlanSnapshot;
import app.support.SupportOptionClickListener;
import app.support.SupportUsClickListener;
import app.support.SupportUsPurchaseHandler;
import app.sync.AppUtils;
import app.sync.SyncManager;

import billing.BillingClientHolder;
import billing.QueryParamsBuilder;

import de.quasania.quasania.R;
import de.quasania.quasania.views.Progressbar;

import base.ActivityHost;
import app.dialog.AlertDialogBuilder;
import ui.DiaryItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every mutable field is public, so the listener and handler objects given this activity can read
 * and change them. selectPlan and handlePurchase rely on isSubscription, currentSku and priceBySku
 * agreeing with each other.
 */
public class SupportUsActivity extends ActivityHost implements PreloadDefaults {
    public static final int DEFAULT_PLAN_INDEX = 0;
    /**
     * Feature images. selectPlan swaps each one between active and inactive drawables for the
     * chosen level, and onCreate gives each its own click listener code.
     */
    public ImageView goodFeelingImage;
    public ImageView noAdsImage;
    public ImageView extraPhotosImage;
    public ImageView cloudImage;
    public ImageView archiveImage;
    public ImageView careInstructionsImage;
    public ImageView directoriesImage;
    public ImageView fabricsMarketImage;
    public TextView fabricsMarketWordText;
    public ImageView moreImage1;
    public ImageView moreImage2;
    public ImageView moreImage3;
    /**
     * When true, selectPlan picks monthly_ SKUs; when false, it picks once_ SKUs. onCreate sets it
     * to true, the context menu toggles it, and handlePurchase sets it again from the purchased
     * SKU.
     */
    public boolean isSubscription = false;
    /**
     * SKU of the selected level, or empty at level 0. This is also the SKU that handlePurchase
     * passes to queuePurchase.
     */
    public String currentSku;
    public float currentPrice;
    /**
     * Maps a SKU name to its Float price and is built in onCreate from featureCache. A level can
     * show its price only if its SKU is a key here.
     */
    public ConcurrentHashMap priceBySku;
    /**
     * Refetched by loadPrice when it is empty, and stored with each queued purchase and in the
     * us_cur pref.
     */
    public String currencyCode = c_2.i();
    /**
     * Slider positions are kept separately for monthly and once mode, so switching mode through
     * the context menu restores the level last picked in that mode. Both start at 2.
     */
    public float monthlyValue = 2.0f;
    public float onceValue = 2.0f;
    /**
     * Assigned only in onCreate's branch for users who are not subscribed or who are changing
     * plan. onContextItemSelected uses it only from the once/monthly items, and that menu is
     * reachable only after the same branch registers setupText for it.
     */
    public Progressbar slider;
    public boolean isInitialized = false;
    public Integer planIndex = null;
    public ImageView sharePhotosImage;
    public TextView setupText;
    public Button goButton;
    public TextView titleText;
    public TextView monthlyMoneyValue;
    public TextView chosenValueText0;
    public TextView chosenValueText1;
    public TextView chosenValueText2;
    public TextView chosenValueText3;
    public TextView chosenValueText4;

    public BillingClientHolder billing;
    public Integer lastResponseCode = null;
    /**
     * Set by loadPrice. handlePurchase writes it as text into the queued purchase and into the
     * us_prc pref.
     */
    public Float selectedPrice;

    public final AtomicBoolean purchasing = new AtomicBoolean(false);
    public boolean dialogShown = false;
    /**
     * True only when change-plan mode is active and the selected monthly level equals the stored
     * us_sku. selectPlan recomputes it on every call.
     */
    public boolean changePlanPending = false;

    /**
     * Maps the level to a saturation of level × 25 / 100. Level 0 gives 0 (grayscale), 2 gives 0.5
     * and 4 gives 1.0 (full colour). thatsUsImage must already be assigned, which onCreate does
     * before its first selectPlan call.
     */
    public final void applySaturation(float currentValue) {
        ColorMatrix colorMatrix = new ColorMatrix();
        float step = 25;
        float saturation = (currentValue * step) / 100;
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        thatsUsImage.setColorFilter(filter);
    }

    /**
     * Sets selectedPrice for the given SKU so handlePurchase can store it with the purchase.
     */
    public final void loadPrice(String currentSku) {
        try {
            // An empty currency code is fetched again, so the code stored later with the price is
            // not left empty.
            if(TextUtils.isEmpty(currencyCode)) {
                currencyCode = c_2.i();
            }
            // Prefers the price cached in priceBySku and otherwise falls back to the featureCache
            // snapshot. If neither holds the SKU, the dereference throws, the exception is logged
            // and selectedPrice keeps its previous value.
            if(priceBySku.containsKey(currentSku)) {
                selectedPrice = (Float) priceBySku.get(currentSku);
            } else {
                PlanSnapshot planSnapshot = SyncManager.getInstance().featureCache.get(currentSku);
                selectedPrice = planSnapshot.priceFactor;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Writes the price with its currency symbol into monthlyMoneyValue. Whole amounts drop their
     * decimals, and any other amount is localized.
     */
    public final void updateMoneyText(float value) {
        try {
            String valueString;

            int intValue = (int) value;

            String valueToTestAgainst = String.valueOf(value);
            // Float.toString writes whole numbers with a trailing .0, so 2.0f becomes "2.0" and is
            // shown as "2". A value such as 2.99f keeps its decimals and goes through
            // localizeDecimal.
            if(valueToTestAgainst.endsWith(".00") || valueToTestAgainst.endsWith(".0")) {
                valueString = String.valueOf(intValue);
            } else {
                valueString = AppUtils.getInstance().localizeDecimal(valueToTestAgainst);
            }
            // The symbol looked up for currencyCode follows the number after one space.
            monthlyMoneyValue.setText(valueString + " " + CurrencySymbols.getCurrencySymbol(currencyCode));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Applies a slider level: stores it for the current mode, derives currentSku, shows the
     * matching chosenValueText, loads the feature drawables for that tier, sets changePlanPending
     * and the go button, and then updates the price text and the image saturation. Any exception
     * is logged, and later steps in the call are skipped.
     */
    public final void selectPlan(float currentValue) {
        try {
            // Only the current mode's remembered level changes, so switching modes later restores
            // the other mode's own position.
            if (isSubscription) {
                monthlyValue = currentValue;
            } else {
                onceValue = currentValue;
            }

            // Cleared on every call and set again only inside the branch for the chosen level, so
            // a match from an earlier level never carries over.
            changePlanPending = false;

            // Levels are compared as exact floats; the slider snaps to integers between 0 and 4.
            // Levels 2 to 4 differ only in SKU, visible label and extra photos drawable. Level 1
            // also shows cloud, care instructions, sharing, directories and the fabrics market as
            // inactive.
            if (currentValue == 4) {
                // Level 4 maps to monthly_4 or once_48. Across levels 1 to 4 the once SKUs are
                // once_12, once_24, once_36 and once_48.
                currentSku = isSubscription ? "monthly_4" : "once_48";
                // Only the chosenValueText matching the level stays visible; the other four become
                // invisible, so they keep their layout space.
                chosenValueText0.setVisibility(View.INVISIBLE);
                chosenValueText1.setVisibility(View.INVISIBLE);
                chosenValueText2.setVisibility(View.INVISIBLE);
                chosenValueText3.setVisibility(View.INVISIBLE);
                chosenValueText4.setVisibility(View.VISIBLE);

                Glide.with(this).load(R.drawable.support_us_feature_good_feeling_active).into(goodFeelingImage);
                Glide.with(this).load(R.drawable.support_us_feature_no_ads_active).into(noAdsImage);
                Glide.with(this).load(R.drawable.support_us_feature_extra_photos_plus_plus_plus_plus).into(extraPhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_cloud_active).into(cloudImage);
                Glide.with(this).load(R.drawable.support_us_feature_archive_function).into(archiveImage);
                Glide.with(this).load(R.drawable.support_us_feature_care_instructions).into(careInstructionsImage);
                Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos).into(sharePhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_directories_active).into(directoriesImage);

                // The fabrics market row depends on the stored us_country, which defaults to "--".
                // An unsupported country gets the generic drawable and the "more specials" text at
                // every level.
                String _country = SyncManager.getInstance().getStringPref("us_country", "--");
                if (AppUtils.getInstance().isSupportedCountry(_country)) {
                    Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_active).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                } else {
                    Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
                }

                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

                // Detects that a user in change-plan mode picked the monthly plan they already
                // hold. The check compares against the monthly SKU even when isSubscription is
                // false.
                if(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false) && SyncManager.getInstance().isSubscribed() && "monthly_4".equals(SyncManager.getInstance().getStringPref("us_sku", ""))) {
                    changePlanPending = true;
                }

                // Every non-zero level enables the go button; level 0 disables it.
                goButton.setEnabled(true);

            } else if (currentValue == 3) {
                currentSku = isSubscription ? "monthly_3" : "once_36";
                chosenValueText0.setVisibility(View.INVISIBLE);
                chosenValueText1.setVisibility(View.INVISIBLE);
                chosenValueText2.setVisibility(View.INVISIBLE);
                chosenValueText3.setVisibility(View.VISIBLE);
                chosenValueText4.setVisibility(View.INVISIBLE);

                Glide.with(this).load(R.drawable.support_us_feature_good_feeling_active).into(goodFeelingImage);
                Glide.with(this).load(R.drawable.support_us_feature_no_ads_active).into(noAdsImage);
                Glide.with(this).load(R.drawable.support_us_feature_extra_photos_plus_plus_plus).into(extraPhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_cloud_active).into(cloudImage);
                Glide.with(this).load(R.drawable.support_us_feature_archive_function).into(archiveImage);
                Glide.with(this).load(R.drawable.support_us_feature_care_instructions).into(careInstructionsImage);
                Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos).into(sharePhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_directories_active).into(directoriesImage);

                String _country = SyncManager.getInstance().getStringPref("us_country", "--");
                if (AppUtils.getInstance().isSupportedCountry(_country)) {
                    Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_active).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                } else {
                    Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
                }

                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

                if(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false) && SyncManager.getInstance().isSubscribed() && "monthly_3".equals(SyncManager.getInstance().getStringPref("us_sku", ""))) {
                    changePlanPending = true;
                }

                goButton.setEnabled(true);
            } else if (currentValue == 2) {
                currentSku = isSubscription ? "monthly_2" : "once_24";
                chosenValueText0.setVisibility(View.INVISIBLE);
                chosenValueText1.setVisibility(View.INVISIBLE);
                chosenValueText2.setVisibility(View.VISIBLE);
                chosenValueText3.setVisibility(View.INVISIBLE);
                chosenValueText4.setVisibility(View.INVISIBLE);

                Glide.with(this).load(R.drawable.support_us_feature_good_feeling_active).into(goodFeelingImage);
                Glide.with(this).load(R.drawable.support_us_feature_no_ads_active).into(noAdsImage);
                Glide.with(this).load(R.drawable.support_us_feature_extra_photos_plus_plus).into(extraPhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_cloud_active).into(cloudImage);
                Glide.with(this).load(R.drawable.support_us_feature_archive_function).into(archiveImage);
                Glide.with(this).load(R.drawable.support_us_feature_care_instructions).into(careInstructionsImage);
                Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos).into(sharePhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_directories_active).into(directoriesImage);

                String _country = SyncManager.getInstance().getStringPref("us_country", "--");
                if (AppUtils.getInstance().isSupportedCountry(_country)) {
                    Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_active).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                } else {
                    Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
                }

                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

                if(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false) && SyncManager.getInstance().isSubscribed() && "monthly_2".equals(SyncManager.getInstance().getStringPref("us_sku", ""))) {
                    changePlanPending = true;
                }

                goButton.setEnabled(true);
            } else if (currentValue == 1) {
                currentSku = isSubscription ? "monthly_1" : "once_12";
                chosenValueText0.setVisibility(View.INVISIBLE);
                chosenValueText1.setVisibility(View.VISIBLE);
                chosenValueText2.setVisibility(View.INVISIBLE);
                chosenValueText3.setVisibility(View.INVISIBLE);
                chosenValueText4.setVisibility(View.INVISIBLE);

                Glide.with(this).load(R.drawable.support_us_feature_good_feeling_active).into(goodFeelingImage);
                Glide.with(this).load(R.drawable.support_us_feature_no_ads_active).into(noAdsImage);
                Glide.with(this).load(R.drawable.support_us_feature_extra_photos_plus).into(extraPhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_cloud_inactive).into(cloudImage);
                Glide.with(this).load(R.drawable.support_us_feature_archive_function).into(archiveImage);
                Glide.with(this).load(R.drawable.support_us_feature_care_instructions_inactive).into(careInstructionsImage);
                Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos_inactive).into(sharePhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_directories_inactive).into(directoriesImage);

                String _country = SyncManager.getInstance().getStringPref("us_country", "--");
                if (AppUtils.getInstance().isSupportedCountry(_country)) {
                    Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_inactive).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                } else {
                    Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
                }

                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

                if(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false) && SyncManager.getInstance().isSubscribed() && "monthly_1".equals(SyncManager.getInstance().getStringPref("us_sku", ""))) {
                    changePlanPending = true;
                }

                goButton.setEnabled(true);
            } else {
                // Reached for level 0, or for any value not matched above. No SKU is selected and
                // every feature is shown inactive.
                currentSku = "";
                chosenValueText0.setVisibility(View.VISIBLE);
                chosenValueText1.setVisibility(View.INVISIBLE);
                chosenValueText2.setVisibility(View.INVISIBLE);
                chosenValueText3.setVisibility(View.INVISIBLE);
                chosenValueText4.setVisibility(View.INVISIBLE);

                Glide.with(this).load(R.drawable.support_us_feature_good_feeling_inactive).into(goodFeelingImage);
                Glide.with(this).load(R.drawable.support_us_feature_no_ads_inactive).into(noAdsImage);
                Glide.with(this).load(R.drawable.support_us_feature_extra_photos_none_inactive).into(extraPhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_cloud_inactive).into(cloudImage);
                Glide.with(this).load(R.drawable.support_us_feature_archive_function_inactive).into(archiveImage);
                Glide.with(this).load(R.drawable.support_us_feature_care_instructions_inactive).into(careInstructionsImage);
                Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos_inactive).into(sharePhotosImage);
                Glide.with(this).load(R.drawable.support_us_feature_directories_inactive).into(directoriesImage);

                String _country = SyncManager.getInstance().getStringPref("us_country", "--");
                if (AppUtils.getInstance().isSupportedCountry(_country)) {
                    Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_inactive).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                } else {
                    Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                    fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
                }

                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

                goButton.setEnabled(false);
            }

            // Level 0 shows a price of zero. For other levels the price is read from priceBySku.
            // If the SKU is missing there, the unboxing throws, the exception is logged, and the
            // money text and saturation stay as they were.
            if(currentValue == 0) {
                currentPrice = 0;
            } else {
                currentPrice = (float) priceBySku.get(currentSku);
            }
            updateMoneyText(currentPrice);

            // Saturation follows the level, not the price, so the picture changes even when two
            // levels cost the same.
            applySaturation(currentValue);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Tells the user that this device cannot make the payment. The subscription flag picks the
     * subscription or the one-time wording for both the title and the message.
     */
    public final void showNotSupportedDialog(boolean subscription) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(subscription ? R.string.support_us_subscription_not_supported_by_device_title : R.string.support_us_payment_not_supported_by_device_title);
        builder.setMessage(subscription ? R.string.support_us_subscription_not_supported_by_device_text : R.string.support_us_payment_not_supported_by_device_text);
        builder.setPositiveButton(R.string.ok_button, new SupportUsClickListener(this, 12));
        builder.setNegativeButton(R.string.support_us_i_need_help, new SupportUsClickListener(this, 13));
        builder.setNeutralButton(R.string.learn_more, new SupportUsClickListener(this, 14));
        // Not cancelable, so the dialog closes only through one of its three buttons, which use
        // listener codes 12, 13 and 14.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Requests product details for all eight SKUs and then the user's existing one-time purchases,
     * with the results going to SupportUsPurchaseHandler.
     */
    public final void queryProducts() {
        // Users who are already subscribed skip both the product query and the purchase query.
        if(!SyncManager.getInstance().isSubscribed()){
            try {
                Map<String, List<String>> skuMap = new HashMap<>();

                List<String> skuListOnce = new ArrayList<>();
                skuListOnce.add("once_12");
                skuListOnce.add("once_24");
                skuListOnce.add("once_36");
                skuListOnce.add("once_48");
                skuMap.put("inapp", skuListOnce);

                List<String> skuListMonthy = new ArrayList<>();
                skuListMonthy.add("monthly_1");
                skuListMonthy.add("monthly_2");
                skuListMonthy.add("monthly_3");
                skuListMonthy.add("monthly_4");
                skuMap.put("subs", skuListMonthy);

                // Sends one querySkuDetails request per product type, and both report to the
                // handler with code 4. HashMap iteration has no guaranteed order, so the inapp and
                // subs requests may go out in either order.
                for (String skuType : skuMap.keySet()) {
                    QueryParamsBuilder queryParamsBuilder = new QueryParamsBuilder(0);
                    List<String> skuList = skuMap.get(skuType);
                    // The builder receives its own copy of the list, not the one held in skuMap.
                    queryParamsBuilder.skuList = new ArrayList<>(skuList);
                    queryParamsBuilder.skuType = skuType;

                    billing.querySkuDetails(queryParamsBuilder.build(), new SupportUsPurchaseHandler(this, 4));
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            // This call is outside the try, so existing inapp purchases are still queried even if
            // building the detail requests threw. Results go to the handler with code 5.
            billing.queryPurchasesAsync("inapp", new SupportUsPurchaseHandler(this, 5));
        }
    }

    /**
     * Records a completed purchase. It first derives the mode from the purchased SKU, then queues
     * the purchase with SyncManager and writes the supporter prefs, and finally updates the screen
     * if the activity is still alive. showPleaseWait chooses a delayed step behind a progress
     * dialog or an immediate step on the UI thread.
     */
    public final void handlePurchase(Purchase purchase, boolean showPleaseWait) {
        try {
            // Only the first SKU of the purchase is checked. A SKU in neither group leaves
            // isSubscription as it was.
            switch ((String) purchase.getSkus().get(0)) {
                case "monthly_1":
                case "monthly_2":
                case "monthly_3":
                case "monthly_4": {
                    isSubscription = true;
                    break;
                }
                case "once_12":
                case "once_24":
                case "once_36":
                case "once_48": {
                    isSubscription = false;
                    break;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        try {
            String orderId = purchase.getOrderId();

            // Type 0 marks a subscription and 1 a one-time payment. An empty order id is sent as
            // null, and the purchase time goes from milliseconds to seconds. The SKU sent is
            // currentSku, the one selected on screen, while us_sku below stores the purchase's own
            // first SKU.
            SyncManager.getInstance().queuePurchase(
                    isSubscription ? 0 : 1,
                    SyncManager.getInstance().getUserKey(),
                    TextUtils.isEmpty(orderId) ? null : orderId,
                    currentSku,
                    purchase.getPurchaseToken(),
                    String.valueOf(selectedPrice),
                    currencyCode,
                    purchase.getOriginalJson(),
                    purchase.getPurchaseTime() / 1000);

            // Sets the user's supporter flags: us_pp becomes true and us_showAds, us_sup, us_gp,
            // us_sp and us_cns become false. Each write is a separate call, so an exception part
            // way leaves the earlier ones in place.
            SyncManager.getInstance().putPrefForUser(false, "us_showAds");
            SyncManager.getInstance().putPrefForUser(false, "us_sup");
            SyncManager.getInstance().putPrefForUser(true, "us_pp");
            SyncManager.getInstance().putPrefForUser(false, "us_gp");
            SyncManager.getInstance().putPrefForUser(false, "us_sp");
            SyncManager.getInstance().putPrefForUser(purchase.getSkus().get(0), "us_sku");
            SyncManager.getInstance().putPrefForUser(isSubscription, "us_sub");
            SyncManager.getInstance().putPrefForUser(purchase.getPurchaseToken(), "us_tok");
            SyncManager.getInstance().putPrefForUser(false, "us_cns");
            if (!isSubscription) {
                // a one-time payment expires one year (in seconds) after the purchase
                SyncManager.getInstance().putPrefForUser((purchase.getPurchaseTime() / 1000) + 31536000, "us_exp");
            } else {
                // A subscription stores 0 as its expiry. For a one-time payment bought at
                // 1,000,000 seconds, us_exp becomes 1,000,000 + 31,536,000 = 32,536,000.
                SyncManager.getInstance().putPrefForUser(0L, "us_exp");
            }
            SyncManager.getInstance().putPrefForUser(currencyCode, "us_cur");
            SyncManager.getInstance().putPrefForUser(String.valueOf(selectedPrice), "us_prc");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // The UI step is skipped once the activity is finishing or destroyed, so no dialog is
        // attached to a closed window. The prefs above are written in every case.
        if (!isFinishing() && !isDestroyed()) {
            if (showPleaseWait) {
                // The progress dialog cannot be cancelled. After 5000 ms, DiaryItemViewHolder,
                // built with code 24 and the dialog, runs on the handler. new Handler() binds to
                // the calling thread's looper, so this branch needs such a thread, as the UI
                // thread is.
                ProgressDialog progressDialog = new ProgressDialog(SupportUsActivity.this, R.style.ProgressDialogStyle);
                progressDialog.setMessage(getString(R.string.support_us_please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new DiaryItemViewHolder(SupportUsActivity.this, 24, progressDialog), 5000);
            } else {
                // Without the wait, the b_2 runnable with code 24 runs on the UI thread. onCreate
                // runs the same step for users who are already subscribed.
                runOnUiThread(new androidx.activity.b_2(24, SupportUsActivity.this));
            }
        }
    }

    /**
     * Handles both context menus. The once and monthly items switch the payment mode. The edit
     * items open the store's subscription page, and the change-plan item restarts this screen in
     * change-plan mode.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.support_us_once) {
            // Switching to once mode restores onceValue on the slider and reruns selectPlan, which
            // now picks once_ SKUs. For example, level 2 becomes once_24 instead of monthly_2.
            isSubscription = false;
            setupText.setText(R.string.support_us_setup_text1_once);
            AppUtils.getInstance().highlightText(setupText, getString(R.string.support_us_setup_text1_red_word_once), getResources().getColor(R.color.colorPrimary));
            slider.setCurrentValue(onceValue);
            TextView text = findViewById(R.id.support_us_you_get);
            text.setText(R.string.support_us_you_get_intro_once);
            // The unsubscribe hint is hidden for one-time payments and shown again in monthly
            // mode.
            findViewById(R.id.support_us_unsubscribe_info).setVisibility(View.GONE);
            selectPlan(onceValue);
            return true;
        } else if (item.getItemId() == R.id.support_us_monthly) {
            isSubscription = true;
            setupText.setText(R.string.support_us_setup_text1_monthly);
            AppUtils.getInstance().highlightText(setupText, getString(R.string.support_us_setup_text1_monthly_red_word_monthly), getResources().getColor(R.color.colorPrimary));
            slider.setCurrentValue(monthlyValue);
            TextView text = findViewById(R.id.support_us_you_get);
            text.setText(R.string.support_us_you_get_intro_subscription);
            findViewById(R.id.support_us_unsubscribe_info).setVisibility(View.VISIBLE);
            selectPlan(monthlyValue);
            return true;
        } else if (item.getItemId() == R.id.support_us_edit_update_payment || item.getItemId() == R.id.support_us_edit_cancel) {
            try {
                // Builds the store subscriptions link from the stored us_sku and keyPrefixE. If no
                // app can handle the link, startActivity throws, the exception is logged, and a
                // dialog explains how to cancel instead.
                String url = "https://play.google.com/store/account/subscriptions?sku=" + SyncManager.getInstance().getStringPref("us_sku", "") + "&package=" + keyPrefixE;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(R.string.support_us_cancel_support_title);
                builder.setMessage(R.string.support_us_cancel_support_text);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.setCancelable(false);
                builder.show();
            }
            return true;
        } else if (item.getItemId() == R.id.support_us_edit_change_plan) {
            // Starts a new instance with changePlan=true and finishes this one, so onCreate runs
            // again in change-plan mode with the current plan preselected.
            Intent intent = new Intent(SupportUsActivity.this, SupportUsActivity.class);
            intent.putExtra("changePlan", true);
            startActivity(intent);
            finish();

            return true;
        } else {
            // Any other item is left unhandled, and false lets other handlers process it.
            return false;
        }
    }

    /**
     * Picture whose colour saturation follows the chosen level through applySaturation.
     */
    public ImageView thatsUsImage;

    /**
     * Builds the screen. Setup order matters: prices are loaded, views are looked up, listeners
     * are attached, and only then is a plan selected or the subscribed path taken. Any exception
     * during setup is logged and the activity finishes.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_support_us);
            // Prices must be in place before selectPlan runs further down, because selectPlan
            // reads them.
            priceBySku = new ConcurrentHashMap();

            for (PlanSnapshot planSnapshot : SyncManager.getInstance().featureCache.values()) {
                priceBySku.put(planSnapshot.planName, planSnapshot.priceFactor);
            }

            // Starts in monthly mode at monthly_2, which matches the slider's default level of 2.
            isSubscription = true;
            currentSku = "monthly_2";

            titleText = findViewById(R.id.support_us_title);
            if (SyncManager.getInstance().isSubscribed()) {
                titleText.setText(getString(R.string.support_us_title_supporting));
            } else {
                titleText.setText(String.format(getString(R.string.support_us_title_not_supporting), SyncManager.getInstance().getCurrentUser().getUsername()));
            }

            findViewById(R.id.support_us_advanced_info).setOnClickListener(new SupportOptionClickListener(this, 0));
            setupText = findViewById(R.id.support_us_setup_text);
            chosenValueText0 = findViewById(R.id.support_us_chosen_value_text_0);
            chosenValueText1 = findViewById(R.id.support_us_chosen_value_text_1);
            chosenValueText2 = findViewById(R.id.support_us_chosen_value_text_2);
            chosenValueText3 = findViewById(R.id.support_us_chosen_value_text_3);
            chosenValueText4 = findViewById(R.id.support_us_chosen_value_text_4);
            TextView chosenValueTextSupporter = findViewById(R.id.support_us_chosen_value_text_supporter);
            monthlyMoneyValue = findViewById(R.id.support_us_monthly_money_value);
            goodFeelingImage = findViewById(R.id.support_us_you_get_good_feeling);
            noAdsImage = findViewById(R.id.support_us_you_get_no_ads);
            extraPhotosImage = findViewById(R.id.support_us_you_get_extra_photos);
            cloudImage = findViewById(R.id.support_us_you_get_cloud_support);
            directoriesImage = findViewById(R.id.support_us_you_get_directories);
            fabricsMarketImage = findViewById(R.id.support_us_you_get_fabrics_market_notifications);
            fabricsMarketWordText = findViewById(R.id.support_us_you_get_fabrics_market_notifications_word);
            sharePhotosImage = findViewById(R.id.support_us_you_can_save_share_photos);
            archiveImage = findViewById(R.id.support_us_you_get_archive);
            careInstructionsImage = findViewById(R.id.support_us_you_get_care_instructions);
            moreImage1 = findViewById(R.id.support_us_you_get_more_1);
            moreImage2 = findViewById(R.id.support_us_you_get_more_2);
            moreImage3 = findViewById(R.id.support_us_you_get_more_3);

            goButton = findViewById(R.id.support_us_go_button);
            // Long-pressing the go button opens the support_us_edit menu with the subscription
            // management items, in every mode.
            registerForContextMenu(goButton);
            // Change-plan mode adds a cancel button with listener code 6, changes the labels, and
            // preselects the user's current monthly level.
            if(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false)) {
                goButton.setText(R.string.support_us_change_plan_submit);
                titleText.setText(R.string.support_us_title_change_plan);
                Button cancelButton = findViewById(R.id.support_us_cancel_button);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new SupportOptionClickListener(SupportUsActivity.this, 6));
                setupText.setText(R.string.support_us_setup_text1_monthly_no_arrow);
                String currentPlan = SyncManager.getInstance().getStringPref("us_sku", "");
                // Maps the stored plan to its slider level, so monthly_3 gives 3. An unrecognised
                // SKU, including a once_ SKU, leaves monthlyValue at 2.
                switch (currentPlan) {
                    case "monthly_1":
                        monthlyValue = 1;
                        break;
                    case "monthly_2":
                        monthlyValue = 2;
                        break;
                    case "monthly_3":
                        monthlyValue = 3;
                        break;
                    case "monthly_4":
                        monthlyValue = 4;
                        break;
                }
            }

            // These initial drawables match the level 4 tier. The selectPlan call below redraws
            // them for the chosen level unless the subscribed branch is taken.
            Glide.with(this).load(R.drawable.support_us_feature_good_feeling_active).into(goodFeelingImage);
            Glide.with(this).load(R.drawable.support_us_feature_no_ads_active).into(noAdsImage);
            Glide.with(this).load(R.drawable.support_us_feature_extra_photos_plus_plus_plus_plus).into(extraPhotosImage);
            Glide.with(this).load(R.drawable.support_us_feature_cloud_active).into(cloudImage);
            Glide.with(this).load(R.drawable.support_us_feature_archive_function).into(archiveImage);
            Glide.with(this).load(R.drawable.support_us_feature_care_instructions).into(careInstructionsImage);
            Glide.with(this).load(R.drawable.support_us_feature_directories_active).into(directoriesImage);

            String _country = SyncManager.getInstance().getStringPref("us_country", "--");
            if (AppUtils.getInstance().isSupportedCountry(_country)) {
                Glide.with(this).load(R.drawable.support_us_feature_fabrics_market_notification_active).into(fabricsMarketImage);
                fabricsMarketWordText.setText(R.string.support_us_you_get_fabrics_market_notifications);
            } else {
                Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(fabricsMarketImage);
                fabricsMarketWordText.setText(R.string.support_us_you_get_more_specials);
            }

            Glide.with(this).load(R.drawable.support_us_feature_save_and_share_photos).into(sharePhotosImage);
            Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage1);
            Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage2);
            Glide.with(this).load(R.drawable.support_us_feature_coming_white).into(moreImage3);

            ImageView quoteImage = findViewById(R.id.support_us_quote);
            Glide.with(this).load(R.drawable.quote).into(quoteImage);

            // Each feature image gets its own listener, with codes 7 to 14.
            goodFeelingImage.setOnClickListener(new SupportOptionClickListener(this, 7));
            noAdsImage.setOnClickListener(new SupportOptionClickListener(this, 8));
            extraPhotosImage.setOnClickListener(new SupportOptionClickListener(this, 9));
            cloudImage.setOnClickListener(new SupportOptionClickListener(this, 10));
            archiveImage.setOnClickListener(new SupportOptionClickListener(this, 11));
            careInstructionsImage.setOnClickListener(new SupportOptionClickListener(this, 12));
            directoriesImage.setOnClickListener(new SupportOptionClickListener(this, 13));
            sharePhotosImage.setOnClickListener(new SupportOptionClickListener(this, 14));

            // The fabrics market uses code 2 when the stored country is supported. Otherwise it
            // shares the code 1 listener with the three "more" images.
            SupportOptionClickListener defaultListener = new SupportOptionClickListener(this, 1);
            String _country2 = SyncManager.getInstance().getStringPref("us_country", "--");
            if (AppUtils.getInstance().isSupportedCountry(_country2)) {
                fabricsMarketImage.setOnClickListener(new SupportOptionClickListener(this, 2));
            } else {
                fabricsMarketImage.setOnClickListener(defaultListener);
            }
            moreImage1.setOnClickListener(defaultListener);
            moreImage2.setOnClickListener(defaultListener);
            moreImage3.setOnClickListener(defaultListener);

            AppUtils.getInstance().highlightText(chosenValueText0, getString(R.string.support_us_state_0_red_word_feedback), getResources().getColor(R.color.colorPrimary));

            // Assigned before selectPlan runs, because selectPlan's applySaturation call uses this
            // view.
            thatsUsImage = findViewById(R.id.support_us_thats_us_image);
            Glide.with(this).load(R.drawable.thats_us).into(thatsUsImage);

            goButton.setOnClickListener(new SupportOptionClickListener(this, 3));

            // Subscribed users outside change-plan mode skip plan selection. The mode comes from
            // the stored SKU, where anything not starting with once_ counts as a subscription, and
            // the slider is never set up.
            if (SyncManager.getInstance().isSubscribed() && (!getIntent().hasExtra("changePlan") || (!getIntent().getBooleanExtra("changePlan", false)))) {
                String currentPlan = SyncManager.getInstance().getStringPref("us_sku", "");

                isSubscription = !currentPlan.startsWith("once_");
                runOnUiThread(new androidx.activity.b_2(24, this));
            } else {
                selectPlan(monthlyValue);

                // Only outside change-plan mode can setupText open the once/monthly menu, so a
                // plan change stays in monthly mode.
                if(!getIntent().hasExtra("changePlan") || !getIntent().getBooleanExtra("changePlan", false)) {
                    AppUtils.getInstance().highlightText(setupText, getString(R.string.support_us_setup_text1_monthly_red_word_monthly), getResources().getColor(R.color.colorPrimaryDark));
                    registerForContextMenu(setupText);
                }

                setupText.setOnClickListener(new SupportOptionClickListener(this, 4));
                chosenValueText0.setOnClickListener(new SupportOptionClickListener(this, 5));

                slider = findViewById(R.id.support_us_slider);
                // Integer snapping together with max 4 and min 0 keeps slider values to the five
                // levels selectPlan handles. Changes go to the handler with code 0.
                slider.setSnapToIntValues(true);
                slider.setDisableBarRadius(true);
                slider.setMax(4);
                // Change-plan mode starts at the stored monthly level; otherwise the slider starts
                // at level 2, matching the default selection.
                slider.setCurrentValue(getIntent().hasExtra("changePlan") && getIntent().getBooleanExtra("changePlan", false) ? monthlyValue : 2);
                slider.setMin(0);

                slider.setListener(new SupportUsPurchaseHandler(SupportUsActivity.this, 0));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        if (view == goButton) {
            inflater.inflate(R.menu.support_us_edit, menu);
        } else {
            inflater.inflate(R.menu.support_us, menu);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // billing must exist before queryPurchases and queryProducts use it, so it is created here
        // before the query below.
        billing = new BillingClientHolder(this, new SupportUsPurchaseHandler(this, 1));

        queryPurchases(false);

        // Checked in this order: PayPal premium, then Google premium, then subscription premium,
        // and only the first match shows a dialog. Each dialog is non-cancelable and has close,
        // help and store buttons with their own listener codes, 0 to 8 across the three.
        if(SyncManager.getInstance().isPaypalPremium()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.support_us_payment_pending_on_hold_dialog_title);
            builder.setMessage(R.string.support_us_payment_pending_on_hold_dialog_text);
            builder.setNeutralButton(R.string.close_button, new SupportUsClickListener(this, 0));
            builder.setNegativeButton(R.string.support_us_payment_pending_dialog_help_me, new SupportUsClickListener(this, 1));
            builder.setPositiveButton(R.string.support_us_payment_pending_dialog_google_play_store, new SupportUsClickListener(this, 2));
            builder.show();
        } else if(SyncManager.getInstance().isGooglePremium()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.support_us_payment_pending_grace_period_dialog_title);
            builder.setMessage(R.string.support_us_payment_pending_grace_period_dialog_text);
            builder.setNeutralButton(R.string.close_button, new SupportUsClickListener(this, 3));
            builder.setNegativeButton(R.string.support_us_payment_pending_dialog_help_me, new SupportUsClickListener(this, 4));
            builder.setPositiveButton(R.string.support_us_payment_pending_dialog_google_play_store, new SupportUsClickListener(this, 5));
            builder.show();
        } else if(SyncManager.getInstance().isSubscriptionPremium()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.support_us_subscription_paused_title);
            builder.setMessage(R.string.support_us_subscription_paused_text);
            builder.setNeutralButton(R.string.close_button, new SupportUsClickListener(this, 6));
            builder.setNegativeButton(R.string.support_us_payment_pending_dialog_help_me, new SupportUsClickListener(this, 7));
            builder.setPositiveButton(R.string.support_us_payment_pending_dialog_google_play_store, new SupportUsClickListener(this, 8));
            builder.show();
        }
    }

    /**
     * Requires billing, which onStart creates. The connection callback receives this activity and
     * isRetry; onStart passes false.
     */
    public final void queryPurchases(boolean isRetry) {
        billing.startConnection(new x_2(this, isRetry));
    }
}
