/*
 * Routes clicks from many unrelated screens through one listener: the kind fixed at construction
 * picks one branch of onClick, and that branch casts target and extra to the pair of types it
 * expects. Branches mostly read widget state, check connectivity through the AppUtils singleton,
 * store per-user preferences through the SyncManager singleton, and then start an activity, show a
 * dialog, set an activity result or hand work to a background task. Failures inside guarded
 * branches go to AppResourceHolder's exception log, usually with a toast, so a bad click does not
 * crash the screen. The creator of each handler must pair kind, target and extra consistently,
 * because the casts are only checked when the click happens.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.imagegallery.SometimesNotSwipableImageViewPager;
import de.quasania.quasania.locationchooser.ShowOnMapActivity;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.projects.DiaryItemViewHolder;
import de.quasania.quasania.projects.FabricRow;
import de.quasania.quasania.projects.MultiActionDialogClickListener;
import de.quasania.quasania.projects.PatternInfo;
import de.quasania.quasania.projects.SewingPatternRow;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectActionClickListener;
import de.quasania.quasania.projects.ProjectFragment;
import de.quasania.quasania.projects.ProjectMenuClickListener;
import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.projects.ProjectListAdapter;
import de.quasania.quasania.projects.ProgressTrackingSection;
import de.quasania.quasania.projects.PublicSewingDiariesActivity;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.projects.SwipableDiaryItemFragment;
import de.quasania.quasania.projects.SwipableProjectActivity;
import de.quasania.quasania.settings.DeleteAccountActivity;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFavoritesActivity;
import de.quasania.quasania.storefinder.StoreSearchActivity;
import de.quasania.quasania.user.ReportContentActivity;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.user.UserAccountLiveInformationUnfinishedProject;
import de.quasania.quasania.user.UserListAdapter;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;


import app.account.DialogActionListener;
import app.account.OnlineSettingsFragment;
import app.background.ServerTask;
import app.comments.CommentListFragment;
import app.imagegallery.GalleryDialogClickListener;
import app.log.AppResourceHolder;
import app.storefinder.ui.StoreSearchResultAdapter;
import app.support.PlanSnapshot;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.ui.widgets.MultiTypeListAdapter;
import adapters.MessengerFragment;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.appcompat.app.AlertDialog;

/**
 * One instance is bound to one view; the three final fields are set once, so a handler always runs
 * the same branch against the same objects for its whole life.
 */
public final class ViewClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; values 0 to 26 have dedicated cases and any other value runs
     * the default branch.
     */
    public final int kind;
    /**
     * Owning screen, adapter or row object; its required runtime type depends on kind, and a
     * mismatch fails with ClassCastException only when the view is clicked.
     */
    public final Object target;
    /**
     * Second argument whose type also depends on kind, such as a dialog view, a model item, a
     * checkbox or a shared AtomicBoolean.
     */
    public final Object extra;

    /**
     * The argument order (target, kind, extra) differs from the field order, so callers must pass
     * the kind second.
     */
    public ViewClickHandler(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Builds an intent extra holding only one key of a bundle: it copies the whole bundle and then
     * removes every other key. Example: a bundle with keys a, b and linkUser, called with
     * linkUser, yields a bundle with just linkUser, which is added to the intent. The source
     * bundle is left untouched.
     */
    private static void copyExtra(Bundle from, Intent to, String key) {
        // Copying first keeps the caller's arguments bundle intact while keys are removed from the
        // copy.
        final Bundle single = new Bundle(from);
        for (final String other : from.keySet()) {
            if (!other.equals(key)) single.remove(other);
        }
        // putExtras merges, so several calls for different keys add up on the same intent without
        // clearing one another.
        to.putExtras(single);
    }

    /**
     * Each branch ends with break, so exactly one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        // Any kind without its own case, including negative values, falls into the default branch.
        // That branch expects a UserProfileFragment and an unfinished-project object.
        switch (kind) {
            // Handles the send button of the device-check dialog on MainActivity; extra is that
            // dialog's inflated view holding the mail, text and name fields.
            case 0: {
                final MainActivity outer = (MainActivity) target;
                final View dialogView = (View) extra;
                final NoMultipleWhitespacesNoIllegalEditText mailEdit = dialogView.findViewById(R.id.device_check_false_positive_mail);
                final String mail = mailEdit.getText().toString();
                final NoMultipleWhitespacesNoIllegalEditText textEdit = dialogView.findViewById(R.id.device_check_false_positive_text);
                final String text = textEdit.getText().toString();
                final NoMultipleWhitespacesNoIllegalEditText nameEdit = dialogView.findViewById(R.id.device_check_false_positive_name);
                final String name = nameEdit.getText().toString();
                // If any one of the three fields has content, the mail must be valid even when
                // only name or text was typed. Example: a name with an empty mail fails the
                // pattern and shows the wrong-mail toast instead of sending.
                if (!TextUtils.isEmpty(mail) || !TextUtils.isEmpty(text) || !TextUtils.isEmpty(name)) {
                    try {
                        // Mail is lowercased before matching, so mixed-case input passes; the
                        // pattern needs a local part of letters, digits, dot, underscore or
                        // hyphen, an at sign, a domain, a dot and a final part of 2 to 10 letters.
                        if (!mail.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                            Toast.makeText(outer, R.string.warning_rooted_mail_wrong, Toast.LENGTH_LONG).show();
                        } else if (!AppUtils.getInstance().isOnline()) {
                            Toast.makeText(outer, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                        } else {
                            // SyncTask takes its three strings in the order name, mail, text.
                            new SyncTask(outer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, mail, text);
                        }
                    } catch (final Exception ex0) {
                        AppResourceHolder.getInstance().logException(ex0);
                    }
                } else {
                    // With all three fields empty and no connection, the dialog is closed and the
                    // whole task stack is finished rather than sending anything.
                    if (!AppUtils.getInstance().isOnline()) {
                        outer.alertDialog.dismiss();
                        outer.finishAffinity();
                    } else {
                        try {
                            // Online with empty fields, the same task still runs, with three empty
                            // strings.
                            new SyncTask(outer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "");
                        } catch (final Exception ex0) {
                            AppResourceHolder.getInstance().logException(ex0);
                        }
                    }
                }

                break;
            }
            // Confirms the battery dialog on MenuActivity; extra is the dialog being answered.
            case 1: {
                final MenuActivity outer = (MenuActivity) target;
                final AlertDialog alertDialog2 = (AlertDialog) extra;
                try {
                    // The preference is stored before anything else, so it is recorded even if
                    // building the follow-up dialog throws.
                    SyncManager.getInstance().putPrefForUser(true, "bmws");
                    alertDialog2.dismiss();
                    // The follow-up dialog is not cancelable, so it can only be left through its
                    // OK button, which runs MenuDialogListener kind 18.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(outer);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.battery_management_info_dialog_title);
                    builder.setMessage(R.string.battery_management_info_dialog_text);
                    builder.setPositiveButton(R.string.ok_button, new MenuDialogListener(outer, 18));
                    builder.show();
                } catch (final Exception ex0) {
                    AppResourceHolder.getInstance().logException(ex0);
                }
                break;
            }
            // Validates the sign-up form and, only when every check passes and both consent boxes
            // are ticked, starts registration. Checks run in a fixed order and the first failure
            // shows one message and focuses its field.
            case 2: {
                final SignUpActivity signUp = (SignUpActivity) target;
                final com.hbb20.CountryCodePicker countryCodePicker = (com.hbb20.CountryCodePicker) extra;
                String username = signUp.usernameField.getText().toString().trim();
                // Username is trimmed and cut to 23 characters before validation, and the
                // shortened value is written back to the field. Example: a 25-character name
                // becomes its first 23 characters, so the length check further down only rejects
                // names shorter than 3.
                if (username.length() > 23) username = username.substring(0, 23);
                signUp.usernameField.setText(username);
                final String pw1 = signUp.passwordField1.getText().toString();
                final String pw2 = signUp.passwordField2.getText().toString();
                final String mail1 = signUp.mailField.getText().toString().trim();
                final String mail2 = signUp.mailField2.getText().toString().trim();
                final String birthDay = signUp.birthdayField.getText().toString().trim();
                signUp.mailField.setText(mail1);
                signUp.mailField2.setText(mail2);
                signUp.shownNameField.setText(signUp.shownNameField.getText().toString().trim());
                // Collapses runs of spaces in the shown name by repeating the replace until no
                // double space remains. Example: four spaces between two words become two after
                // one pass and one after the next.
                while (signUp.shownNameField.getText().toString().contains("  "))
                    signUp.shownNameField.setText(signUp.shownNameField.getText().toString().replace("  ", " "));
                // An empty shown name falls back to the username, already trimmed and truncated.
                if (signUp.shownNameField.getText().toString().length() == 0) {
                    signUp.shownNameField.setText(signUp.usernameField.getText().toString());
                }
                if (username.length() == 0) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_username_missing, R.string.neutral_button, null);
                    signUp.usernameField.requestFocus();
                } else if (username.length() < 3 || username.length() > 23) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_username_invalid_too_short_or_too_long, R.string.neutral_button, null);
                    signUp.usernameField.requestFocus();
                    signUp.usernameField.setSelection(signUp.usernameField.getText().length());
                } else if (!androidx.activity.e_2.y(username, "[a-zA-Z0-9\\.\\-_]{3,23}")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_username_invalid_illegal_symbols, R.string.neutral_button, null);
                    signUp.usernameField.requestFocus();
                    signUp.usernameField.setSelection(signUp.usernameField.getText().length());
                } else if (!androidx.activity.e_2.y(username, "[a-zA-Z0-9]{1,1}[a-zA-Z0-9\\.\\-_]*[a-zA-Z0-9]{1,1}$")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_username_ugly, R.string.neutral_button, null);
                    signUp.usernameField.requestFocus();
                    signUp.usernameField.setSelection(signUp.usernameField.getText().length());
                } else if (username.contains("..") || username.contains(".-") || username.contains("._") || username.contains("--") ||
                        username.contains("-.") || username.contains("-_") || username.contains("__") || username.contains("_.") || username.contains("_-")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_username_ugly2, R.string.neutral_button, null);
                    signUp.usernameField.requestFocus();
                    signUp.usernameField.setSelection(signUp.usernameField.getText().length());
                } else if (!signUp.shownNameField.getText().toString().matches("^$|^[0-9\\p{L}\\s]{1,1}.*[0-9\\p{L}\\s]{1,1}.*$")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_shownname_invalid, R.string.neutral_button, null);
                    signUp.shownNameField.requestFocus();
                    signUp.shownNameField.setSelection(signUp.shownNameField.getText().length());
                } else if (!mail1.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_email_invalid, R.string.neutral_button, null);
                    signUp.mailField.requestFocus();
                    signUp.mailField.setSelection(signUp.mailField.getText().length());
                } else if (!mail1.equalsIgnoreCase(mail2)) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_email_not_matching_invalid, R.string.neutral_button, null);
                    signUp.mailField2.requestFocus();
                    signUp.mailField2.setSelection(signUp.mailField2.getText().length());
                } else if (!androidx.activity.e_2.y(birthDay, "(((0[1-9])|([1-2][0-9])|(3[0-1]))\\.((0[1-9])|(1[0-2]))\\.((19|20)[0-9][0-9]))")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_birthday_invalid, R.string.neutral_button, null);
                } else if (pw1.length() == 0) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_password_missing, R.string.neutral_button, null);
                    signUp.passwordField1.requestFocus();
                } else if (pw1.contains(" ")) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_password_contains_space, R.string.neutral_button, null);
                    signUp.passwordField1.requestFocus();
                    signUp.passwordField1.setSelection(signUp.passwordField1.getText().length());
                } else if (!AppUtils.getInstance().hasStrongPassword(pw1)) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_password_invalid, R.string.neutral_button, null);
                    signUp.passwordField1.requestFocus();
                    signUp.passwordField1.setSelection(signUp.passwordField1.getText().length());
                } else if (!pw1.equals(pw2)) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_passwords_different, R.string.neutral_button, null);
                    signUp.passwordField2.requestFocus();
                    signUp.passwordField2.setSelection(signUp.passwordField2.getText().length());
                } else if (!AppUtils.getInstance().isOnline()) {
                    androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_no_network, R.string.neutral_button, null);
                } else {
                    // Both the privacy and the rules checkbox must be ticked; otherwise a message
                    // asks for them and no request is made.
                    if (((CheckBox) signUp.findViewById(R.id.sign_up_confirm_privacy)).isChecked() && ((CheckBox) signUp.findViewById(R.id.sign_up_confirm_rules)).isChecked()) {
                        // The register button is disabled and relabelled before the task starts,
                        // so repeated taps cannot start a second registration while the
                        // non-cancelable progress dialog is up.
                        signUp.registerButton.setEnabled(false);
                        signUp.registerButton.setText(R.string.sign_up_status_please_wait);
                        final ProgressDialog progressDialog = new ProgressDialog(signUp, R.style.ProgressDialogStyle);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(R.string.register_progress_title);
                        progressDialog.setMessage(signUp.getString(R.string.register_progress_message));
                        progressDialog.show();
                        // The nine values are passed positionally: username, shown name, password,
                        // mail, birthday, newsletter flag, upper-case country code, language code
                        // and locale. Reordering them changes what each position holds.
                        new ServerTask(signUp, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                                username,
                                signUp.shownNameField.getText().toString(),
                                pw1,
                                mail1,
                                birthDay,
                                ((signUp.findViewById(R.id.sign_up_newsletter_box).getVisibility() == View.VISIBLE) && signUp.newsletterCheckBox.isChecked()) ? "1" : "0",
                                countryCodePicker.getSelectedCountryNameCode().toUpperCase(),
                                AppUtils.getInstance().getLanguageCode(),
                                AppUtils.getInstance().getLocaleOrDefault()});
                    } else {
                        androidx.activity.e_2.u(signUp, R.string.sign_up_message_title, R.string.sign_up_status_confirm_rules_and_privacy, R.string.neutral_button, null);
                    }
                }
                break;
            }
            // Opens a user's account screen from a comment list; extra is the clicked user.
            case 3: {
                final CommentListFragment fragment = (CommentListFragment) target;
                final User clickedUser = (User) extra;
                // Nothing happens when the list's subject is itself a user with the same getId as
                // the clicked user; any other subject, or a different user, opens the screen keyed
                // by getUserId.
                if (!(fragment.subject instanceof User && clickedUser.getId() == ((User) fragment.subject).getId())) {
                    final Intent intent = new Intent(fragment.getContext(), UserAccountActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("userId", clickedUser.getUserId());
                    intent.putExtras(bundle);
                    fragment.startActivity(intent);
                }
                break;
            }

            // Opens the report screen for a comment; extra is the comment, and a null comment only
            // shows an error toast.
            case 4: {
                final Fragment fragment = (CommentListFragment) target;
                final Comment comment = (Comment) extra;
                if (comment == null) {
                    Toast.makeText(fragment.getContext(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(fragment.getContext(), ReportContentActivity.class);
                    final User author = SyncManager.getInstance().getUser(comment.getAuthor());
                    final StringBuilder extraInfo = new StringBuilder();
                    // The report summary combines author username, author key, comment text and
                    // photos into one string; author is looked up through SyncManager from
                    // comment.getAuthor().
                    extraInfo.append("Author: ").append(author.getUsername()).append(" (").append(comment.getAuthor()).append("), Text: ").append(comment.getText()).append(", Photos: ").append(comment.getPhotos());
                    intent.putExtra("extraInfo", extraInfo.toString());
                    intent.putExtra("subjectKind", comment.getId());
                    intent.putExtra("id", comment.getId2());
                    fragment.getContext().startActivity(intent);
                }
                break;
            }
            // Cases 5 and 6 pass the clicked ad and a context to the ad class's own static click
            // handler.
            case 5: {
                final Ad ad = (Ad) target;
                final Context context = (Context) extra;
                Ad.performClickOperation(ad, context);
                break;
            }
            case 6: {
                final PublicSewingDiaryItemAd ad = (PublicSewingDiaryItemAd) target;
                final Context context = (Context) extra;
                PublicSewingDiaryItemAd.performClickOperation(ad, context);
                break;
            }
            // Decides whether the gallery's save-and-share dialog or the supporter-plan info
            // dialog appears; extra is the pager showing the current photo.
            case 7: {
                final ImageGalleryActivity imageGalleryActivity = (ImageGalleryActivity) target;
                final SometimesNotSwipableImageViewPager pager = (SometimesNotSwipableImageViewPager) extra;
                final SyncManager syncManager = SyncManager.getInstance();
                // saving and sharing own photos is reserved for active supporter plans
                boolean mayShare;
                try {
                    // A plan id stored under us_fts wins when it exists in the feature cache;
                    // otherwise a subscription falls back to the plan id stored under us_sku.
                    // Either way the plan snapshot's active flag decides.
                    final boolean hasFeaturePlan = syncManager.hasPref("us_fts");
                    final ConcurrentHashMap purchases = syncManager.featureCache;
                    if (hasFeaturePlan && purchases.containsKey(syncManager.getStringPref("us_fts", ""))) {
                        mayShare = ((PlanSnapshot) purchases.get(syncManager.getStringPref("us_fts", ""))).active;
                    } else if (syncManager.isSubscribed()) {
                        mayShare = ((PlanSnapshot) purchases.get(syncManager.getStringPref("us_sku", ""))).active;
                    } else {
                        mayShare = false;
                    }
                } catch (final Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    mayShare = false;
                }
                if (mayShare) {
                    // The photo index is taken at click time, so both dialog buttons act on the
                    // photo shown when the dialog opened, even if the pager moves later.
                    final int originalIndex = pager.getCurrentItem();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(imageGalleryActivity);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.gallery_save_own_photos_title);
                    builder.setMessage(R.string.gallery_save_own_photos_description);
                    builder.setNegativeButton(R.string.cancel_button, null);
                    // GalleryDialogClickListener mode 0 is attached to the save button and mode 1
                    // to the share button.
                    builder.setPositiveButton(R.string.gallery_save_own_photos_button_save, new GalleryDialogClickListener(imageGalleryActivity, originalIndex, 0));
                    builder.setNeutralButton(R.string.gallery_save_own_photos_button_share, new GalleryDialogClickListener(imageGalleryActivity, originalIndex, 1));
                    builder.show();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(imageGalleryActivity);
                    builder.setTitle(R.string.gallery_save_own_photos_supporter_special_dialog_title);
                    builder.setMessage(R.string.gallery_share_own_photos_supporter_special_dialog_text);
                    builder.setPositiveButton(R.string.learn_more, new com.facebook.login.d_2(2, imageGalleryActivity));
                    builder.setNeutralButton(R.string.cancel_button, null);
                    builder.setCancelable(true);
                    builder.show();
                }
                break;
            }
            // Cases 8 and 9 show a market on the map from two different lists; target is the list
            // adapter whose source is the hosting activity, so the adapter must be built by that
            // activity.
            case 8: {
                final MarketFavoritesActivity activity3 = (MarketFavoritesActivity) ((MultiTypeListAdapter) target).source;
                final Market market3 = (Market) extra;
                try {
                    final Intent showOnMap3 = new Intent(activity3, ShowOnMapActivity.class);
                    // The intent carries latitude, longitude and the marker drawable; any failure,
                    // such as a missing position, is logged and shown as a generic error toast.
                    showOnMap3.putExtra("lat", market3.getPosition().latitude);
                    showOnMap3.putExtra("lng", market3.getPosition().longitude);
                    showOnMap3.putExtra("icon", R.drawable.marker_fh);
                    activity3.startActivity(showOnMap3);
                } catch (final Exception ex0) {
                    AppResourceHolder.getInstance().logException(ex0);
                    Toast.makeText(activity3, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case 9: {
                final MarketFinderActivity activity2 = (MarketFinderActivity) ((MultiTypeListAdapter) target).source;
                final Market market2 = (Market) extra;
                try {
                    final Intent showOnMap2 = new Intent(activity2, ShowOnMapActivity.class);
                    showOnMap2.putExtra("lat", market2.getPosition().latitude);
                    showOnMap2.putExtra("lng", market2.getPosition().longitude);
                    showOnMap2.putExtra("icon", R.drawable.marker_fh);
                    activity2.startActivity(showOnMap2);
                } catch (final Exception ex0) {
                    AppResourceHolder.getInstance().logException(ex0);
                    Toast.makeText(activity2, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
                }

                break;
            }
            // Toggles the chat partner as favourite; the current flag is read first, and the icon
            // is switched to match the new state.
            case 10: {
                final ChatActivity chatActivity = (ChatActivity) target;
                final android.widget.ImageView favoriteButton = (android.widget.ImageView) extra;
                if (chatActivity.currentUser.isFavorite()) {
                    SyncManager.getInstance().setUserFavorite(chatActivity.currentUser.getUserId(), false);
                    androidx.activity.e_2.p(R.drawable.user_favorite_disabled_no_white_border,
                            com.bumptech.glide.Glide.with(chatActivity),
                            favoriteButton);
                } else {
                    SyncManager.getInstance().setUserFavorite(chatActivity.currentUser.getUserId(), true);
                    androidx.activity.e_2.p(R.drawable.user_favorite_no_white_border,
                            com.bumptech.glide.Glide.with(chatActivity),
                            favoriteButton);
                }
                break;
            }
            // Opens the chat for a message in the messenger list; the adapter's source must be the
            // MessengerFragment.
            case 11: {
                final MultiTypeListAdapter adapter = (MultiTypeListAdapter) target;
                final ChatMessage chatMessage = (ChatMessage) extra;
                try {
                    // The chat partner is whichever side is not the logged-in user. Example: with
                    // user key 5, a message from 5 to 9 opens the chat with 9, and a message from
                    // 9 to 5 also opens 9.
                    final int userId = chatMessage.getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue() ? chatMessage.getReceiverUserId() : chatMessage.getAuthorUserId();
                    if (AppUtils.getInstance().isOnline()) {
                        final MessengerFragment messenger = (MessengerFragment) adapter.source;
                        final Intent chat = new Intent(messenger.getActivity(), ChatActivity.class);
                        // Shared-project extras are forwarded only when an image is being shared,
                        // and each key is copied on its own so absent keys are skipped.
                        if (messenger.imageFile != null) {
                            chat.putExtra("image", messenger.imageFile);
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("linkUser"))
                                copyExtra(messenger.getArguments(), chat, "linkUser");
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("chosenProjectId"))
                                copyExtra(messenger.getArguments(), chat, "chosenProjectId");
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("chosenProjectPhoto"))
                                copyExtra(messenger.getArguments(), chat, "chosenProjectPhoto");
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("chosenProjectIdentifier"))
                                copyExtra(messenger.getArguments(), chat, "chosenProjectIdentifier");
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("chosenProjectTiItle"))
                                copyExtra(messenger.getArguments(), chat, "chosenProjectTiItle");
                            if (messenger.getArguments() != null && messenger.getArguments().containsKey("chosenProjectUserId"))
                                copyExtra(messenger.getArguments(), chat, "chosenProjectUserId");
                        }
                        // Shared text is forwarded independently of the image.
                        if (messenger.sharedText != null)
                            chat.putExtra("text", messenger.sharedText);
                        chat.putExtra("userId", userId);
                        messenger.startActivity(chat);
                        // When an image or text was handed over, the hosting activity is finished
                        // after the chat starts; a failure there is logged and does not undo the
                        // started chat.
                        if (messenger.imageFile != null || messenger.sharedText != null) {
                            try {
                                messenger.getActivity().finish();
                            } catch (final Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    } else {
                        // Offline, no chat opens and a retry toast appears.
                        Toast.makeText(((MessengerFragment) adapter.source).getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                } catch (final Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            }
            // Marks a sewing piece type as chosen; the map key is the clicked view itself, so each
            // button must be registered under its own view object.
            case 12: {
                final ProjectFragment innerList = (ProjectFragment) target;
                final HashMap<android.view.View, Integer> indexMap = (HashMap<android.view.View, Integer>) extra;
                innerList.setSewingPieceTypeState(indexMap.get(v), true);
                break;
            }
            // Asks before removing a progress section; only yes runs
            // MultiActionDialogClickListener action 1 with the section's layout, and the dialog
            // cannot be dismissed without an answer.
            case 13: {
                final ProgressTrackingSection section = (ProgressTrackingSection) target;
                final LinearLayout layout = (LinearLayout) extra;
                final AlertDialog.Builder builder = new AlertDialog.Builder(section.host.getContext());
                builder.setTitle(R.string.project_section_remove_section_title);
                builder.setMessage(R.string.project_section_remove_section_text);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.no_button, null);
                builder.setPositiveButton(R.string.yes_button, new MultiActionDialogClickListener(section, 1, layout));
                builder.show();
                break;
            }
            // Cycles the project sort order on each press and stores it per filter. 2 goes to 0, 0
            // goes to 1, and 1 goes to 2 only when a filter other than 0 is active. Example:
            // filter 0 cycles 0, 1, 0; filter 1 cycles 0, 1, 2, 0.
            case 14: {
                final ProjectListFragment innerList = (ProjectListFragment) target;
                final View dialogView = (View) extra;
                innerList.sortOrder = (innerList.sortOrder == 2) ? 0 : ((innerList.sortOrder == 0) ? 1 : ((innerList.filterType != 0) ? 2 : 0));
                if (innerList.sortOrder == 0) {
                    v.findViewById(R.id.projects_order_a_z).setVisibility(View.VISIBLE);
                    innerList.orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_abc);
                    v.findViewById(R.id.projects_order_modification_date).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.projects_order_completion_date).setVisibility(View.GONE);
                    // The preference key follows the filter: 0 maps to the all key, 1 to-sew, 2
                    // in-progress, and any other value to the done key.
                    SyncManager.getInstance().putPrefForUser(0, innerList.filterType == 0 ? "us_projectsOrderAll" : (innerList.filterType == 1 ? "us_projectsOrderToSew" : (innerList.filterType == 2 ? "us_projectsOrderInProgress" : "us_projectsOrderDone")));
                } else if (innerList.sortOrder == 1) {
                    v.findViewById(R.id.projects_order_a_z).setVisibility(View.GONE);
                    v.findViewById(R.id.projects_order_modification_date).setVisibility(View.VISIBLE);
                    innerList.orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_date_edited);
                    dialogView.findViewById(R.id.projects_order_completion_date).setVisibility(View.GONE);
                    SyncManager.getInstance().putPrefForUser(1, innerList.filterType == 0 ? "us_projectsOrderAll" : (innerList.filterType == 1 ? "us_projectsOrderToSew" : (innerList.filterType == 2 ? "us_projectsOrderInProgress" : "us_projectsOrderDone")));
                } else {
                    v.findViewById(R.id.projects_order_a_z).setVisibility(View.GONE);
                    v.findViewById(R.id.projects_order_modification_date).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.projects_order_completion_date).setVisibility(View.VISIBLE);
                    innerList.orderChangeButtonWord.setText(R.string.projects_sort_toast_sort_date_to_be_completed);
                    SyncManager.getInstance().putPrefForUser(2, innerList.filterType == 0 ? "us_projectsOrderAll" : (innerList.filterType == 1 ? "us_projectsOrderToSew" : (innerList.filterType == 2 ? "us_projectsOrderInProgress" : "us_projectsOrderDone")));
                }
                // Order matters: the toast reports the new order, then projects are reloaded and
                // the filter is applied again to the reloaded list.
                innerList.showSortToast();
                innerList.reloadProjects(false, true);
                innerList.filterProjects();
                break;
            }
            // Builds the long-press context menu for a project; extra is the project it acts on.
            case 15: {
                final ProjectListAdapter innerList = (ProjectListAdapter) target;
                final Project project = (Project) extra;
                final View layout = innerList.fragment.getLayoutInflater().inflate(R.layout.dialog_project_context_menu, null);
                final RelativeLayout setInProgress = (RelativeLayout) layout.findViewById(R.id.project_dialog_remove_item_set_in_progress);
                com.bumptech.glide.Glide.with(innerList.getContext()).load(R.drawable.project_state_in_progress).into((ImageView) layout.findViewById(R.id.project_dialog_remove_item_move_image));
                final RelativeLayout setDone = (RelativeLayout) layout.findViewById(R.id.project_dialog_remove_item_set_done);
                com.bumptech.glide.Glide.with(innerList.getContext()).load(R.drawable.project_state_done_thin).into((ImageView) layout.findViewById(R.id.project_dialog_remove_item_done_image));
                final RelativeLayout remove = (RelativeLayout) layout.findViewById(R.id.project_dialog_remove_item_remove);
                com.bumptech.glide.Glide.with(innerList.getContext()).load(R.drawable.trash_medium).into((ImageView) layout.findViewById(R.id.project_dialog_remove_item_remove_image));
                final RelativeLayout copy = (RelativeLayout) layout.findViewById(R.id.project_dialog_copy_item);
                com.bumptech.glide.Glide.with(innerList.getContext()).load(R.drawable.copy).into((ImageView) layout.findViewById(R.id.project_dialog_copy_item_image));
                final RelativeLayout rename = (RelativeLayout) layout.findViewById(R.id.project_dialog_remove_item_rename);
                com.bumptech.glide.Glide.with(innerList.getContext()).load(R.drawable.rename).into((ImageView) layout.findViewById(R.id.project_dialog_remove_item_rename_image));
                final Button cancel = (Button) layout.findViewById(R.id.project_dialog_remove_item_cancel);
                final TextView title = (TextView) layout.findViewById(R.id.project_dialog_remove_item_header);
                final AlertDialog.Builder builder = new AlertDialog.Builder(innerList.getContext());
                builder.setView(layout);
                builder.setTitle(null);
                builder.setCancelable(false);
                // The dialog is created before show so the same instance can be handed to every
                // row's listener.
                final AlertDialog alertDialog = builder.create();
                // A project in state 2 hides the done row and one in state 1 hides the in-progress
                // row; other states show both.
                if (project.getState() == 2) {
                    setDone.setVisibility(View.GONE);
                } else {
                    setDone.setVisibility(View.VISIBLE);
                }
                if (project.getState() == 1) {
                    setInProgress.setVisibility(View.GONE);
                } else {
                    setInProgress.setVisibility(View.VISIBLE);
                }
                title.setText(project.getName());
                // ProjectActionClickListener actions 0, 1 and 2 are in-progress, done and remove;
                // ProjectMenuClickListener modes 0 and 1 are rename and copy, matching the rows
                // they are attached to.
                setInProgress.setOnClickListener(new ProjectActionClickListener(innerList, project, alertDialog, 0));
                setDone.setOnClickListener(new ProjectActionClickListener(innerList, project, alertDialog, 1));
                remove.setOnClickListener(new ProjectActionClickListener(innerList, project, alertDialog, 2));
                rename.setOnClickListener(new ProjectMenuClickListener(innerList, project, copy, alertDialog, 0));
                copy.setOnClickListener(new ProjectMenuClickListener(innerList, project, copy, alertDialog, 1));
                cancel.setOnClickListener(new DialogDismissClickListener(alertDialog, 24));
                alertDialog.show();
                try {
                    // The window is resized only after show(), to 300 dp wide converted to pixels
                    // with wrap-content height.
                    alertDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (final Exception e) {
                    // the dialog keeps its default size if the window cannot be resized
                }
                break;
            }
            // Toggles a fabric row. On an untouched row the first click appends a new blank entry
            // and turns its button into a minus; on a row already used it removes the row's three
            // table rows and its entry.
            case 16: {
                final FabricRow innerList = (FabricRow) target;
                final String materialType = (String) extra;
                if (!innerList.dirty) {
                    innerList.diary.addBlankFabricEntry(false);
                    innerList.dirty = true;
                    com.bumptech.glide.Glide.with(innerList.diary.activity.getContext()).load(R.drawable.minus_big).into(innerList.addButton);
                } else {
                    innerList.diary.factsTable.removeView(innerList.materialRow);
                    innerList.diary.factsTable.removeView(innerList.typeRow);
                    innerList.diary.factsTable.removeView(innerList.sizeRow);
                    innerList.diary.fabricEntries.remove(innerList);
                    // The row's material key is freed only when one was passed, so it can be added
                    // again later.
                    if (materialType != null) innerList.diary.addedFabricKeys.remove(materialType);
                    // When no entries remain or all remaining ones are valid, empty entries are
                    // cleared and one new blank entry is appended; its flag is true only inside a
                    // ProjectFragment whose fabric item list is non-empty and whose entries are
                    // all valid.
                    if (innerList.diary.fabricEntries.size() == 0 || innerList.diary.allEntriesValid()) {
                        innerList.diary.removeEmptyFabricEntries();
                        innerList.diary.addBlankFabricEntry((innerList.diary.activity instanceof ProjectFragment && ((ProjectFragment) innerList.diary.activity).fabricItems != null && ((ProjectFragment) innerList.diary.activity).fabricItems.size() > 0 && innerList.diary.allEntriesValid()));
                    }
                    if (innerList.diary.fabricEntries.size() > 0) {
                        // Surviving entries are renumbered after removal so numbers stay
                        // consecutive, and the buttons are refreshed afterwards.
                        innerList.diary.renumberFabricEntries();
                    }
                    innerList.diary.refreshFabricButtons();
                }
                // Every remaining entry re-evaluates whether its number is shown, on both paths.
                if (innerList.diary.fabricEntries.size() > 0) {
                    for (int i = 0; i < innerList.diary.fabricEntries.size(); i++) {
                        ((FabricRow) innerList.diary.fabricEntries.get(i)).updateNumberVisibility();
                    }
                }
                break;
            }
            // Opens public diaries for a sewing pattern with trimmed designer and pattern names;
            // when offline the click does nothing.
            case 17: {
                final SewingPatternRow fabrics = (SewingPatternRow) target;
                final PatternInfo info = (PatternInfo) extra;
                try {
                    if (AppUtils.getInstance().isOnline()) {
                        final Intent intent = new Intent(fabrics.diary.activity.getContext(), PublicSewingDiariesActivity.class);
                        intent.putExtra("designer", info.getDesigner().trim());
                        intent.putExtra("pattern", info.getPattern().trim());
                        fabrics.diary.activity.startActivity(intent);
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            }
            // Toggles translation for a public diary item in a list; the AtomicBoolean is shared
            // with the holder so the flag survives between clicks.
            case 18: {
                final DiaryItemViewHolder holder = (DiaryItemViewHolder) target;
                final AtomicBoolean toTranslateEn = (AtomicBoolean) extra;
                try {
                    toTranslateEn.set(!toTranslateEn.get());
                    // The item is looked up by the holder's current adapter position, so the click
                    // acts on whatever item the holder shows now.
                    final PublicSewingDiaryItem item = (PublicSewingDiaryItem) ((PublicSewingDiaryFragment) holder.adapterContext.data).sewingItems.get(holder.getAdapterPosition());
                    // Translation language is DE in a German-language app and EN otherwise; a
                    // second click clears it back to null.
                    item.setUseTranslation(item.getUseTranslation() == null ? (AppUtils.getInstance().isGerman() ? "DE" : "EN") : null);
                    // The title is read back from the item after the change so the translated or
                    // original value is shown.
                    holder.title.setText(((PublicSewingDiaryItem) ((PublicSewingDiaryFragment) holder.adapterContext.data).sewingItems.get(holder.getAdapterPosition())).getTitle());
                    if (AppUtils.getInstance().isGerman()) {
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) holder.adapterContext.data).getContext()).load(toTranslateEn.get() ? R.drawable.translate_de_active : R.drawable.translate_de_inactive).into(holder.translateIcon);
                    } else {
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) holder.adapterContext.data).getContext()).load(toTranslateEn.get() ? R.drawable.translate_en_active : R.drawable.translate_en_inactive).into(holder.translateIcon);
                    }
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            }
            // Same toggle on the full diary item screen, which also swaps description and
            // fact-table language.
            case 19: {
                final SwipableDiaryItemFragment fragment = (SwipableDiaryItemFragment) target;
                final AtomicBoolean toTranslateEn = (AtomicBoolean) extra;
                try {
                    toTranslateEn.set(!toTranslateEn.get());
                    if (AppUtils.getInstance().isGerman()) {
                        com.bumptech.glide.Glide.with(fragment.getContext()).load(toTranslateEn.get() ? R.drawable.translate_de_active : R.drawable.translate_de_inactive).into(fragment.translateIcon);
                    } else {
                        com.bumptech.glide.Glide.with(fragment.getContext()).load(toTranslateEn.get() ? R.drawable.translate_en_active : R.drawable.translate_en_inactive).into(fragment.translateIcon);
                    }
                    // Switching on picks the description source: the German app uses draftTitle
                    // when it has text, any other language uses draftText when it has text, and
                    // otherwise the original copy is kept.
                    if (((PublicSewingDiaryItem) fragment.item).getUseTranslation() == null) {
                        ((PublicSewingDiaryItem) fragment.item).setUseTranslation(AppUtils.getInstance().isGerman() ? "DE" : "EN");
                        if (AppUtils.getInstance().isGerman() && !TextUtils.isEmpty(fragment.draftTitle)) {
                            fragment.descriptionText = fragment.draftTitle;
                        } else if (!AppUtils.getInstance().isGerman() && !TextUtils.isEmpty(fragment.draftText)) {
                            fragment.descriptionText = fragment.draftText;
                        } else {
                            fragment.descriptionText = fragment.descriptionCopy;
                        }
                        fragment.factsTable.setLanguage(((PublicSewingDiaryItem) fragment.item).getUseTranslation());
                    } else {
                        ((PublicSewingDiaryItem) fragment.item).setUseTranslation(null);
                        fragment.factsTable.setLanguage(null);
                        fragment.descriptionText = fragment.descriptionCopy;
                    }
                    // Title and description are redrawn from the updated state after either
                    // branch.
                    fragment.titleText.setText(fragment.item.getTitle());
                    fragment.descriptionEdit.setText(fragment.descriptionText);
                    if (fragment.factsTable != null) {
                        fragment.factsTable.setLanguage(((PublicSewingDiaryItem) fragment.item).getUseTranslation());
                    }
                } catch (final Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            }
            // Opens the project behind a diary item and closes the dialog that offered it; the id
            // comes from getId for a Project and from the project identifier for a public diary
            // item.
            case 20: {
                final SwipableDiaryItemFragment fragment = (SwipableDiaryItemFragment) target;
                final AlertDialog alertDialog = (AlertDialog) extra;
                try {
                    final Intent intent = new Intent(fragment.getActivity(), SwipableProjectActivity.class);
                    intent.putExtra("projectId", fragment.item instanceof Project ? ((Project) fragment.item).getId() : ((PublicSewingDiaryItem) fragment.item).getProjectIdentifier());
                    // commentsChanged is set before the new activity starts.
                    fragment.commentsChanged = true;
                    fragment.startActivity(intent);
                    alertDialog.dismiss();
                } catch (final Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                break;
            }
            // Deletes the account only after the confirmation checkbox is ticked and the device is
            // online.
            case 21: {
                final de.quasania.quasania.settings.DeleteAccountActivity deleteAccount = (de.quasania.quasania.settings.DeleteAccountActivity) target;
                final android.widget.CheckBox confirmCheckbox = (android.widget.CheckBox) extra;
                if (confirmCheckbox.isChecked()) {
                    if (AppUtils.getInstance().isOnline()) {
                        // Passwordless accounts get a login-required dialog instead of deletion.
                        if (deleteAccount.passwordless) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(deleteAccount);
                            builder.setTitle(R.string.preferences_account_facebook_login_required_title);
                            builder.setMessage(R.string.preferences_account_facebook_login_required);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.neutral_button, new com.facebook.login.d_2(9, deleteAccount));
                            builder.show();
                        } else if (deleteAccount.passwordField.getVisibility() != View.VISIBLE || deleteAccount.passwordField.getText().toString().length() > 0) {
                            deleteAccount.deleteAccount(null);
                        } else {
                            Toast.makeText(deleteAccount, R.string.preferences_delete_account_password_not_given, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(deleteAccount, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(deleteAccount, R.string.preferences_delete_account_checkbox_not_checked, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 22: {
                final OnlineSettingsFragment host = (OnlineSettingsFragment) target;
                final AlertDialog alertDialog2 = (AlertDialog) extra;
                try {
                    alertDialog2.dismiss();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
                    builder.setCancelable(false);
                    builder.setTitle(R.string.battery_management_info_dialog_title);
                    builder.setMessage(R.string.battery_management_info_dialog_text);
                    builder.setPositiveButton(R.string.ok_button, new DialogActionListener(host, 3));
                    builder.show();
                } catch (final Exception ex3) {
                    AppResourceHolder.getInstance().logException(ex3);
                }
                break;
            }
            // Returns the chosen favourite store's number as the activity result and closes the
            // list; the adapter's source must be the StoreFavoritesActivity.
            case 23: {
                final Store store4 = (Store) extra;
                final Intent result4 = new Intent();
                result4.putExtra("storeId", store4.getStoreNumber());
                final Activity activity4 = (StoreFavoritesActivity) ((MultiTypeListAdapter) target).source;
                activity4.setResult(Activity.RESULT_OK, result4);
                activity4.finish();
                break;
            }
            // Returns the chosen search result, first saving the filters, search term and chosen
            // store for the user.
            case 24: {
                final StoreSearchResultAdapter adapter2 = (StoreSearchResultAdapter) target;
                final Store store2 = (Store) extra;
                final StoreSearchActivity searchActivity = adapter2.activity;
                try {
                    // remember the active filters, the search term and the chosen store
                    String filter = "";
                    if (searchActivity.haberdasheryEnabled) {
                        filter = "h";
                    }
                    if (searchActivity.courseEnabled) {
                        filter = filter.concat("c");
                    }
                    if (searchActivity.fabricEnabled) {
                        filter = filter + "f";
                    }
                    final String filterCodes = searchActivity.sewingMachineEnabled ? filter + "s" : filter;
                    SyncManager.getInstance().putPrefForUser(filterCodes, "storeFinderSearchFilter");
                    SyncManager.getInstance().putPrefForUser(searchActivity.searchField.getText().toString(), "storeFinderSearchTerm");
                    SyncManager.getInstance().putPrefForUser(store2.getStoreNumber(), "storeFinderSearchLatestElement");
                } catch (final Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                final Intent result2 = new Intent();
                result2.putExtra("storeId", store2.getStoreNumber());
                searchActivity.setResult(Activity.RESULT_OK, result2);
                searchActivity.finish();
                break;
            }
            case 25: {
                UserListAdapter.startChat((UserListAdapter) target, (User) extra);
                break;
            }
            case 26: {
                final UserProfileFragment fragment = (UserProfileFragment) target;
                final String url = (String) extra;
                try {
                    final String urlToOpen = ((!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) ? ("http://" + url) : url);
                    final Intent viewMail = new Intent(Intent.ACTION_VIEW);
                    viewMail.setData(Uri.parse(urlToOpen));
                    fragment.startActivity(viewMail);
                } catch (final Exception ex1) {
                    AppResourceHolder.getInstance().logException(ex1);
                    // Any failure, such as no app to handle the link, is logged and a generic
                    // error toast is shown.
                    fragment.showToast(R.string.fail_error_occurred, 0);
                }
                break;
            }

            default: {
                final Fragment fragment = (UserProfileFragment) target;
                final UserAccountLiveInformationUnfinishedProject unfinishedProject = (UserAccountLiveInformationUnfinishedProject) extra;
                // Opens public diaries only when both the pattern name and pattern key have text;
                // the name is sent as designer and the key as pattern.
                if (!TextUtils.isEmpty(unfinishedProject.getPatternName()) && !TextUtils.isEmpty(unfinishedProject.getPatternKey())) {
                    final Intent intent = new Intent(fragment.getContext(), PublicSewingDiariesActivity.class);
                    intent.putExtra("designer", unfinishedProject.getPatternName());
                    intent.putExtra("pattern", unfinishedProject.getPatternKey());
                    fragment.startActivity(intent);
                }
                break;
            }

        }
    }
}
