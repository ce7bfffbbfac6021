package app.support;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import billing.QueryParamsBuilder;

import app.dialog.DialogDismissClickListener;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import androidx.appcompat.app.AlertDialog;

import app.sync.AppUtils;

import app.log.AppResourceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides onClick functionality for plan features and elements
 */
public final class SupportOptionClickListener implements View.OnClickListener {

    // 0: become supporter
    // 1: coming soon
    // 2: feature (fabrics market notification)
    // 3: change plan
    // 4: open context menu
    // 5: contact
    // 6: reopen the support screen
    // 7: feature (good feeling)
    // 8: feature (no ads)
    // 9: feature (extra photos)
    // 10: feature (cloud access)
    // 11: feature (archive function)
    // 12: feature (care instructions)
    // 13: feature (directories)
    // any other: feature (save and share photos)
    public final int option;
    public final SupportUsActivity activity;

    /**
     * The option is stored as given and never checked; any value outside 0 to 13 opens the save
     * and share photos dialog.
     */
    public SupportOptionClickListener(SupportUsActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    /**
     * Options 4 and 6 run without a try block, so their exceptions reach the caller. Every other
     * option catches its own failures.
     */
    @Override
    public final void onClick(View v) {
        switch (option) {
            case 0:
                try {
                    // Start url in browser
                    Uri webpage;
                    // Only a German locale gets the German page; every other locale gets the
                    // English one.
                    if (AppUtils.isGerman()) {
                        webpage = Uri.parse("https://de.supporter.example/unterstuetzer/");
                    } else {
                        webpage = Uri.parse("https://en.supporter.example/become-supporter/");
                    }
                    // ACTION_VIEW leaves the choice of app to the system. If no app can handle the
                    // link, startActivity throws, and the catch below shows the no-browser
                    // message.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    activity.startActivity(webIntent);
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                    // Show error message to user
                    Toast.makeText(activity, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // All feature dialogs share this one layout. Only the icon, the texts and the
                    // number passed to the close listener differ between them.
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_coming).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_more_specials);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 9));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        // The width is fixed to 320 dp converted to pixels, and the height follows
                        // the content. This runs after show(), and any failure is swallowed, so
                        // the dialog already on screen keeps its default size. The same step
                        // closes every dialog below.
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 13:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_directories_active).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_directories);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 8));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            // The default case sits between case 13 and case 2. Its break keeps unmatched options
            // from also running case 2.
            default:
                showSaveAndSharePhotosDialog();
                break;
            case 2:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_fabrics_market_notification_active).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_fabrics_market_notifications);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 11));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 3:
                try {
                    // If a dialog is already shown when the change plan button is clicked, then we have to open the context menu
                    if (activity.dialogShown) {
                        // Open context menu
                        activity.openContextMenu(v);
                        // Stop here, otherwise we would also perform any other case
                        break;
                    }
                    // Check if change plan pending and stop here
                    if (activity.changePlanPending) {
                        // If another chosen plan matches the pending change plan plan we just show a dialog saying this
                        AlertDialog.Builder builderLocal = new AlertDialog.Builder(activity);
                        builderLocal.setTitle(R.string.support_us_change_plan_matches_existing_plan_title);
                        builderLocal.setMessage(R.string.support_us_change_plan_matches_existing_plan_text);
                        builderLocal.setPositiveButton(R.string.ok_button, null);
                        builderLocal.setCancelable(false);

                        // Create and show alert
                        builderLocal.show();
                        // Stop here, otherwise we would also perform any other case
                        break;
                    }
                    // Check for internet connection
                    if (AppUtils.getInstance().isOnline()) {
                        // If products not queried yet, query them now
                        if (!activity.isInitialized) {
                            // This only runs while the activity is not yet initialized. The
                            // product query below runs in either case.
                            activity.queryProducts();
                        }
                        // Set product query
                        List<String> skuList = new ArrayList<>();
                        // The query holds exactly one product id, the current one. A null
                        // currentSku is added as is.
                        skuList.add(activity.currentSku);
                        QueryParamsBuilder params = new QueryParamsBuilder(0);
                        // This stores a copy of skuList, so later changes to skuList do not reach
                        // params.
                        params.skuList = new ArrayList<>(skuList);
                        // Specify whether we want to query subscriptions or in-app products
                        boolean subscription = activity.isSubscription;
                        // isSubscription alone picks the product type; there is no third type.
                        params.skuType = subscription ? "subs" : "inapp";
                        // Case: Subscriptions and the billing client reports a response code other than OK (0)
                        if (subscription && activity.billing.isFeatureSupported("subscriptions").responseCode != 0) {
                            // Case: A purchase was initiated, so we query the purchases again
                            if (activity.purchasing.get()) {
                                // While a purchase is in progress, the purchases are queried again
                                // instead of showing an error. The break skips every dialog below.
                                activity.queryPurchases(true);
                                break;
                            }
                            // Case: Feature not supported (-2), so we show the error dialog
                            if (activity.billing.isFeatureSupported("subscriptions").responseCode == -2) {
                                activity.showNotSupportedDialog(true);
                                break;
                            }
                            // Case: Billing unavailable (3), so we show the error dialog
                            Integer lastResponseCode = activity.lastResponseCode;
                            // The not-supported dialog appears if either the stored last response
                            // code or the current one is 3. A null stored code only skips the
                            // first check. Any other failing code is reported as a missing
                            // connection.
                            if (lastResponseCode != null && lastResponseCode.equals(3) || activity.billing.isFeatureSupported("subscriptions").responseCode == 3) {
                                activity.showNotSupportedDialog(true);
                            } else {
                                // Error: "No internet connection"
                                Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Query the product details, the purchase continues in the callback
                            activity.billing.querySkuDetails(params.build(), new SupportUsPurchaseHandler(activity, 3));
                        }
                    } else {
                        // Error: "No internet connection". Can't start the billing flow without valid plans, so we stop here
                        Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // Failures in the plan change flow are logged and also reported with a generic
                    // error message. The feature dialogs only log.
                    AppResourceHolder.getInstance().logException(ex);
                    Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                // Open context menu
                activity.openContextMenu(v);
                break;
            case 5:
                try {
                    // A failure to open the contact screen is only logged; the user sees no
                    // message.
                    activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 8:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_no_ads_active).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_ads_free_app);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 10));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 9:
                try {
                    // Get the amount of extra photos of the current plan
                    float extra;
                    // Subscriptions read monthlyValue and one-time purchases read onceValue. Both
                    // are floats, so the comparisons below match only exact whole values.
                    if (activity.isSubscription) {
                        extra = activity.monthlyValue;
                    } else {
                        extra = activity.onceValue;
                    }

                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    // Last element in if-statement needs to match default
                    Glide.with(activity).load(
                            extra == 4 ? R.drawable.support_us_feature_extra_photos_plus_plus_plus_plus :
                                    extra == 3 ? R.drawable.support_us_feature_extra_photos_plus_plus_plus :
                                            extra == 2 ? R.drawable.support_us_feature_extra_photos_plus_plus :
                                                    R.drawable.support_us_feature_extra_photos_plus
                    ).into(imgIcon);
                    // Show more precise text when plan active
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    // Example: extra 3 picks the plus_plus_plus icon and the more_photos_8 text.
                    // Extra 1, or a value such as 2.5, falls to the single plus icon and the
                    // more_photos_3 text. With extra 0 or below the icon still shows a single
                    // plus, but the text switches to the none message.
                    if (extra > 0) {
                        txtText.setText(String.format(activity.getString(R.string.support_us_you_get_more_photos_in_diary_and_warehouse),
                                // Last element in if-statement needs to match default
                                extra == 4 ? activity.getString(R.string.support_us_you_get_more_photos_10) :
                                        extra == 3 ? activity.getString(R.string.support_us_you_get_more_photos_8) :
                                                extra == 2 ? activity.getString(R.string.support_us_you_get_more_photos_6) :
                                                        activity.getString(R.string.support_us_you_get_more_photos_3)));
                        // The highlighted part is built by the same branch order as the text
                        // above. When adding a level, keep this chain, the text chain and the icon
                        // chain in step.
                        AppUtils.highlightText(txtText,
                                // Last element in if-statement needs to match default
                                extra == 4 ? activity.getString(R.string.support_us_you_get_more_photos_10) + " " + activity.getString(R.string.support_us_you_get_more_photos_colorize_extra) :
                                        extra == 3 ? activity.getString(R.string.support_us_you_get_more_photos_8) + " " + activity.getString(R.string.support_us_you_get_more_photos_colorize_extra) :
                                                extra == 2 ? activity.getString(R.string.support_us_you_get_more_photos_6) + " " + activity.getString(R.string.support_us_you_get_more_photos_colorize_extra) :
                                                        activity.getString(R.string.support_us_you_get_more_photos_3) + " " + activity.getString(R.string.support_us_you_get_more_photos_colorize_extra),
                                activity.getResources().getColor(R.color.colorPrimaryDark));
                    } else {
                        txtText.setText(R.string.support_us_you_get_more_photos_in_diary_and_warehouse_none);
                    }
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 12));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    try {
                        // If logging itself throws, the second exception is logged once more.
                        // Should that also throw, it leaves onClick uncaught.
                        AppResourceHolder.getInstance().logException(ex);
                    } catch (Exception lex) {
                        AppResourceHolder.getInstance().logException(lex);
                    }
                }
                break;
            case 10:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_cloud_active).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_cloud_access);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    // Only the cloud dialog fills and shows the smaller text view. The other
                    // dialogs leave it as the layout defines it.
                    txtSmallerText.setText(R.string.support_us_you_get_cloud_access_additional_info);
                    txtSmallerText.setVisibility(View.VISIBLE);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 6));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 11:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_archive_function).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_archive_function);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 13));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 12:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_care_instructions).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_care_instructions);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 14));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            case 6:
                // The new instance starts before this one finishes. Finishing removes this
                // instance, so Back does not return to it.
                activity.startActivity(new Intent(activity, SupportUsActivity.class));
                activity.finish();
                break;
            case 7:
                try {
                    // Inflate dialog layout
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

                    // Initialize dialog window elements
                    ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
                    Glide.with(activity).load(R.drawable.support_us_feature_good_feeling_active).into(imgIcon);
                    TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
                    txtText.setText(R.string.support_us_you_get_good_feeling);
                    final TextView txtSmallerText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_smaller_text);
                    final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

                    // Build alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle(null);
                    builder.setCancelable(false);
                    final AlertDialog alertDialog = builder.create();

                    // Add listener to close button
                    btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 7));

                    // Show dialog
                    alertDialog.show();

                    // Set window size
                    try {
                        alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ex) {
                        // Do nothing here, keep the default window size
                    }
                } catch (Exception ex) {
                    // Catch any exception that might occur and log it
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
        }
    }

    /**
     * Fallback dialog for every option without its own case. It follows the same build steps as
     * the feature dialogs and has no smaller text.
     */
    private void showSaveAndSharePhotosDialog() {
        try {
            // Inflate dialog layout
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.dialog_support_us_you_get_item_detailed_info, null);

            // Initialize dialog window elements
            ImageView imgIcon = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_icon);
            Glide.with(activity).load(R.drawable.support_us_feature_save_and_share_photos).into(imgIcon);
            TextView txtText = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_text);
            txtText.setText(R.string.support_us_you_get_save_and_share_photos);
            final Button btnClose = dialogLayout.findViewById(R.id.dialog_you_get_item_detailed_info_close);

            // Build alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogLayout);
            builder.setTitle(null);
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();

            // Add listener to close button
            btnClose.setOnClickListener(new DialogDismissClickListener(alertDialog, 15));

            // Show dialog
            alertDialog.show();

            // Set window size
            try {
                alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
                // Do nothing here, keep the default window size
            }
        } catch (Exception ex) {
            // Catch any exception that might occur and log it
            AppResourceHolder.getInstance().logException(ex);
        }
    }
}
