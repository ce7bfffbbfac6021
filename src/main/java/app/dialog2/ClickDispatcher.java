/*
 * Routes clicks from many unrelated screens through one listener class: the integer kind fixed at
 * construction picks a branch in onClick, and that branch casts target to the type it expects and
 * acts on its fields and methods. The branches cancel dialogs, clear a text field or toggle
 * password masking, show date-picker hints, page a comment list, close screens, start other
 * activities and toggle a user filter. Kind and target are the only state, and neither changes
 * after construction. Some branches catch any exception and hand it to AppResourceHolder's
 * logException, so a failed click there leaves the screen unchanged instead of crashing.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.login.DeviceAuthDialog;

import app.account.OnlineSettingsFragment;
import app.auth.PickerClickListener;
import app.checks.ComparisonUtils;
import app.comments.CommentListFragment;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.textfield.ClearTextIconDelegate;
import app.textfield.IconClickDelegate;
import app.textfield.PasswordToggleDelegate;
import adapters.MessengerFragment;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.pr.InfoActivity;
import de.quasania.quasania.projects.FactsTable;
import de.quasania.quasania.projects.FabricRow;
import de.quasania.quasania.projects.ProjectFragment;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;
import de.quasania.quasania.projects.PublishInfoActivity;
import de.quasania.quasania.settings.CountryPickerPreference;
import de.quasania.quasania.settings.DeleteAccountActivity;
import de.quasania.quasania.user.UserListActivity;
import de.quasania.quasania.user.UserListFragment;

import java.util.ArrayList;

public final class ClickDispatcher implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Object source = this.target;
        Intent intent;

        // Any kind outside 0 to 16 falls through to the default branch, which expects a
        // UserListFragment as target.
        switch (kind) {
            case 0:
                CancelableDialog cancelableDialog = (CancelableDialog) source;
                ComparisonUtils.checkParameterNotNull(cancelableDialog, "this$0");
                cancelableDialog.cancel();
                return;

            case 1:
                DeviceAuthDialog deviceAuthDialog = (DeviceAuthDialog) source;
                int defaultInt = DeviceAuthDialog.DEFAULT_VALUE;
                ComparisonUtils.checkParameterNotNull(deviceAuthDialog, "this$0");
                deviceAuthDialog.onCancel();
                return;

            // Leert das Textfeld.
            case 2:
                // Does nothing when the delegate has no EditText attached, so the icon state is
                // only refreshed for a present field.
                ClearTextIconDelegate searchBox = (ClearTextIconDelegate) source;
                EditText editField = searchBox.editText;
                if (editField != null) {

                    Editable editableText = editField.getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                    searchBox.refreshIconState();
                }
                return;

            case 3:
                IconClickDelegate iconDelegate = (IconClickDelegate) source;
                iconDelegate.onIconClicked();
                return;

            // Passwort ein- oder ausblenden.
            case 4:
                PasswordToggleDelegate inputWithPassword = (PasswordToggleDelegate) source;
                EditText passwordInput = inputWithPassword.editText;
                if (passwordInput != null) {
                    // The cursor position is read before the transformation method is swapped and
                    // restored afterwards, so the cursor stays in place when masking is toggled; a
                    // value of -1, meaning no selection, is not restored.
                    int count = passwordInput.getSelectionEnd();
                    EditText _passwordInput = inputWithPassword.editText;
                    boolean cond = false;
                    // The field counts as masked only when its current transformation is a
                    // PasswordTransformationMethod; removing it shows plain text, and any other
                    // state, including none, switches masking on.
                    if (_passwordInput != null && _passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        cond = true;
                    }
                    if (cond) {
                        inputWithPassword.editText.setTransformationMethod(null);
                    } else {
                        inputWithPassword.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (count >= 0) {
                        inputWithPassword.editText.setSelection(count);
                    }
                    // Runs after the switch so the icon reflects the new masking state.
                    inputWithPassword.refreshIconState();
                }
                return;

            // Zeigt die Felder zur Falsch-Positiv-Meldung der Geräteprüfung.
            case 5:
                View deviceCheckView = (View) source;
                int mainValue = MainActivity.defaultFlags;
                try {
                    // Shows the fields for reporting a false positive and hides the not-rooted
                    // button; if either view is missing, the exception is logged and the click has
                    // no effect.
                    deviceCheckView.findViewById(R.id.device_check_false_positive_fields).setVisibility(View.VISIBLE);
                    deviceCheckView.findViewById(R.id.device_check_false_positive_not_rooted_button).setVisibility(View.GONE);
                } catch (Exception data) {
                    AppResourceHolder.getInstance().logException(data);
                }
                return;

            // Hinweis zur Wahl des Jahres im Datumsfeld.
            case 6:
                PickerClickListener pickerClickListener = (PickerClickListener) source;
                // API levels up to 22 get a different year-selection hint from 23 and newer; this
                // branch reaches the context through the listener's activity field, while case 8
                // uses the target itself as the context.
                if (Build.VERSION.SDK_INT <= 22) {
                    Toast.makeText((LoginActivity) pickerClickListener.activity, R.string.datepicker_dialog_help_choose_year_api_21_22, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText((LoginActivity) pickerClickListener.activity, R.string.datepicker_dialog_help_choose_year_api_23_and_newer, Toast.LENGTH_LONG).show();
                }
                return;

            // Listenansicht "Mehr anzeigen [button]"
            case 7:
                CommentListFragment commentListFragment = (CommentListFragment) source;
                // The button is removed first so that the layout's child count equals the number
                // of comment views shown, which the paging below relies on.
                commentListFragment.commentListLayout.removeView(commentListFragment.showMoreButton);
                if (commentListFragment.comments.size() > commentListFragment.commentListLayout.getChildCount()) {
                    // Adds at most 50 comments per click, capped at the list size: with 120
                    // comments and 50 shown the target is 100, so comments 50 to 99 are added.
                    int size = commentListFragment.commentListLayout.getChildCount() + 50;
                    if (size > commentListFragment.comments.size()) {
                        size = commentListFragment.comments.size();
                    }
                    int count = commentListFragment.commentListLayout.getChildCount();
                    while (count < size) {
                        commentListFragment.addCommentView((Comment)commentListFragment.comments.get(count), false);
                        count++;
                    }
                }
                if (commentListFragment.commentListLayout.getChildCount() < commentListFragment.comments.size()) {
                    // When exactly one comment would remain hidden, it is added directly instead
                    // of showing the button again: with 101 comments and 100 shown, the last one
                    // is appended and no button returns.
                    if (commentListFragment.commentListLayout.getChildCount() + 1 == commentListFragment.comments.size()) {
                        commentListFragment.addCommentView((Comment)commentListFragment.comments.get(commentListFragment.commentListLayout.getChildCount()), false);
                    } else {
                        commentListFragment.commentListLayout.removeView(commentListFragment.showMoreButton);
                        if (commentListFragment.showMoreButton.getParent() != null) {
                            commentListFragment.commentListLayout.removeView(commentListFragment.showMoreButton);
                        }
                        // Re-adds the button as the last child so it stays below the comments;
                        // addView needs a view without a parent, hence the removals just before.
                        commentListFragment.commentListLayout.addView(commentListFragment.showMoreButton);
                    }
                }
                return;

            // Hinweis zur Wahl des Jahres im Datumsfeld.
            case 8:
                if (Build.VERSION.SDK_INT <= 22) {
                    Toast.makeText((Context) source, R.string.datepicker_dialog_help_choose_year_api_21_22, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText((Context) source, R.string.datepicker_dialog_help_choose_year_api_23_and_newer, Toast.LENGTH_LONG).show();
                }
                return;

            // MessengerFragment
            case 9:
                Fragment messengerFragment = (MessengerFragment) source;
                int messengerValue = MessengerFragment.INITIAL_STATE;

                // The toast prompts the user to pick a recipient before the user list opens in
                // choose mode on the favorites tab.
                Toast toast = Toast.makeText(messengerFragment.getActivity(), R.string.message_new_toast_select, Toast.LENGTH_LONG);
                toast.show();

                intent = new Intent(messengerFragment.getActivity(), UserListActivity.class);
                intent.putExtra("chooseUser", true);
                intent.putExtra("mode", 2);
                intent.putExtra("openTab", "openTabMyFavorites");
                // The picked user comes back to this fragment's onActivityResult under this
                // request code, so the code there must match.
                messengerFragment.startActivityForResult(intent, 47131);
                return;

            case 10:
                InfoActivity infoActivity = (InfoActivity) source;
                int infoValue = InfoActivity.DEFAULT_VALUE;
                infoActivity.finish();
                return;

            // Wizard button
            case 11:
                FabricRow fabricRow = (FabricRow) source;
                FactsTable diaryFactsController = fabricRow.diary;
                // Returns the fabric units for the facts table; rows are rebuilt only for a
                // non-null, non-empty list, but the wizard button and its label are hidden in
                // every case.
                ArrayList fabricUnits = ((ProjectFragment) diaryFactsController.activity).summarySection.updateFactsTable(null, Boolean.TRUE);
                if (fabricUnits != null && fabricUnits.size() > 0) {
                    diaryFactsController.removeEmptyFabricEntries();
                    diaryFactsController.rebuildRows(fabricUnits);
                    diaryFactsController.refreshViews();
                }
                // 8 is View.GONE, so the wizard controls also stop taking up layout space.
                fabricRow.wizardButton.setVisibility(8);
                fabricRow.wizardButtonWord.setVisibility(8);
                return;

            // Reload
            case 12:
                androidx.recyclerview.widget.ListScrollListener recyclerViewHolder = (androidx.recyclerview.widget.ListScrollListener) source;
                // The listener's screen field must hold a PublicSewingDiaryFragment, otherwise the
                // cast fails before anything reloads.
                PublicSewingDiaryFragment sewingInProgressFragment = (PublicSewingDiaryFragment) recyclerViewHolder.screen;
                int diaryValue = PublicSewingDiaryFragment.DEFAULT_SORT_MODE;
                sewingInProgressFragment.loadItems();
                return;

            case 13:
                PublishInfoActivity publishInfoActivity = (PublishInfoActivity) source;
                int publishValue = PublishInfoActivity.DEFAULT_VALUE;
                publishInfoActivity.finish();
                return;

            case 14:
                CountryPickerPreference picker = (CountryPickerPreference) source;
                // Opens the picker's country selection dialog with a null argument.
                picker.countryCodePicker.launchCountrySelectionDialog(null);
                return;

            case 15:
                DeleteAccountActivity deleteAccountActivity = (DeleteAccountActivity) source;
                int deleteValue = DeleteAccountActivity.REQUEST_CODE;
                deleteAccountActivity.finish();
                return;

            // Öffnet eine externe Webseite mit der Erklärung wie die Betterien-Optimisierung temporär abgeschaltet werden kann.
            case 16:
                Fragment fragment = (OnlineSettingsFragment) source;
                int settingsValue = OnlineSettingsFragment.NO_FLAGS;

                try {
                    // The page language follows the app's isGerman check: German users get one
                    // page, all others the second.
                    boolean isGerman = AppUtils.getInstance().isGerman();
                    String url =
                            isGerman ? "https://www.sewing-guide.example/android-batterieoptimierung-abschalten/" : "https://www.craft-app.example/disable-battery-optimization/";
                    Uri webUrl = Uri.parse(url);
                    intent = new Intent("android.intent.action.VIEW", webUrl);
                    // When no activity can handle the VIEW intent, startActivity throws; the
                    // exception is logged and a toast tells the user that no browser was found.
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Context context = fragment.getContext();
                    Toast.makeText(context, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                }
                return;

            // Filter ein- oder ausblenden
            default:
                UserListFragment userListFragment = (UserListFragment) source;
                int listMode = UserListFragment.DEFAULT_LIST_MODE;
                try {
                    // Closing the filter area reapplies the filter at once, so the list reflects
                    // the current filter settings.
                    if (userListFragment.filterArea.getVisibility() == View.VISIBLE) { // Schliesse den Filter.
                        userListFragment.filterArea.setVisibility(View.GONE);

                        userListFragment.filterUsers();
                    } else {
                        // Open the filter.
                        userListFragment.filterArea.setVisibility(View.VISIBLE);
                        // Opening the filter filters immediately only when a search term is
                        // already typed; with an empty term the search field gets focus instead.
                        if (userListFragment.searchTerm.getText().toString().length() > 0) {
                            userListFragment.filterUsers();
                        } else {
                            userListFragment.searchTerm.requestFocus();
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
        }
    }

    /**
     * The target must be of the type that the branch for this kind casts to, otherwise onClick
     * throws a ClassCastException on the first click.
     */
    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    public final Object target;
}
