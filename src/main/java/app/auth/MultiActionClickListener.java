/*
 * Serves as one click handler for several unrelated screens, where the mode decides how the three
 * Object arguments and the callback view are cast and used. Mode 0 confirms the birthdate and
 * country dialog of a new login, and mode 1 flips a comment between its text and a translation.
 * Mode 2 either lists the users who liked a comment or toggles the like, mode 3 offers edit or
 * delete for a comment, and mode 4 opens the target of a notification. Any other mode opens a
 * month-and-year picker for a sewing-history question. Arguments that do not fit the chosen mode
 * fail with a ClassCastException at click time.
 */
package app.auth;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hbb20.CountryCodePicker;

import androidx.activity.e_2;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.background.ServerTask;
import app.comments.CommentListFragment;
import app.comments.ConfirmCommentClickListener;
import app.comments.EditCommentClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.ui.widgets.MultiTypeListAdapter;
import app.views.MonthYearPickerDialog;

import adapters.NotificationsFragment;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.NotificationOverviewItem;
import de.quasania.quasania.pr.InfoNotificationActivity;
import de.quasania.quasania.projects.PublicSewingDiariesActivity;
import de.quasania.quasania.user.SewingDateListener;
import de.quasania.quasania.user.SewingHistoryItem;
import de.quasania.quasania.user.SewingHistoryQuestion;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserListActivity;
import de.quasania.quasania.user.UserListOverlayActivity;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;

import java.io.Serializable;
import java.util.HashMap;

public final class MultiActionClickListener implements View.OnClickListener {


    public final int mode;
    /**
     * The meaning of subject, first, second and view depends wholly on mode, and each branch casts
     * them to the types it needs.
     */
    public final Object subject;
    public final Object first;
    public final Object second;
    public final KeyEvent.Callback view;

    public MultiActionClickListener(Object subject, Object first, Object second, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.first = first;
        this.second = second;
        this.view = view;
    }

    @Override
    public void onClick(View clickedView) {
        switch (mode) {
            case 0:
                LoginActivity activity = (LoginActivity) subject;
                NoMultipleWhitespacesNoIllegalEditText etBirthday = (NoMultipleWhitespacesNoIllegalEditText) first;
                CountryCodePicker countryCodePicker = (CountryCodePicker) second;
                // In this mode the callback view is the dialog itself, so it can be dismissed from
                // here.
                AlertDialog dialog = (AlertDialog) view;
                String birthdate = etBirthday.getText().toString();
                // Upper-casing keeps the country code argument in one letter case whatever case
                // the picker returns.
                String countryCode = countryCodePicker.getSelectedCountryNameCode().toUpperCase();


                // birthdate as dd.MM.yyyy with a year from 1900 to 2099
                if (e_2.y(birthdate, "(((0[1-9])|([1-2][0-9])|(3[0-1]))\\.((0[1-9])|(1[0-2]))\\.((19|20)[0-9][0-9]))")) {
                    dialog.dismiss();
                    // True is stored under newUser1stLogin before startLogin is called, so the
                    // flag is already set whatever the login then does.
                    SyncManager.getInstance().putPrefForUser(true, "newUser1stLogin");
                    // Both consent arguments are TRUE here, followed by the raw birthdate text and
                    // the country code.
                    activity.startLogin(activity.pendingToken, activity.pendingEmail, activity.pendingSource, Boolean.TRUE, Boolean.TRUE, birthdate, countryCode);
                } else {
                    // The dialog is not dismissed on this path, so the user can correct the
                    // birthday field and confirm again.
                    e_2.t(activity, R.string.dialog_enter_birthdate_label,
                            R.string.dialog_enter_birthdate_status_birthday_invalid, R.string.neutral_button, null);
                }


                break;
            case 1:
                // No state is kept between clicks; the text view's current content is the only
                // record of which version is showing.
                CommentListFragment commentListFragment = (CommentListFragment) subject;

                RegularFontTextView commentTextView = (RegularFontTextView) first;
                Comment comment = (Comment) second;
                ImageView view = (ImageView) this.view;

                if (AppUtils.getInstance().isGerman()) {
                    // The shown text decides the direction: if it equals the original, the German
                    // translation replaces it, otherwise the original returns. For example, a
                    // first click shows the translation and a second click restores the original.
                    commentTextView.setText(commentTextView.getText().toString().equals(comment.getText()) ? comment.getTextGermanTranslation() : comment.getText());
                    // The text was already changed above, so this comparison reads the new state:
                    // the original text picks the inactive drawable and the translation picks the
                    // active one.
                    e_2.p(commentTextView.getText().toString().equals(comment.getText()) ? R.drawable.translate_de_inactive
                            : R.drawable.translate_de_active, Glide.with(commentListFragment.getContext()), view);
                } else {
                    // The same toggle, using the English translation whenever the German check is
                    // false.
                    commentTextView.setText(commentTextView.getText().toString().equals(comment.getText()) ? comment.getTextEnglishTranslation() : comment.getText());
                    e_2.p(commentTextView.getText().toString().equals(comment.getText()) ? R.drawable.translate_en_inactive
                            : R.drawable.translate_en_active, Glide.with(commentListFragment.getContext()), view);
                }
                break;
            case 2:

                // These assignments reuse locals declared under mode 1, since the switch shares
                // one scope, so removing those declarations would break this case.
                commentListFragment = (CommentListFragment) subject;
                User itemPoster = (User) first;
                comment = (Comment) second;
                view = (ImageView) this.view;

                try {
                    // When itemPoster's id equals the stored user key, the tap lists the likers
                    // instead of changing the like.
                    if (itemPoster.getUserId() == SyncManager.getInstance().getUserKey()) {
                        // A null or empty liker list ends in a short toast rather than an empty
                        // list screen.
                        if (comment.commentLikingUsers != null && comment.commentLikingUsers.size() != 0) {
                            try {
                                Intent intent = new Intent(commentListFragment.getContext(), UserListOverlayActivity.class);
                                intent.putExtra("mode", 0);
                                intent.putExtra("headerText", commentListFragment.getString(R.string.user_list_comment_liking_users));
                                intent.putExtra("userList", comment.commentLikingUsers);
                                // The highlight extra is added only when the fragment's cache
                                // exists and holds an entry under the comment's getId2 value;
                                // otherwise the list opens without it.
                                if (commentListFragment.itemCache != null) {
                                    if (commentListFragment.itemCache.containsKey(comment.getId2())) {
                                        intent.putExtra("highlight", (Serializable) commentListFragment.itemCache.get(comment.getId2()));
                                    }
                                }
                                commentListFragment.startActivity(intent);
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }


                        } else {
                            Toast.makeText(commentListFragment.getContext(), R.string.comments_nobody_liked_this_comment, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The flag is flipped locally before the comment is queued with
                        // SyncManager, so the new state shows at once without waiting for the
                        // server.
                        boolean likedByMe = !comment.isLikedByMe();
                        comment.setLikedByMe(likedByMe);
                        SyncManager.getInstance().queueUnfavorComment(comment);
                        // The heart image follows the new flag: like_heart when liked, the
                        // inactive drawable when not.
                        Glide.with(commentListFragment.getContext())
                                .load(likedByMe ? R.drawable.like_heart
                                        : R.drawable.public_sewing_item_liked_inactive)
                                .into(view);
                    }
                } catch (Exception e) {
                    // Any failure in either path, including a null poster or comment, is logged
                    // and the click does nothing more.
                    AppResourceHolder.getInstance().logException(e);
                }

                break;
            case 3:

                commentListFragment = (CommentListFragment) subject;
                comment = (Comment) first;
                LightFontTextView commentDateView = (LightFontTextView) second;
                commentTextView = (RegularFontTextView) this.view;

                // This cancelable dialog has three choices: cancel only closes it, edit gets the
                // fragment, comment and both views, and delete goes to ConfirmCommentClickListener
                // in mode 0.
                AlertDialogBuilder builder = new AlertDialogBuilder(commentListFragment.getContext());
                builder.setTitle(R.string.edit_comment_dialog_title);
                builder.setMessage(R.string.edit_comment_dialog_text);
                builder.setNeutralButton(R.string.cancel_button, null);
                builder.setNegativeButton(R.string.edit_comment_dialog_option_edit, new EditCommentClickListener(commentListFragment, comment, commentDateView, commentTextView));
                builder.setPositiveButton(R.string.edit_comment_dialog_option_delete, new ConfirmCommentClickListener(commentListFragment, comment, 0));
                builder.setCancelable(true);
                builder.show();
                break;
            case 4:

                MultiTypeListAdapter adapter = (MultiTypeListAdapter) subject;
                // Mode 4 expects adapter.source to be a NotificationsFragment, since every
                // branch below casts it.
                Object source = adapter.source;
                Boolean clearNotification = (Boolean) first;
                NotificationOverviewItem item = (NotificationOverviewItem) second;

                // The notification is cancelled when first is TRUE, or when first is null and the
                // item has an id; FALSE never cancels. For example, null with id 7 cancels it,
                // while FALSE with id 7 keeps it.
                if ((clearNotification == null && item.getNotificationId() != null) || (clearNotification != null && clearNotification)) {
                    try {
                        NotificationManager notificationManager =
                                (NotificationManager) ((NotificationsFragment) source).getActivity()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is unboxed here, so a null id with first TRUE throws, and the
                        // exception is only logged.
                        notificationManager.cancel(item.getNotificationId());
                    } catch (Exception exc) {
                        AppResourceHolder.getInstance().logException(exc);
                    }

                }
                // When offline, only a long toast appears and nothing opens, but the cancel above
                // has already run.
                if (!AppUtils.getInstance().isOnline()) {
                    Toast.makeText(((NotificationsFragment) source).getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                } else {
                    try {

                        // A missing payload, a non-String value or a null value all throw here and
                        // are logged by the outer catch.
                        switch ((String) item.getPayload().get("startFunction")) {
                            case "openUser":
                                if (AppUtils.getInstance().isOnline()) {
                                    Intent intent = new Intent(((NotificationsFragment) source).getActivity(), UserAccountActivity.class);
                                    // Every payload entry is copied into the intent extras through
                                    // toBundle.
                                    intent.putExtras(MultiTypeListAdapter.toBundle(item.getPayload()));
                                    ((NotificationsFragment) source).startActivity(intent);
                                } else {
                                    AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                    builder2.setTitle(R.string.menu_notification_details_internet_required_title);
                                    builder2.setMessage(R.string.menu_notification_details_internet_required_message);
                                    builder2.setNeutralButton(R.string.cancel_button, null);
                                    builder2.setPositiveButton(R.string.retry_button, null);
                                    builder2.show();
                                }
                                break;
                            case "userDiary":
                                if (AppUtils.getInstance().isOnline()) {
                                    Intent intent = new Intent(((NotificationsFragment) source).getActivity(), UserAccountActivity.class);
                                    // userDiary opens the account screen on tab index 1 for the
                                    // item's subject id.
                                    intent.putExtra("userId", item.getSubjectId());
                                    intent.putExtra("openTab", 1);
                                    ((NotificationsFragment) source).startActivity(intent);
                                } else {
                                    AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                    builder2.setTitle(R.string.menu_notification_details_internet_required_title);
                                    builder2.setMessage(R.string.menu_notification_details_internet_required_message);
                                    builder2.setNeutralButton(R.string.cancel_button, null);
                                    builder2.setPositiveButton(R.string.retry_button, null);
                                    builder2.show();
                                }

                                break;
                            case "userList":
                                // userList builds its intent before any online check, and it
                                // checks connectivity only when a payload is present.
                                Intent intent = new Intent(((NotificationsFragment) source).getActivity(), UserListActivity.class);
                                if (item.getPayload() != null) {
                                    intent.putExtras(MultiTypeListAdapter.toBundle(item.getPayload()));

                                    // A mode sent in the payload wins, and mode 2 is used only
                                    // when the payload has none.
                                    if (!intent.hasExtra("mode")) {
                                        intent.putExtra("mode", 2);
                                    }
                                    if (AppUtils.getInstance().isOnline()) {
                                        ((NotificationsFragment) source).startActivity(intent);
                                    } else {
                                        AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                        builder2.setTitle(R.string.menu_notification_details_internet_required_title);
                                        builder2.setMessage(R.string.menu_notification_details_internet_required_message);
                                        builder2.setNeutralButton(R.string.cancel_button, null);
                                        builder2.setPositiveButton(R.string.retry_button, null);
                                        builder2.show();
                                    }

                                } else {
                                    // Without a payload, the list opens in mode 2 with no online
                                    // check.
                                    intent.putExtra("mode", 2);
                                    ((NotificationsFragment) source).startActivity(intent);
                                }
                                break;
                            case "showInfoNotification":
                                intent = new Intent(((NotificationsFragment) source).getActivity(), InfoNotificationActivity.class);
                                // Info notifications open with or without a payload and skip the
                                // connectivity check.
                                if (item.getPayload() != null) {
                                    intent.putExtras(MultiTypeListAdapter.toBundle(item.getPayload()));
                                }
                                ((NotificationsFragment) source).startActivity(intent);
                                break;

                            case "diary_favs":
                                intent = new Intent(((NotificationsFragment) source).getActivity(), PublicSewingDiariesActivity.class);
                                if (item.getPayload() != null) {
                                    intent.putExtras(MultiTypeListAdapter.toBundle(item.getPayload()));
                                }
                                if (AppUtils.getInstance().isOnline()) {
                                    ((NotificationsFragment) source).startActivity(intent);
                                } else {
                                    AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                    builder2.setTitle(R.string.menu_notification_details_internet_required_title);
                                    builder2.setMessage(R.string.menu_notification_details_internet_required_message);
                                    builder2.setNeutralButton(R.string.cancel_button, null);
                                    builder2.setPositiveButton(R.string.retry_button, null);
                                    builder2.show();
                                }
                                break;
                            case "diary":

                                // A diary notification acts only when its payload holds loadItem
                                // or loadOwnItem and also preloadItems; any other diary payload is
                                // ignored.
                                if (item.getPayload() != null && (item.getPayload().containsKey("loadItem") || item.getPayload().containsKey("loadOwnItem"))) {
                                    if (item.getPayload().containsKey("preloadItems")) {
                                        if (AppUtils.getInstance().isOnline()) {
                                            // The progress dialog is shown before the task starts
                                            // and is handed to ServerTask along with the payload
                                            // bundle.
                                            ProgressDialog progressDialog = new ProgressDialog(((NotificationsFragment) source).getActivity(), R.style.ProgressDialogStyle);
                                            progressDialog.setMessage(((NotificationsFragment) source).getString(R.string.menu_notification_loading_diary_entires));
                                            progressDialog.show();
                                            // The thread-pool executor lets this AsyncTask run in
                                            // parallel instead of queueing behind others on the
                                            // serial default executor.
                                            new ServerTask(((NotificationsFragment) source).getActivity(), MultiTypeListAdapter.toBundle(item.getPayload()), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                            builder2.setTitle(R.string.menu_notification_details_internet_required_title);
                                            builder2.setMessage(R.string.menu_notification_details_internet_required_message);
                                            builder2.setNeutralButton(R.string.cancel_button, null);
                                            builder2.setPositiveButton(R.string.retry_button, null);
                                            builder2.show();
                                        }

                                    }
                                }
                                break;
                            case "marketFinder":
                                intent = new Intent(((NotificationsFragment) source).getActivity(), MarketFinderActivity.class);
                                intent.putExtras(MultiTypeListAdapter.toBundle(item.getPayload()));
                                ((NotificationsFragment) source).startActivity(intent);
                                break;
                            // REGISTRATION shows a non-cancelable dialog from
                            // dialog_first_successful_login, and its only button has a null
                            // listener, so it just closes the dialog.
                            case "REGISTRATION":
                                LayoutInflater inflater = ((NotificationsFragment) source).getActivity().getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_first_successful_login, null);
                                AlertDialogBuilder builder2 = new AlertDialogBuilder(((NotificationsFragment) source).getActivity());
                                builder2.setView(dialogView);
                                builder2.setCustomTitle(null);
                                builder2.setCancelable(false);
                                builder2.setNegativeButton(R.string.new_user_first_successful_login_button, null);
                                builder2.show();
                                break;
                            // Unknown startFunction values do nothing.
                            default:
                                break;
                        }

                    } catch (Exception exc) {
                        AppResourceHolder.getInstance().logException(exc);
                    }
                }
                break;
            default:
                UserProfileFragment subjectFragment = (UserProfileFragment) subject;
                SewingHistoryQuestion question = (SewingHistoryQuestion) first;
                // Maps a question id to the saved history item for that question, which is used to
                // preset the picker.
                HashMap<Integer, SewingHistoryItem> historyItems = (HashMap<Integer, SewingHistoryItem>) second;
                Button clickedButton = (Button) this.view;
                boolean showPicker = false;
                // The block below sets exactly one of these flags, unless it throws something
                // other than a NullPointerException.
                boolean parentAnswerMissing = false;

                // a question with a parent may only be answered after its parent; missing views count as answered
                try {

                    if (question.getParent() != null) {
                        // The checks run in order and the first hit wins: a visible text field
                        // that is blank after trimming, then a visible date button without exactly
                        // two date parts, then a mid-group parent whose box is unticked, then a
                        // late-group parent whose box is ticked.
                        if (subjectFragment.questionAnswerFieldsById.get(question.getParent()).getVisibility() == View.VISIBLE && TextUtils.isEmpty(subjectFragment.questionAnswerFieldsById.get(question.getParent()).getText().toString().trim())) {
                            parentAnswerMissing = true;
                        } else if (subjectFragment.questionButtonsById.get(question.getParent()).getVisibility() == View.VISIBLE &&
                                (!subjectFragment.questionDatePartsById.containsKey(question.getParent()) || subjectFragment.questionDatePartsById.get(question.getParent()).length != 2)) {
                            parentAnswerMissing = true;
                        } else if (SewingHistoryQuestion.isMidGroup(subjectFragment.questionTypesById.get(question.getParent())) && !subjectFragment.questionCheckBoxesById.get(question.getParent()).isChecked()) {
                            parentAnswerMissing = true;
                        } else if (SewingHistoryQuestion.isLateGroup(subjectFragment.questionTypesById.get(question.getParent())) && subjectFragment.questionCheckBoxesById.get(question.getParent()).isChecked()) {
                            parentAnswerMissing = true;
                        } else {
                            showPicker = true;
                        }
                    } else {
                        showPicker = true;
                    }
                } catch (NullPointerException npe) {
                    // A parent with a filled text field but no entry in the button map also ends
                    // up here through the next lookup, so it opens the picker as well.
                    showPicker = true;
                }

                if (parentAnswerMissing) {
                    try {
                        subjectFragment.showToast(R.string.user_account_edit_reply_to_parent_answer_first, Toast.LENGTH_LONG);
                        // The scroll target prefers the parent's text field over its button, and a
                        // null lookup here only leaves the screen unscrolled after the toast.
                        if (subjectFragment.questionAnswerFieldsById.containsKey(question.getParent())) {
                            subjectFragment.scrollToView(subjectFragment.questionAnswerFieldsById.get(question.getParent()));
                        } else if (subjectFragment.questionButtonsById.containsKey(question.getParent())) {
                            subjectFragment.scrollToView(subjectFragment.questionButtonsById.get(question.getParent()));
                        }
                    } catch (NullPointerException npe) {
                        // the picker stays closed
                    }
                }


                if (showPicker) {
                    MonthYearPickerDialog pd = new MonthYearPickerDialog();
                    // Year and month are preset separately, so an item with only a year leaves the
                    // picker's month at its own value.
                    if (historyItems.containsKey(question.getId()) && historyItems.get(question.getId()).getDateYear() != null) {
                        pd.selectedYear = historyItems.get(question.getId()).getDateYear();
                    }
                    if (historyItems.containsKey(question.getId()) && historyItems.get(question.getId()).getDateMonth() != null) {
                        pd.selectedMonth = historyItems.get(question.getId()).getDateMonth();
                    }
                    pd.dateSetListener = new SewingDateListener(subjectFragment, clickedButton, question);
                    // The tag includes the question id, for example MonthYearPickerDialog42 for id
                    // 42, so pickers for different questions get distinct tags.
                    pd.show(subjectFragment.getActivity().getSupportFragmentManager(), "MonthYearPickerDialog" + String.valueOf(question.getId()));
                }
        }
    }


}
