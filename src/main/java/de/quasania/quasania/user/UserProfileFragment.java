/*
 * Shows one user's profile inside the account activity and lets the owner edit and submit it.
 * onCreate loads the user from the fragment arguments. onCreateView binds the views and, when
 * online, starts SyncTask. populateProfile then fills the read-only view from a
 * UserAccountLiveInformation. showEditMode builds the question form once, fills it from
 * liveInformation and records a text snapshot; toggleEditOrSave and handleBack compare a fresh
 * snapshot with it to choose between restarting, submitting through AsyncActionTask or asking the
 * user. Photo changes go through the camera or gallery, then cropping in ManipulateImageActivity,
 * then loadPhoto, and most methods cast the attached listener to UserAccountActivity to change its
 * views.
 */
package de.quasania.quasania.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.InputTextWatcher;
import androidx.core.content.FileProvider;

import app.auth.MultiActionClickListener;
import callbacks.ImageLoadedCallback;
import app.comments.ActionClickListener;
import app.comments.ProgressDialogHandler;
import app.core.PreloadDefaults;
import app.dialog.DialogDismissClickListener;
import app.dialog.SyncTask;
import app.dialog.ViewClickHandler;
import listeners.CheckedChangeListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.dialog2.AsyncActionTask;
import app.dialog2.TouchFocusListener;
import touch.DropdownTouchListener;
import app.ui.widgets.SwitchCheckListener;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.projects.EditDialogClickListener;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Implements PreloadDefaults only as a source of constants here: launchCamera passes its
 * keyPrefixF to FileProvider as the authority.
 */
public class UserProfileFragment extends Fragment implements PreloadDefaults {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Request codes shared by startActivityForResult and onActivityResult. Gallery and camera
     * results lead on to the crop screen, and the crop screen's result comes back under
     * REQUEST_CODE_CROP, so the three values must stay distinct.
     */
    private static final int REQUEST_CODE_GALLERY = 523;
    private static final int REQUEST_CODE_CAMERA = 345;
    private static final int REQUEST_CODE_CROP = 571;
    /**
     * The only request code onRequestPermissionsResult reacts to; a grant there calls launchCamera
     * directly.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 132;

    /**
     * Set in onAttach and cleared in onDetach. Every use checks it for null first and then casts
     * it to UserAccountActivity, so a host of another type would fail at that cast rather than in
     * onAttach.
     */
    public OnUserProfileFragmentInteractionListener listener;

    public User user;
    /**
     * Assigned outside this class. showEditMode returns early while it is null, and
     * buildEditQuestions, setupSocialField and buildStateSnapshot read contact values, saved
     * answers and facts from it, so they rely on it being set before edit mode is entered.
     */
    public UserAccountLiveInformation liveInformation = null;
    public RegularFontTextView fetchingStatusView;
    public EditText shownNameEditView;
    public NoMultipleWhitespacesNoIllegalEditText shownNameEdit;
    public NoMultipleWhitespacesNoIllegalEditText lovesSewingEdit;
    public CheckBox showAgeCheckBox;
    public LinearLayout projectListLayout;
    public TextView projectListIntro;
    public TextView projectListButton;
    public TextView fetchingStatusText;
    public TextView notOnlineWarning;
    public ScrollView scrollView;
    /**
     * Compared in showToast against the current time; while it is null no toast is held back.
     */
    public Long lastToastTime = null;
    /**
     * Language code of the profile content, read from the "profileLang" argument with "DE" as
     * default. setLanguage replaces it, and toggleEditOrSave compares it with the app language
     * before entering edit mode.
     */
    public String profileLanguage;
    /**
     * Snapshot text taken by buildStateSnapshot(true) at the end of buildEditQuestions. Later
     * snapshots of the edit widgets are compared with it to decide whether anything changed.
     */
    public String initialState = "";
    /**
     * Each map links a TextView or EditText to the string resource id of its text or hint, so
     * setLanguage can reload every registered string from localizedResources when the profile
     * language changes. Both maps are created in onCreate only when arguments are present.
     */
    public HashMap hintEditTexts;
    public HashMap titleTextViews;
    public String countryCode;
    /**
     * Created lazily in setupSocialField from countryCode, which onCreateView limits to DE, CH or
     * AT.
     */
    public PhoneNumberFormattingTextWatcher phoneNumberWatcher;
    /**
     * Guards buildEditQuestions, which adds rows and map entries each time it runs, so the form is
     * built only on the first showEditMode.
     */
    public boolean questionsBuilt = false;
    /**
     * Flipped by showEditMode and flipped back by cancelEdit; toggleEditOrSave and handleBack
     * branch on it.
     */
    public boolean inEditMode = false;
    /**
     * Visibility of sewingProfileIntro saved by showEditMode just before hiding it; cancelEdit
     * restores exactly that value.
     */
    public int savedPhotoVisibility;
    /**
     * Resources for the profile language, German for "DE" and English for anything else, so
     * headers, hints and the yes label follow the profile and not the app locale.
     */
    public Resources localizedResources;

    public RelativeLayout contactContainer;
    public TextView facebookContactText;
    public LinearLayout facebookContactLayout;
    public TextView instagramContactText;
    public LinearLayout instagramContactLayout;
    public TextView pinterestContactText;
    public LinearLayout pinterestContactLayout;
    public TextView twitterContactText;
    public LinearLayout twitterContactLayout;
    public TextView websiteContactText;
    public LinearLayout websiteContactLayout;
    public TextView youtubeContactText;
    public LinearLayout youtubeContactLayout;
    public TextView lovesSewingText;
    public LinearLayout questionsContainer;
    public LinearLayout contactListLayout;
    public Button addContactButton;
    public RelativeLayout profileInfoLayout;
    public RelativeLayout sewingProfileIntro;
    public RelativeLayout sewingProfileLayout;
    public RelativeLayout editModeLayout;
    /**
     * View-mode bars, one per fact, ten in all. setStartSewingBar sets them from getFacts() and
     * toggles sewingStartViews and sewingEndViews at the same index.
     */
    public final SeekBar[] sewingStartBars = new SeekBar[10];
    /**
     * Edit-mode bars. setEndSewingBar sets them and toggles factStartViews and factEndViews at the
     * same index; submitProfile and buildStateSnapshot read their progress in index order.
     */
    public final SeekBar[] sewingEndBars = new SeekBar[10];
    public final View[] sewingStartViews = new View[10];
    public final View[] sewingEndViews = new View[10];
    public final View[] factStartViews = new View[10];
    public final View[] factEndViews = new View[10];
    public LinearLayout historyLog;
    /**
     * Current type label of each contact spinner. addContactField walks its keys to remove a newly
     * taken type from every other spinner.
     */
    public final HashMap<AppCompatSpinner, String> contactTypeBySpinner = new HashMap<>();
    /**
     * Per-question widgets keyed by question id, filled by buildEditQuestions. The enabling pass
     * looks child rows up here, and submitProfile reads answers, checkboxes and question types
     * from these maps.
     */
    public final HashMap<Integer, TextView> questionLabelsByid = new HashMap<>();
    public final HashMap<Integer, TextView> questionSubtitlesById = new HashMap<>();
    public final HashMap<Integer, TextView> questionDatesById = new HashMap<>();
    /**
     * Chosen date per question as an array of {year, month}, in that order. buildEditQuestions
     * stores saved dates here, and submitProfile only sends arrays of length 2.
     */
    public final HashMap<Integer, Integer[]> questionDatePartsById = new HashMap<>();
    public final HashMap<Integer, EditText> questionAnswerFieldsById = new HashMap<>();
    public final HashMap<Integer, Button> questionButtonsById = new HashMap<>();
    public final HashMap<Integer, CheckBox> questionCheckBoxesById = new HashMap<>();
    public final HashMap<Integer, Integer> questionTypesById = new HashMap<>();
    /**
     * Each contact spinner mapped to the EditText in the same row. submitProfile reads type and
     * value through it, and buildStateSnapshot writes each pair into the snapshot.
     */
    public final HashMap contactSpinnerToField = new HashMap();
    /**
     * Child question id to parent id; childQuestionIdsByParent below holds the reverse, parent id
     * to child ids in question order. Both are used to enable children and to check parents on
     * submit.
     */
    public final HashMap<Integer, Integer> parentQuestionIdById = new HashMap<>();
    public final HashMap<Integer, ArrayList<Integer>> childQuestionIdsByParent = new HashMap<>();
    /**
     * Contact type labels with no saved value, added in the order website, Instagram, Facebook,
     * Twitter, YouTube, Pinterest. addContactField takes from the front, and submitProfile sends
     * an empty value for every type still listed here and not set by a row.
     */
    public final ArrayList unusedContactTypes = new ArrayList();
    /**
     * Saved contact values by type label. Being a LinkedHashMap, its insertion order decides the
     * order in which buildEditQuestions adds the contact rows.
     */
    public final LinkedHashMap contactValuesByType = new LinkedHashMap();
    /**
     * Photo file in use: first the camera target written by launchCamera, then the cropped file
     * from the crop result. submitProfile sends it as the new photo.
     */
    public File photoFile;
    /**
     * Set when a crop result is accepted. If it is true while photoFile is null, submitProfile
     * asks for the photo to be removed instead of sending a file.
     */
    public boolean photoChanged = false;
    /**
     * Makes toggleEditOrSave ignore calls that arrive while an earlier call is still inside it.
     */
    public final AtomicBoolean busyFlag = new AtomicBoolean(false);

    /**
     * Opens a dialog listing the unfinished projects from the given live information. Each row
     * shows the pattern info, a to-do icon for state 0 or an in-progress icon for any other state,
     * and a click handler carrying the project. If building or showing the dialog throws, the
     * exception is logged and the method returns before any resizing; the resizing step swallows
     * its own failures.
     */
    public static void showProjectList(final UserProfileFragment profileFragment, final User user, UserAccountLiveInformation UserAccountLiveInformation) {
        AlertDialog dialog;
        try {
            LayoutInflater inflater = profileFragment.getLayoutInflater();
            View content = inflater.inflate(R.layout.account_project_list, null);

            TextView title = (TextView) content.findViewById(R.id.account_project_list_title);

            int headerStr;
            // Matching the current user's id selects the own-profile header before the name is
            // looked at; only for other users does the ending of the shown name choose between the
            // two remaining headers, with a name ending in s or z getting its own variant.
            if (SyncManager.getInstance().getCurrentUser().id == user.id) {
                headerStr = R.string.user_account_projects_list_header_my_own;
            } else if (user.getShownName().endsWith("s") || user.getShownName().endsWith("z")) {
                headerStr = R.string.user_account_projects_list_header_name_ends_with_s_or_z;
            } else {
                headerStr = R.string.user_account_projects_list_header;
            }

            // The chosen header string is a format that takes the shown name as its single
            // argument.
            title.setText(String.format(profileFragment.getString(headerStr), user.getShownName()));

            Button closeButton = (Button) content.findViewById(R.id.account_project_list_close);

            LinearLayout projectListView = (LinearLayout) content.findViewById(R.id.account_project_list_list);

            Glide.with(profileFragment.getContext()).load(R.drawable.background_bright).into((ImageView) content.findViewById(R.id.account_project_list_background));

            for (UserAccountLiveInformationUnfinishedProject unfinishedProject : (ArrayList<UserAccountLiveInformationUnfinishedProject>) UserAccountLiveInformation.getUnfinishedProjects()) {
                View projectView = inflater.inflate(R.layout.account_project_list_item, null);

                ImageView imageView = (ImageView) projectView.findViewById(R.id.account_project_list_item_img);
                TextView patternText = (TextView) projectView.findViewById(R.id.account_project_list_item_sewing_pattern);
                patternText.setText(Project.formatPatternInfos(profileFragment.getActivity(), unfinishedProject.getUsedPatterns()));

                if (unfinishedProject.getState() == 0) {
                    Glide.with(profileFragment.getContext()).load(R.drawable.project_state_todo).into(imageView);
                } else {
                    Glide.with(profileFragment.getContext()).load(R.drawable.project_state_in_progress).into(imageView);
                }

                projectView.setOnClickListener(new ViewClickHandler(profileFragment, 27, unfinishedProject));

                projectListView.addView(projectView);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(profileFragment.getContext());
            dialogBuilder.setView(content);
            dialogBuilder.setTitle(null);
            dialogBuilder.setCancelable(true);

            dialog = dialogBuilder.create();

            // The close listener needs the created dialog, so it can only be attached after
            // create().
            closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 28));

            dialog.show();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        // Sizes the window after show(). Width is 90% of the screen width capped at 550 dp. Height
        // starts from fixed amounts (35 dp, the dialog margin dimension, the 20sp font dimension,
        // 10 dp and 50 dp), adds one row height per project, and is capped at 90% of the screen
        // height.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            profileFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = (int) (displaymetrics.widthPixels * 0.90);
            int maxWidth = AppUtils.getInstance().dpToPx(550);
            if (width > maxWidth) {
                width = maxWidth;
            }

            int maxHeight = (int) (displaymetrics.heightPixels * 0.90);

            float maxHeightCalculated = AppUtils.getInstance().dpToPx(35) + profileFragment.getResources().getDimension(R.dimen.dialog_margin) + profileFragment.getResources().getDimension(R.dimen.font_size_20sp) + AppUtils.getInstance().dpToPx(10) + AppUtils.getInstance().dpToPx(50);
            int textHeight;
            // Pixel width divided by density gives the screen width in dp: screens at least 720 dp
            // wide use 45 dp per row, narrower ones 41 dp.
            if (profileFragment.getResources().getDisplayMetrics().widthPixels / profileFragment.getResources().getDisplayMetrics().density >= 720) {
                textHeight = AppUtils.getInstance().dpToPx(45);

            } else {
                textHeight = AppUtils.getInstance().dpToPx(41);
            }
            // Example: with 4 projects on a narrow screen the fixed amounts grow by 4 ×
            // dpToPx(41).
            maxHeightCalculated += textHeight * UserAccountLiveInformation.getUnfinishedProjects().size();
            int height;
            // A computed height that is not positive, or not below 90% of the screen height, falls
            // back to that 90% value, so the dialog never exceeds it.
            if (maxHeightCalculated < maxHeight && maxHeightCalculated > 0) {
                height = (int) maxHeightCalculated;
            } else {
                height = maxHeight;
            }

            dialog.getWindow().setLayout(width, height);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns to view mode without submitting. It restores the activity's view-mode controls,
     * hides the edit layout and name editor, shows the profile info again, restores the intro
     * visibility saved by showEditMode and flips inEditMode back. The edit widgets keep whatever
     * was typed, so a later showEditMode refills only the fields it sets from liveInformation.
     */
    public static void cancelEdit(UserProfileFragment profileFragment) {
        try {
            profileFragment.showViewMode();

            profileFragment.editModeLayout.setVisibility(View.GONE);
            profileFragment.shownNameEditView.setVisibility(View.INVISIBLE);

            profileFragment.profileInfoLayout.setVisibility(View.VISIBLE);
            profileFragment.sewingProfileIntro.setVisibility(profileFragment.savedPhotoVisibility);

            profileFragment.inEditMode = !profileFragment.inEditMode;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Shows the enabled or disabled favorite icon on the host activity and attaches a fresh click
     * listener to it. Does nothing once the fragment is detached; an attached listener that is not
     * a UserAccountActivity makes the cast throw.
     */
    public static void updateFavoriteIcon(UserProfileFragment fragment, boolean isFavorite) {
        OnUserProfileFragmentInteractionListener listener = fragment.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;

            if (isFavorite) {
                Glide.with(activity).load(R.drawable.user_favorite).into(activity.favoriteView);
            } else {
                Glide.with(activity).load(R.drawable.user_favorite_disabled).into(activity.favoriteView);
            }

            activity.favoriteView.setOnClickListener(new UserAccountClickListener(activity, 3));
        }
    }

    /**
     * Fills the read-only profile from live information: header views on the activity, photo,
     * teaser, project summary, view-mode bars, contact rows and the sewing history log. A null
     * info shows a failure toast and closes the activity; any other exception is logged and also
     * closes it. The listener is read again before each activity update, so a detach part-way
     * through skips the remaining activity updates while the fragment's own views are still
     * filled.
     */
    public static void populateProfile(UserProfileFragment fragment, User user, UserAccountLiveInformation UserAccountLiveInformation) {
        try {
            if (UserAccountLiveInformation == null) {
                fragment.showToast(R.string.user_account_loading_failed_toast, Toast.LENGTH_LONG);
                fragment.finishActivity();
                return;
            }

            // The profile's language is copied to the activity's lang field and, through
            // setLanguage, relabels every registered title and hint.
            String language = UserAccountLiveInformation.getLanguage();

            OnUserProfileFragmentInteractionListener listener = fragment.listener;
            if (listener != null) {
                UserAccountActivity activity = (UserAccountActivity) listener;
                activity.lang = language;

                // The language goes to the activity's profileFragment, which need not be the same
                // instance as the fragment passed in.
                UserProfileFragment profileFragment = activity.profileFragment;
                if (profileFragment != null) {
                    profileFragment.setLanguage(language);
                }
            }

            boolean isAdmin = UserAccountLiveInformation.isAdminFlag();
            listener = fragment.listener;
            if (listener != null) {
                UserAccountActivity activity = (UserAccountActivity) listener;
                activity.adminView.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            }

            boolean messageLimitExceeded = UserAccountLiveInformation.isNoMessageFlag();
            listener = fragment.listener;
            if (listener != null) {
                UserAccountActivity activity = (UserAccountActivity) listener;
                // Message controls are shown only on another user's profile and only while the
                // no-message flag is off; on the current user's own profile they are hidden in
                // both cases.
                if (activity.user != null && activity.user.id != SyncManager.getInstance().getUserKey().intValue()) {
                    if (messageLimitExceeded) {
                        activity.messageView.setVisibility(View.GONE);
                        activity.messageWordView.setVisibility(View.GONE);
                    } else {
                        activity.messageView.setVisibility(View.VISIBLE);
                        activity.messageWordView.setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.messageView.setVisibility(View.GONE);
                    activity.messageWordView.setVisibility(View.GONE);
                }
            }

            String name = UserAccountLiveInformation.getShownName();
            listener = fragment.listener;
            if (listener != null) {
                ((UserAccountActivity) listener).shownNameView.setText(name);
            }

            // Prefix string and registration day are joined by one space, so the day is shown
            // exactly as the live information formats it.
            String memberSince = fragment.getString(R.string.user_account_member_since) + " " + UserAccountLiveInformation.getRegistrationDay();
            listener = fragment.listener;
            if (listener != null) {
                ((UserAccountActivity) listener).memberSinceView.setText(memberSince);
            }

            // The username and age line is set only when an age is present; with no age the view
            // keeps the text it already had.
            if (UserAccountLiveInformation.getAge() != null) {
                String userName = fragment.getString(R.string.user_account_username) + " " + user.getUsername() + ", " + fragment.getString(R.string.user_account_age) + ": " + UserAccountLiveInformation.getAge();
                listener = fragment.listener;
                if (listener != null) {
                    ((UserAccountActivity) listener).usernameView.setText(userName);
                }
            }

            // Despite its name, this value is the photo id that is compared with the activity's
            // pendingUserId and passed to loadImage and its callback.
            Integer userId = UserAccountLiveInformation.getPhotoId();
            listener = fragment.listener;
            if (listener != null) {
                UserAccountActivity activity = (UserAccountActivity) listener;

                try {
                    // Reloads the photo only when pendingUserId and the photo id differ: one null
                    // and the other not, or both set and unequal. Example: pending 5 with photo 5
                    // skips the load, pending null with photo 7 loads, both null skip. The
                    // short-circuit order means equals is only reached when both are non-null.
                    if ((activity.pendingUserId != null || userId != null) && (activity.pendingUserId == null && userId != null || activity.pendingUserId != null && userId == null || !activity.pendingUserId.equals(userId))) {
                        AppUtils.getInstance().loadImage(activity, activity.photoView, userId, true, false, false, true, R.drawable.profile_dummy, null, null, new ImageLoadedCallback(activity, 7, userId));
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }

            // A non-empty teaser text shows the intro block and its text; null or empty hides the
            // block.
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getTeaserText())) {
                fragment.sewingProfileIntro.setVisibility(View.VISIBLE);
                fragment.lovesSewingText.setText(UserAccountLiveInformation.getTeaserText());

            } else {
                fragment.sewingProfileIntro.setVisibility(View.GONE);
            }

            try {
                // More than zero projects shows the summary row; a null list, an empty list or any
                // failure while filling the row hides it.
                if (UserAccountLiveInformation.getUnfinishedProjects() != null && UserAccountLiveInformation.getUnfinishedProjects().size() > 0) {
                    fragment.projectListLayout.setVisibility(View.VISIBLE);

                    // Exactly one project uses the singular text; more use the plural format with
                    // the count, e.g. 3 projects formats the plural string with 3.
                    fragment.projectListIntro.setText(
                            UserAccountLiveInformation.getUnfinishedProjects().size() == 1 ? fragment.getString(R.string.user_account_projects_list_count_one)
                                    : String.format(fragment.getString(R.string.user_account_projects_list_count_multiple), UserAccountLiveInformation.getUnfinishedProjects().size())
                    );

                    fragment.projectListButton.setText(UserAccountLiveInformation.getUnfinishedProjects().size() == 1 ? R.string.user_account_projects_list_open_single : R.string.user_account_projects_list_open);

                    // A click on the summary row hands the user and live information to
                    // ActionClickListener.
                    fragment.projectListLayout.setOnClickListener(new ActionClickListener(fragment, user, UserAccountLiveInformation, 3));
                } else {
                    fragment.projectListLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                fragment.projectListLayout.setVisibility(View.GONE);
            }

            // Expects getFacts() to hold at least one value per bar, ten in all; a shorter array
            // throws, and the outer catch then closes the activity.
            for (int i = 0; i < fragment.sewingStartBars.length; i++) {
                fragment.setStartSewingBar(i, UserAccountLiveInformation.getFacts()[i]);
            }

            // Each non-empty contact value fills its text, shows its row and gets a
            // SocialLinkClickListener with its own index; the whole container is hidden only when
            // none of the six is set.
            boolean showContact = false;
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactFacebook())) {
                fragment.facebookContactText.setText(UserAccountLiveInformation.getContactFacebook());
                fragment.facebookContactLayout.setVisibility(View.VISIBLE);
                fragment.facebookContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 0));

                showContact = true;
            }
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactInstagram())) {
                fragment.instagramContactText.setText(UserAccountLiveInformation.getContactInstagram());
                fragment.instagramContactLayout.setVisibility(View.VISIBLE);
                fragment.instagramContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 1));

                showContact = true;
            }
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactPinterest())) {
                fragment.pinterestContactText.setText(UserAccountLiveInformation.getContactPinterest());
                fragment.pinterestContactLayout.setVisibility(View.VISIBLE);
                fragment.pinterestContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 2));

                showContact = true;
            }
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactTwitter())) {
                fragment.twitterContactText.setText(UserAccountLiveInformation.getContactTwitter());
                fragment.twitterContactLayout.setVisibility(View.VISIBLE);
                fragment.twitterContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 3));

                showContact = true;
            }
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactWebsite())) {
                fragment.websiteContactText.setText(UserAccountLiveInformation.getContactWebsite());
                fragment.websiteContactLayout.setVisibility(View.VISIBLE);
                fragment.websiteContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 4));

                showContact = true;
            }
            if (!TextUtils.isEmpty(UserAccountLiveInformation.getContactYoutube())) {
                fragment.youtubeContactText.setText(UserAccountLiveInformation.getContactYoutube());
                fragment.youtubeContactLayout.setVisibility(View.VISIBLE);
                fragment.youtubeContactLayout.setOnClickListener(new SocialLinkClickListener(fragment, UserAccountLiveInformation, 5));

                showContact = true;
            }

            if (!showContact) {
                fragment.contactContainer.setVisibility(View.GONE);
            }

            // Counts the entries added to the history log, so the empty placeholder can be added
            // when there are none.
            int choiceCount = 0;

            LayoutInflater inflater = fragment.getLayoutInflater();
            // Header, entries, optional empty row and footer are appended to historyLog in this
            // order. The header is registered in titleTextViews so a later setLanguage relabels
            // it.
            View header = inflater.inflate(R.layout.account_history_log_top, fragment.historyLog, false);
            fragment.historyLog.addView(header);

            TextView headerText = (TextView) header.findViewById(R.id.hl_header);
            headerText.setText(fragment.localizedResources.getString(R.string.user_account_profile_sewing_cv_header));
            fragment.titleTextViews.put(headerText, R.string.user_account_profile_sewing_cv_header);

            // Entries are built only from a non-empty history; a null or empty history leads
            // straight to the empty placeholder.
            if (UserAccountLiveInformation.getSewingHistory() != null && UserAccountLiveInformation.getSewingHistory().size() > 0) {
                ArrayList<MonthYearEntry> logEntries = new ArrayList();

                for (SewingHistoryItem answer : (ArrayList<SewingHistoryItem>) UserAccountLiveInformation.getSewingHistory()) {
                    boolean isCustom;

                    // Types 10 and 14 add no entry of their own. Only their children appear, and
                    // only when the item is checked and its type shows children on yes, or
                    // unchecked and its type shows children on no.
                    if (answer.getQuestionMode() == 10 || answer.getQuestionMode() == 14) {
                        isCustom = true;
                    } else {
                        isCustom = false;
                    }

                    if (isCustom) {
                        if ((SewingHistoryQuestion.isMidGroup(answer.getQuestionMode()) && answer.isChecked())
                                || (SewingHistoryQuestion.isLateGroup(answer.getQuestionMode()) && !answer.isChecked())) {

                            if (answer.getChildren() != null && answer.getChildren().size() > 0) {
                                for (SewingHistoryItem childAnswer : (ArrayList<SewingHistoryItem>) answer.getChildren()) {
                                    logEntries.add(new MonthYearEntry(childAnswer.getTitle(), childAnswer.getDateMonth(), childAnswer.getDateYear(), childAnswer.getText()));
                                }
                            }
                        }

                    } else {
                        // Any other item becomes one entry. With children, its text is each
                        // child's title and text joined by newlines, e.g. children ("Dress",
                        // "red") and ("Skirt", "blue") give "Dress red\nSkirt blue"; without
                        // children it is the item's own text, or an empty string for null.
                        StringBuilder builder = new StringBuilder();

                        if (answer.getChildren() != null && answer.getChildren().size() > 0) {
                            int x = 0;
                            for (SewingHistoryItem childAnswer : (ArrayList<SewingHistoryItem>) answer.getChildren()) {
                                x++;
                                builder.append(childAnswer.getTitle());
                                builder.append(" ");
                                builder.append(childAnswer.getText());

                                if (x < answer.getChildren().size()) {
                                    builder.append("\n");
                                }
                            }
                        } else {
                            builder = new StringBuilder((answer.getText() != null ? answer.getText() : ""));
                        }

                        logEntries.add(new MonthYearEntry(answer.getTitle(), answer.getDateMonth(), answer.getDateYear(), builder.toString()));
                    }
                }

                // Sorted by MonthYearEntry's natural ordering, so the log shows entries in the
                // order its compareTo defines rather than answer order.
                Collections.sort(logEntries);

                for (MonthYearEntry entry : logEntries) {
                    View item = inflater.inflate(R.layout.account_history_log_item, fragment.historyLog, false);

                    TextView title = (TextView) item.findViewById(R.id.hl_title);
                    TextView date = (TextView) item.findViewById(R.id.hl_date);
                    TextView desc = (TextView) item.findViewById(R.id.hl_desc);
                    item.findViewById(R.id.hl_line);

                    title.setText(entry.name);
                    date.setText(entry.label);

                    // The description is trimmed before showing. A trimmed text that fully matches
                    // Patterns.WEB_URL also gets a click handler carrying that text; null or blank
                    // text leaves the description with zero lines.
                    String text = entry.tag;
                    if (text != null && text.trim().length() != 0) {
                        String trimmed = text.trim();
                        desc.setText(trimmed);

                        if (Patterns.WEB_URL.matcher(trimmed).matches()) {
                            desc.setOnClickListener(new ViewClickHandler(fragment, 26, trimmed));
                        }

                    } else {
                        desc.setLines(0);
                    }

                    // Counted only for rows actually added, so choiceCount is 0 exactly when the
                    // log has no entries.
                    choiceCount++;

                    fragment.historyLog.addView(item);
                }
            }

            if (choiceCount == 0) {
                View empty = inflater.inflate(R.layout.account_history_log_empty, fragment.historyLog, false);
                fragment.historyLog.addView(empty);
            }

            View footer = inflater.inflate(R.layout.account_history_log_bottom, fragment.historyLog, false);
            fragment.historyLog.addView(footer);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            fragment.finishActivity();
        }
    }

    /**
     * Handles the edit/save button. In view mode it enters edit mode, first asking the user when
     * the profile language differs from the app language. In edit mode an unchanged snapshot
     * restarts the activity, a changed one is submitted when online and answered with a toast when
     * offline. busyFlag makes calls that arrive during a running call return at once.
     */
    public final void toggleEditOrSave() {
        try {
            if (busyFlag.get()) {
                return;
            }
            busyFlag.set(true);

            if (inEditMode) {
                // The widgets match the snapshot taken when the form was built, so nothing is sent
                // and the activity is restarted instead.
                if (initialState.equals(buildStateSnapshot(false))) {
                    restartActivity();
                } else {
                    if (!AppUtils.getInstance().isOnline()) {
                        showToast(R.string.fail_no_internet_try_again, Toast.LENGTH_LONG);
                    } else {
                        submitProfile();
                    }
                }

            } else {
                // In this case edit mode is not entered here; the dialog's change and keep buttons
                // continue through ProfileDialogClickListener, and cancel just closes the dialog.
                if (!profileLanguage.equals(AppUtils.getLanguageCode())) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(R.string.user_account_edit_different_language_title);
                    dialogBuilder.setMessage(R.string.user_account_edit_different_language);
                    dialogBuilder.setCancelable(true);

                    dialogBuilder.setNegativeButton(R.string.cancel_button, null);
                    dialogBuilder.setPositiveButton(R.string.user_account_edit_different_language_change, new ProfileDialogClickListener(this, 2));
                    dialogBuilder.setNeutralButton(R.string.user_account_edit_different_language_keep, new ProfileDialogClickListener(this, 3));
                    dialogBuilder.show();
                } else {
                    showEditMode();
                }
            }

            busyFlag.set(false);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Sets an edit-mode bar and its two end markers. Value 0 hides the start marker, 4 hides the
     * end marker and any other value shows both; e.g. 2 shows both and 4 leaves only the start
     * marker. If setting the progress throws, the markers are left unchanged.
     */
    public final void setEndSewingBar(int index, int value) {
        try {
            sewingEndBars[index].setProgress(value);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        try {
            if (value == 0) {
                factStartViews[index].setVisibility(View.INVISIBLE);
                factEndViews[index].setVisibility(View.VISIBLE);
            } else if (value == 4) {
                factEndViews[index].setVisibility(View.INVISIBLE);
                factStartViews[index].setVisibility(View.VISIBLE);
            } else {
                factStartViews[index].setVisibility(View.VISIBLE);
                factEndViews[index].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Same rule as setEndSewingBar for the view-mode bars: 0 hides the start view, 4 hides the end
     * view, other values show both. Example: a fact value of 0 leaves only the end view visible.
     */
    public final void setStartSewingBar(int index, int value) {
        try {
            sewingStartBars[index].setProgress(value);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        try {
            if (value == 0) {
                sewingStartViews[index].setVisibility(View.INVISIBLE);
                sewingEndViews[index].setVisibility(View.VISIBLE);
            } else if (value == 4) {
                sewingEndViews[index].setVisibility(View.INVISIBLE);
                sewingStartViews[index].setVisibility(View.VISIBLE);
            } else {
                sewingStartViews[index].setVisibility(View.VISIBLE);
                sewingEndViews[index].setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Prepares a contact row for the given type label: prefix, hint, saved value from
     * liveInformation, input type and a length limit. Filters are cleared first so a row switched
     * to another type does not keep the old limit. Limits are Instagram 30, Facebook 50, Twitter
     * 15, YouTube 24 and Pinterest 30; the website gets URI input and no limit. A label matching
     * none of the six keeps its old texts with no filter.
     */
    public final void setupSocialField(String contactType, TextView prefixTextView, EditText valueEditText) {
        try {
            if (phoneNumberWatcher == null) {
                phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode);
            }
            // The shared phone watcher is detached from the field before it is reconfigured; a
            // failure while detaching is ignored.
            try {
                valueEditText.removeTextChangedListener(phoneNumberWatcher);
            } catch (Exception ignored) {
            }
            valueEditText.setFilters(new InputFilter[0]);

            // Labels are compared with getString, i.e. in the app's locale, the same strings used
            // to fill unusedContactTypes and contactValuesByType.
            if (contactType.equals(getString(R.string.sm_web))) {
                prefixTextView.setText(R.string.sm_prefix_web);
                valueEditText.setHint(R.string.sm_hint_web);
                valueEditText.setText(liveInformation.getContactWebsite());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

            } else if (contactType.equals(getString(R.string.sm_instagram))) {
                prefixTextView.setText(R.string.sm_prefix_instagram);
                valueEditText.setHint(R.string.sm_hint_instagram);
                valueEditText.setText(liveInformation.getContactInstagram());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

            } else if (contactType.equals(getString(R.string.sm_facebook))) {
                prefixTextView.setText(R.string.sm_prefix_facebook);
                valueEditText.setHint(R.string.sm_hint_facebook);
                valueEditText.setText(liveInformation.getContactFacebook());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

            } else if (contactType.equals(getString(R.string.sm_twitter))) {
                prefixTextView.setText(R.string.sm_prefix_twitter);
                valueEditText.setHint(R.string.sm_hint_twitter);
                valueEditText.setText(liveInformation.getContactTwitter());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

            } else if (contactType.equals(getString(R.string.sm_youtube))) {
                prefixTextView.setText(R.string.sm_prefix_youtube);
                valueEditText.setHint(R.string.sm_hint_youtube);
                valueEditText.setText(liveInformation.getContactYoutube());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});

            } else if (contactType.equals(getString(R.string.sm_pinterest))) {
                prefixTextView.setText(R.string.sm_prefix_pinterest);
                valueEditText.setHint(R.string.sm_hint_pinterest);
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                valueEditText.setText(liveInformation.getContactPinterest());
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Builds one edit row per configured profile question in the questions' sort order, fills rows
     * from saved answers, enables children whose parents already qualify, sets up the contact rows
     * and finally records initialState. It adds to containers and maps on every run, so it must
     * run once; showEditMode guards that with questionsBuilt. Any exception is logged and leaves
     * the form as far as it got, without an initialState.
     */
    public final void buildEditQuestions() {
        try {
            // Questions come from the synced configuration, keyed by question id.
            ConcurrentHashMap questionItems = SyncManager.getInstance().getConfiguration2().getProfileQuestions();
            ArrayList<SewingHistoryQuestion> questionList = new ArrayList();

            for (Object startQuestionId : questionItems.keySet()) {
                questionList.add((SewingHistoryQuestion) questionItems.get((int) startQuestionId));
            }

            // Sorted by SewingHistoryQuestion's natural ordering, which fixes the row order and
            // the order child ids are recorded per parent.
            Collections.sort(questionList);

            ArrayList<SewingHistoryItem> answerList = liveInformation.getSewingHistory();
            // Saved answers by question id, with each item's children added too, so child rows are
            // filled by the same lookup as top-level ones. A child answer whose id equals a
            // top-level id would replace it.
            HashMap<Integer, SewingHistoryItem> answerMap = new HashMap();

            if (answerList != null && answerList.size() > 0) {
                for (SewingHistoryItem answer : answerList) {
                    answerMap.put(answer.getQuestionId(), answer);

                    if (answer.getChildren() != null && answer.getChildren().size() > 0) {
                        for (SewingHistoryItem childAnswer : (ArrayList<SewingHistoryItem>) answer.getChildren()) {
                            answerMap.put(childAnswer.getQuestionId(), childAnswer);
                        }
                    }
                }
            }

            // One flag shared by every text watcher and checkbox listener created below, so they
            // all see the same value.
            AtomicBoolean skipKeyDown = new AtomicBoolean(false);

            for (SewingHistoryQuestion question : questionList) {
                View item = getLayoutInflater().inflate(R.layout.account_history_item_edit_mode, questionsContainer, false);
                RelativeLayout questionContainerLayout = (RelativeLayout) item.findViewById(R.id.account_answer_question_container);
                RegularFontTextView label = (RegularFontTextView) item.findViewById(R.id.account_answer_question_question);
                RegularFontTextView subLabel = (RegularFontTextView) item.findViewById(R.id.account_answer_question_subquestion);
                RegularFontTextView date = (RegularFontTextView) item.findViewById(R.id.account_answer_question_question_date);
                NoMultipleWhitespacesNoIllegalEditText answer = (NoMultipleWhitespacesNoIllegalEditText) item.findViewById(R.id.account_answer_question_text_input);
                // Answers accept emojis and are limited to 250 characters; the yes label uses the
                // profile language, not the app language.
                answer.setAllowEmojis(true);
                answer.setMaxLength(250);
                Button dateButton = (Button) item.findViewById(R.id.account_answer_question_button_choose_date);
                CheckBox yesNoCheckbox = (CheckBox) item.findViewById(R.id.account_answer_question_checkbox);
                yesNoCheckbox.setText(localizedResources.getString(R.string.yes_button));

                // The yes checkbox is visible only for questions after the base group; its
                // visibility also decides below whether a saved checked state is applied and
                // whether a child checkbox can be enabled.
                if (question.isAfterBaseGroup()) {
                    yesNoCheckbox.setVisibility(View.VISIBLE);
                } else {
                    yesNoCheckbox.setVisibility(View.GONE);
                }

                // Every question registers all its widgets, whatever its group, so later lookups
                // by id find them even when they are hidden.
                questionLabelsByid.put(question.getId(), label);
                questionSubtitlesById.put(question.getId(), subLabel);
                questionDatesById.put(question.getId(), date);
                questionAnswerFieldsById.put(question.getId(), answer);
                questionButtonsById.put(question.getId(), dateButton);
                questionTypesById.put(question.getId(), question.getQuestionMode());
                questionCheckBoxesById.put(question.getId(), yesNoCheckbox);

                // Group one shows a label, a date text, a free-text answer and a date button. For
                // child questions the sub-label is shown instead of the label; an empty question
                // text hides both.
                if (question.isGroupOneMode()) {
                    date.setVisibility(View.VISIBLE);
                    answer.setVisibility(View.VISIBLE);
                    dateButton.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(question.getQuestion(profileLanguage))) {
                        label.setVisibility(View.INVISIBLE);
                        subLabel.setVisibility(View.GONE);
                    } else {
                        label.setText(question.getQuestion(profileLanguage));
                        subLabel.setText(question.getQuestion(profileLanguage));

                        if (question.getParent() != null) {
                            subLabel.setVisibility(View.VISIBLE);

                            label.setVisibility(View.INVISIBLE);
                        } else {
                            subLabel.setVisibility(View.GONE);
                            label.setVisibility(View.VISIBLE);
                        }
                    }

                    date.setText(question.getQuestionDate(profileLanguage));
                    answer.setHint(question.getHint(profileLanguage));
                    dateButton.setOnClickListener(new EditDialogClickListener(this, question, answerMap, dateButton, answer, 1));

                    // Child answer fields get ParentAnswerFocusListener and top-level ones
                    // FocusScrollListener, both with this group's index 0.
                    if (question.getParent() != null) {
                        answer.setOnFocusChangeListener(new ParentAnswerFocusListener(this, question, answer, 0));
                    } else {
                        answer.setOnFocusChangeListener(new FocusScrollListener(this, answer, 0));
                    }

                    answer.addTextChangedListener(new SewingAnswerWatcher(this, question, skipKeyDown, answer, 0));

                } else if (question.isGroupTwoMode()) {
                    // Group two shows only the date button with a label made from the question's
                    // date text; the free-text field is hidden.
                    answer.setVisibility(View.GONE);
                    label.setVisibility(View.INVISIBLE);
                    subLabel.setVisibility(View.GONE);
                    date.setVisibility(View.GONE);
                    dateButton.setVisibility(View.VISIBLE);

                    label.setText(question.getQuestionDate(profileLanguage));
                    subLabel.setText(question.getQuestionDate(profileLanguage));
                    date.setText(question.getQuestionDate(profileLanguage));

                    if (question.getParent() != null) {
                        subLabel.setVisibility(View.VISIBLE);

                        label.setVisibility(View.INVISIBLE);
                    } else {
                        subLabel.setVisibility(View.GONE);
                        label.setVisibility(View.VISIBLE);
                    }

                    dateButton.setOnClickListener(new MultiActionClickListener(this, question, answerMap, dateButton, 5));

                } else if (question.isGroupThreeMode()) {
                    // Group three is free text without a date; the label rules match group one.
                    answer.setVisibility(View.VISIBLE);
                    date.setVisibility(View.GONE);
                    dateButton.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(question.getQuestion(profileLanguage))) {
                        label.setVisibility(View.INVISIBLE);
                        subLabel.setVisibility(View.GONE);
                    } else {
                        label.setText(question.getQuestion(profileLanguage));
                        subLabel.setText(question.getQuestion(profileLanguage));

                        if (question.getParent() != null) {
                            subLabel.setVisibility(View.VISIBLE);
                            label.setVisibility(View.INVISIBLE);
                        } else {
                            subLabel.setVisibility(View.GONE);
                            label.setVisibility(View.VISIBLE);
                        }
                    }
                    answer.setHint(question.getHint(profileLanguage));

                    if (question.getParent() != null) {
                        answer.setOnFocusChangeListener(new ParentAnswerFocusListener(this, question, answer, 1));

                    } else {
                        answer.setOnFocusChangeListener(new FocusScrollListener(this, answer, 1));
                    }

                    answer.addTextChangedListener(new SewingAnswerWatcher(this, question, skipKeyDown, answer, 1));

                } else if (question.isAfterBaseGroup()) {
                    // Remaining questions after the base group show only the checkbox and a label.
                    dateButton.setVisibility(View.GONE);
                    date.setVisibility(View.GONE);
                    answer.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(question.getQuestion(profileLanguage))) {
                        label.setVisibility(View.INVISIBLE);
                        subLabel.setVisibility(View.GONE);
                    } else {
                        label.setText(question.getQuestion(profileLanguage));
                        subLabel.setText(question.getQuestion(profileLanguage));

                        if (question.getParent() != null) {
                            subLabel.setVisibility(View.VISIBLE);
                            label.setVisibility(View.INVISIBLE);
                        } else {
                            subLabel.setVisibility(View.GONE);
                            label.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Child rows get 13 dp bottom padding, are recorded in both parent maps, start
                // disabled in every visible control and have grey labels, until the pass after
                // this loop re-enables them.
                if (question.getParent() != null) {
                    item.setPadding(0, 0, 0, AppUtils.getInstance().dpToPx(13));
                    parentQuestionIdById.put(question.getId(), question.getParent());

                    if (!childQuestionIdsByParent.containsKey(question.getParent())) {
                        childQuestionIdsByParent.put(question.getParent(), new ArrayList());
                    }
                    ((ArrayList) childQuestionIdsByParent.get(question.getParent())).add(question.getId());

                    // child questions stay disabled until their parent is answered
                    if (answer.getVisibility() == View.VISIBLE) {
                        answer.setEnabled(false);
                    }
                    if (dateButton.getVisibility() == View.VISIBLE) {
                        dateButton.setEnabled(false);
                    }
                    if (yesNoCheckbox.getVisibility() == View.VISIBLE) {
                        yesNoCheckbox.setEnabled(false);
                    }

                    label.setTextColor(getResources().getColor(R.color.colorLightGray));
                    date.setTextColor(getResources().getColor(R.color.colorLightGray));
                    subLabel.setTextColor(getResources().getColor(R.color.colorLightGray));
                }

                // Saved answers fill only widgets visible for the question's group. A saved date
                // also stores {year, month} in questionDatePartsById, which is what submitProfile
                // sends, so a date shown on the button is sent even if never touched.
                if (answerMap.containsKey(question.getId())) {
                    if (answer.getVisibility() == View.VISIBLE) {
                        answer.setText(answerMap.get(question.getId()).getText());
                    }
                    if (dateButton.getVisibility() == View.VISIBLE) {
                        dateButton.setText(AppUtils.twoDigits(answerMap.get(question.getId()).getDateMonth()) + " / " + answerMap.get(question.getId()).getDateYear());
                        dateButton.setText(AppUtils.twoDigits(answerMap.get(question.getId()).getDateMonth()) + " / " + answerMap.get(question.getId()).getDateYear());

                        questionDatePartsById.put(question.getId(), new Integer[]{answerMap.get(question.getId()).getDateYear(), answerMap.get(question.getId()).getDateMonth()});
                    }
                    if (yesNoCheckbox.getVisibility() == View.VISIBLE) {
                        yesNoCheckbox.setChecked(answerMap.get(question.getId()).isChecked());
                    }
                }

                // Only extended-group questions report checkbox changes, through
                // SwitchCheckListener with the shared flag.
                if (question.isExtendedGroupMode()) {
                    yesNoCheckbox.setOnCheckedChangeListener(new SwitchCheckListener(this, question, skipKeyDown, 2));
                }

                questionsContainer.addView(item);
            }

            // Second pass over answered questions that have children. A parent's children are
            // enabled only if it has text where its group needs text, month and year where its
            // group needs a date, and the required checkbox state where it is an extended group;
            // otherwise they stay disabled and grey.
            for (Object answerId : answerMap.keySet()) {
                if (!childQuestionIdsByParent.containsKey(answerId)) {
                    continue;
                }

                try {
                    // The parent question is read from the configuration by the answer's id; a
                    // failure for one parent is logged and the pass continues with the next.
                    SewingHistoryQuestion question = (SewingHistoryQuestion) questionItems.get(answerId);
                    boolean parentAnswered = true;
                    boolean parentDateFilled = true;
                    boolean parentRequirementFilled = true;

                    // Text is required only for groups one and three; other groups pass this
                    // check.
                    if (!SewingHistoryQuestion.isGroupThree(question.getQuestionMode()) && !SewingHistoryQuestion.isGroupOne(question.getQuestionMode()) || answerMap.get(answerId).getText().length() > 0) {
                        parentAnswered = true;
                    } else {
                        parentAnswered = false;
                    }

                    // Both month and year are required only for groups one and two; other groups
                    // pass.
                    if (!SewingHistoryQuestion.isGroupOne(question.getQuestionMode()) && !SewingHistoryQuestion.isGroupTwo(question.getQuestionMode()) || answerMap.get(answerId).getDateMonth() != null && answerMap.get(answerId).getDateYear() != null) {
                        parentDateFilled = true;
                    } else {
                        parentDateFilled = false;
                    }

                    // Non-extended groups pass; a mid-group parent must be checked and a
                    // late-group parent unchecked. Example: a late-group parent saved as checked
                    // keeps its children disabled.
                    if (!SewingHistoryQuestion.isExtendedGroup(question.getQuestionMode()) || SewingHistoryQuestion.isMidGroup(question.getQuestionMode()) && answerMap.get(answerId).isChecked() || SewingHistoryQuestion.isLateGroup(question.getQuestionMode()) && !answerMap.get(answerId).isChecked()) {
                        parentRequirementFilled = true;
                    } else {
                        parentRequirementFilled = false;
                    }

                    if (!parentAnswered || !parentDateFilled || !parentRequirementFilled) {
                        continue;
                    }

                    // Only visible controls of each child are enabled, while all three labels go
                    // back to the normal text color.
                    for (Integer childQuestionId : (ArrayList<Integer>) childQuestionIdsByParent.get(answerId)) {
                        if (questionCheckBoxesById.containsKey(childQuestionId) && ((CheckBox) questionCheckBoxesById.get(childQuestionId)).getVisibility() == View.VISIBLE) {
                            ((CheckBox) questionCheckBoxesById.get(childQuestionId)).setEnabled(true);
                        }
                        if (questionButtonsById.containsKey(childQuestionId) && ((Button) questionButtonsById.get(childQuestionId)).getVisibility() == View.VISIBLE) {
                            ((Button) questionButtonsById.get(childQuestionId)).setEnabled(true);
                        }
                        if (questionAnswerFieldsById.containsKey(childQuestionId) && ((EditText) questionAnswerFieldsById.get(childQuestionId)).getVisibility() == View.VISIBLE) {
                            ((EditText) questionAnswerFieldsById.get(childQuestionId)).setEnabled(true);
                        }

                        ((TextView) questionLabelsByid.get(childQuestionId)).setTextColor(getResources().getColor(R.color.colorText));
                        ((TextView) questionSubtitlesById.get(childQuestionId)).setTextColor(getResources().getColor(R.color.colorText));
                        ((TextView) questionDatesById.get(childQuestionId)).setTextColor(getResources().getColor(R.color.colorText));
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }

            // Contact types with a saved value go to contactValuesByType and become rows below;
            // empty ones wait in unusedContactTypes for the add button.
            if (TextUtils.isEmpty(liveInformation.getContactWebsite())) {
                unusedContactTypes.add(getString(R.string.sm_web));
            } else {
                contactValuesByType.put(getString(R.string.sm_web), liveInformation.getContactWebsite());
            }

            if (TextUtils.isEmpty(liveInformation.getContactInstagram())) {
                unusedContactTypes.add(getString(R.string.sm_instagram));
            } else {
                contactValuesByType.put(getString(R.string.sm_instagram), liveInformation.getContactInstagram());
            }

            if (TextUtils.isEmpty(liveInformation.getContactFacebook())) {
                unusedContactTypes.add(getString(R.string.sm_facebook));
            } else {
                contactValuesByType.put(getString(R.string.sm_facebook), liveInformation.getContactFacebook());
            }

            if (TextUtils.isEmpty(liveInformation.getContactTwitter())) {
                unusedContactTypes.add(getString(R.string.sm_twitter));
            } else {
                contactValuesByType.put(getString(R.string.sm_twitter), liveInformation.getContactTwitter());
            }

            if (TextUtils.isEmpty(liveInformation.getContactYoutube())) {
                unusedContactTypes.add(getString(R.string.sm_youtube));
            } else {
                contactValuesByType.put(getString(R.string.sm_youtube), liveInformation.getContactYoutube());
            }

            if (TextUtils.isEmpty(liveInformation.getContactPinterest())) {
                unusedContactTypes.add(getString(R.string.sm_pinterest));
            } else {
                contactValuesByType.put(getString(R.string.sm_pinterest), liveInformation.getContactPinterest());
            }

            for (String type : (Set<String>) contactValuesByType.keySet()) {
                addContactField(type);
            }

            // The add button is enabled here only when at least one type remains; addContactField
            // disables it again once the last one is taken.
            if (unusedContactTypes.size() > 0) {
                addContactButton.setEnabled(true);
            }

            addContactButton.setOnClickListener(new ProfileClickListener(this, 22));

            // Taken after all fields are filled, from the online values plus the current widget
            // contents, so it can be compared with later snapshots of the edit widgets.
            initialState = buildStateSnapshot(true);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Drives the photo flow. A successful gallery or camera result starts ManipulateImageActivity
     * with a circle shape, the source image and a new temp file, expecting REQUEST_CODE_CROP back.
     * A successful crop result carrying a "file" extra becomes photoFile, is displayed and sets
     * photoChanged. Cancelling any of the three steps clears the activity's busy flag; any
     * exception is logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode != REQUEST_CODE_GALLERY && requestCode != REQUEST_CODE_CAMERA) {
                if (requestCode == REQUEST_CODE_CROP) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The crop result must carry its output under "file"; a successful result
                        // without it changes nothing.
                        if (data.getExtras() != null && data.getExtras().containsKey("file")) {
                            OnUserProfileFragmentInteractionListener listener = this.listener;
                            if (listener != null) {
                                ((UserAccountActivity) listener).busy.set(true);
                            }
                            photoFile = (File) data.getExtras().get("file");
                            loadPhoto(photoFile);
                            photoChanged = true;
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        OnUserProfileFragmentInteractionListener listener = this.listener;
                        if (listener != null) {
                            ((UserAccountActivity) listener).busy.set(false);
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                try {
                    Intent i = new Intent(getActivity(), ManipulateImageActivity.class);
                    i.putExtra("shape", "circle");

                    File cacheDir = getActivity().getCacheDir();
                    // createTempFile uses ".tmp" as suffix because null is passed and appends its
                    // own random part to the prefix, so the name only starts with the seconds
                    // value and ".jpg".
                    File nomedia = File.createTempFile(AppUtils.nowSeconds() + ".jpg", null, cacheDir);
                    // deleteOnExit removes the file only if the VM exits normally.
                    nomedia.deleteOnExit();
                    i.putExtra("file", nomedia);

                    // Gallery results pass the returned URI; camera results pass the file written
                    // by the camera, and only when that file exists.
                    if (requestCode == REQUEST_CODE_GALLERY) {
                        i.putExtra("image", data.getData());
                        startActivityForResult(i, REQUEST_CODE_CROP);
                    } else if (requestCode == REQUEST_CODE_CAMERA && photoFile != null && photoFile.exists()) {
                        i.putExtra("image", Uri.fromFile(photoFile));
                        startActivityForResult(i, REQUEST_CODE_CROP);
                    } else if (requestCode == REQUEST_CODE_CAMERA && photoFile != null) {
                        photoFile.exists();
                    }
                } catch (IOException e) {
                    AppResourceHolder.getInstance().logException(e);
                    // A failure creating the temp file shows a retry toast and no crop screen is
                    // started.
                    showToast(R.string.fail_error_try_again, Toast.LENGTH_LONG);
                }
            } else if (resultCode == Activity.RESULT_CANCELED && (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY)) {
                OnUserProfileFragmentInteractionListener listener = this.listener;
                if (listener != null) {
                    ((UserAccountActivity) listener).busy.set(false);
                }
            }

            // Every result is forwarded to the superclass after it has been handled here.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Collects and checks the edit form and, when everything passes, starts AsyncActionTask with
     * one UserSettings behind a progress dialog. Checks run in order: shown name, contact values,
     * then question answers; the first failure shows a toast, scrolls to the field and stops the
     * submit. Field contents may be rewritten along the way (name spacing, website prefix,
     * normalized answers, cleared child answers).
     */
    public final void submitProfile() {
        try {
            boolean removePhoto;
            File photoPath;

            // photoChanged with no file means the photo was removed; otherwise the current file,
            // null if no new photo was chosen, is sent as is.
            if (photoChanged && photoFile == null) {
                photoPath = null;
                removePhoto = true;
            } else {
                photoPath = photoFile;
                removePhoto = false;
            }

            String shownName = shownNameEdit.getText().toString().trim();
            // Collapses runs of spaces one pass at a time: "Anna   Lena" with three spaces becomes
            // "Anna  Lena", then "Anna Lena".
            while (shownName.contains("  ")) {
                shownName = shownName.replace("  ", " ");
            }

            // The cleaned name is written back only when it differs, so the field shows exactly
            // what is sent.
            if (!shownName.equals(shownNameEdit.getText().toString().trim())) {
                shownNameEdit.setText(shownName);
            }

            // Accepts an empty name, or one whose first character is a letter, digit or whitespace
            // and that has at least one more such character later. Example: "Ab" passes, while "A"
            // and "A." fail.
            if (shownName.matches("^$|^[0-9\\p{L}\\s]{1,1}.*[0-9\\p{L}\\s]{1,1}.*$")) {
                String lovesSewing = AppUtils.normalizeWhitespace(lovesSewingEdit.getText().toString().trim(), false);

                StringBuilder sewingProfileString = new StringBuilder();
                // One progress value per edit bar concatenated in index order: progress 0, 4, 2, …
                // gives "042…".
                for (int i = 0; i < sewingEndBars.length; i++) {
                    sewingProfileString.append("").append(sewingEndBars[i].getProgress());
                }

                HashMap<String, String> social = new HashMap();
                boolean valid = true;

                // For each contact row the type is the spinner's selected label and the value is
                // the field text trimmed with every space removed; an empty value is sent as an
                // empty string for that type.
                Iterator it = contactSpinnerToField.keySet().iterator();
                while (it.hasNext()) {
                    AppCompatSpinner spinner = (AppCompatSpinner) it.next();
                    String type = spinner.getSelectedItem().toString();

                    if (type.equals(getString(R.string.sm_web)) && ((EditText) contactSpinnerToField.get(spinner)).getText().toString().trim().length() > 0) {

                        if (!((EditText) contactSpinnerToField.get(spinner)).getText().toString().toLowerCase().startsWith("http://") && !((EditText) contactSpinnerToField.get(spinner)).getText().toString().toLowerCase().startsWith("https://")) {
                            ((EditText) contactSpinnerToField.get(spinner)).setText("http://" + ((EditText) contactSpinnerToField.get(spinner)).getText().toString());
                        }
                    }

                    String value = ((EditText) contactSpinnerToField.get(spinner)).getText().toString().trim().replace(" ", "");
                    if (value.length() <= 0) {
                        social.put(type, "");

                    } else {
                        boolean invalidFound = false;

                        // Per-type patterns: Facebook 1–50 letters, digits or dots; Twitter 1–15
                        // letters or digits; Instagram 1–30 with underscore and dot; Pinterest
                        // 3–30 with underscore; YouTube 3–24 letters or digits; a website must
                        // fully match Patterns.WEB_URL.
                        if (type.equals(getString(R.string.sm_facebook)) && !value.matches("[0-9A-Za-z\\.]{1,50}")) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_facebook, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        if (type.equals(getString(R.string.sm_twitter)) && !value.matches("[0-9A-Za-z]{1,15}")) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_twitter, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        if (type.equals(getString(R.string.sm_instagram)) && !value.matches("[0-9A-Za-z_\\.]{1,30}")) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_instagram, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        if (type.equals(getString(R.string.sm_pinterest)) && !value.matches("[0-9A-Za-z_]{3,30}")) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_pinterest, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        if (type.equals(getString(R.string.sm_youtube)) && !value.matches("[0-9A-Za-z]{3,24}")) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_youtube, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        if (type.equals(getString(R.string.sm_web)) && !Patterns.WEB_URL.matcher(value).matches()) {
                            invalidFound = true;
                            showToast(R.string.user_account_edit_mode_no_valid_website, Toast.LENGTH_LONG);
                            scrollToView((View) contactSpinnerToField.get(spinner));
                        }

                        // The first invalid contact ends the loop with valid set to false; the
                        // maps below are still built, but the question loop and the send step then
                        // see valid as false.
                        if (invalidFound) {
                            valid = false;
                            break;
                        }

                        social.put(type, value);
                    }
                }

                // Types without a row are sent as empty values so the settings always name them; a
                // type already set by a row keeps that row's value.
                for (String type : (ArrayList<String>) unusedContactTypes) {
                    if (!social.containsKey(type)) {
                        social.put(type, "");
                    }
                }

                // Only complete {year, month} pairs are sent.
                HashMap<Integer, Integer[]> dates = new HashMap();
                for (Integer questionId : (Set<Integer>) questionDatePartsById.keySet()) {
                    if (((Integer[]) questionDatePartsById.get(questionId)).length == 2) {
                        dates.put(questionId, (Integer[]) questionDatePartsById.get(questionId));
                    }
                }

                // Non-blank answers are whitespace-normalized, written back to the field and sent
                // trimmed; blank answers are sent as empty strings.
                HashMap<Integer, String> answers = new HashMap();
                for (Integer questionId : (Set<Integer>) questionAnswerFieldsById.keySet()) {
                    if (((EditText) questionAnswerFieldsById.get(questionId)).getText().toString().trim().length() > 0) {
                        ((EditText) questionAnswerFieldsById.get(questionId)).setText(AppUtils.normalizeWhitespace(((EditText) questionAnswerFieldsById.get(questionId)).getText().toString(), false));

                        answers.put(questionId, ((EditText) questionAnswerFieldsById.get(questionId)).getText().toString().trim());
                    } else {
                        answers.put(questionId, "");
                    }
                }

                HashMap<Integer, Boolean> switches = new HashMap();
                // Checkbox states are sent for every question id except 0, 1 and 2.
                for (Integer questionId : (Set<Integer>) questionCheckBoxesById.keySet()) {
                    if (questionId != 0 && questionId != 1 && questionId != 2) {
                        switches.put(questionId, ((CheckBox) questionCheckBoxesById.get(questionId)).isChecked());
                    }
                }

                // stops at the first answer that fails validation
                for (Object questionId : questionTypesById.keySet()) {
                    // A group one answer with text but no date fails. Otherwise a question counts
                    // as answered when group one has text and date, group two has a date, or group
                    // three has text.
                    int type = (int) questionTypesById.get(questionId);
                    boolean answered;

                    if (SewingHistoryQuestion.isGroupOne(type) && !TextUtils.isEmpty(answers.get(questionId)) && !dates.containsKey(questionId)) {
                        showToast(R.string.user_account_edit_mode_validation_date_missing, Toast.LENGTH_LONG);
                        scrollToView((View) questionAnswerFieldsById.get(questionId));
                        answered = false;
                        valid = false;
                    } else {
                        answered = SewingHistoryQuestion.isGroupOne(type) && !TextUtils.isEmpty(answers.get(questionId)) && dates.containsKey(questionId)
                                || SewingHistoryQuestion.isGroupTwo(type) && dates.containsKey(questionId)
                                || SewingHistoryQuestion.isGroupThree(type) && !TextUtils.isEmpty(answers.get(questionId));
                    }

                    // An answered child requires its parent to be complete for the parent's group.
                    // If the parent is a mid-group question left unchecked, or a late-group
                    // question that is checked, the child's text is cleared in the map and the
                    // field instead of failing. Example: a checked late-group parent with a child
                    // answer "often" sends an empty answer for the child.
                    if (answered && valid && parentQuestionIdById.containsKey(questionId)) {
                        Object parentId = parentQuestionIdById.get(questionId);
                        int parentType = (int) questionTypesById.get(parentId);

                        if (SewingHistoryQuestion.isGroupOne(parentType) && TextUtils.isEmpty(answers.get(parentId))) {
                            valid = false;
                            showToast(R.string.user_account_edit_mode_validation_parent_answer_missing, Toast.LENGTH_LONG);
                            scrollToView((View) questionAnswerFieldsById.get(parentId));
                        } else if (SewingHistoryQuestion.isGroupOne(parentType) && !dates.containsKey(parentId)) {
                            valid = false;
                            showToast(R.string.user_account_edit_mode_validation_date_missing, Toast.LENGTH_LONG);
                            scrollToView((View) questionAnswerFieldsById.get(parentId));
                        } else if (SewingHistoryQuestion.isGroupTwo(parentType) && !dates.containsKey(parentId)) {
                            valid = false;
                            showToast(R.string.user_account_edit_mode_validation_parent_date_missing, Toast.LENGTH_LONG);
                            scrollToView((View) questionButtonsById.get(parentId));
                        } else if (SewingHistoryQuestion.isGroupThree(parentType) && TextUtils.isEmpty(answers.get(parentId))) {
                            valid = false;
                            showToast(R.string.user_account_edit_mode_validation_parent_answer_missing, Toast.LENGTH_LONG);
                            scrollToView((View) questionAnswerFieldsById.get(parentId));
                        } else if (SewingHistoryQuestion.isMidGroup(parentType) && !switches.get(parentId) && !TextUtils.isEmpty(answers.get(questionId))) {
                            answers.put((Integer) questionId, "");
                            ((EditText) questionAnswerFieldsById.get(questionId)).setText("");
                        } else if (SewingHistoryQuestion.isLateGroup(parentType) && switches.get(parentId) && !TextUtils.isEmpty(answers.get(questionId))) {
                            answers.put((Integer) questionId, "");
                            ((EditText) questionAnswerFieldsById.get(questionId)).setText("");
                        }
                    }

                    // Any failure ends the loop after the current question, so only one validation
                    // toast is shown per check.
                    if (!valid) {
                        break;
                    }
                }

                if (valid) {
                    // The progress dialog cannot be cancelled by the user and is handed both to
                    // the task and to its ProgressDialogHandler.
                    ProgressDialog pg = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
                    pg.setCancelable(false);
                    // The whole form travels as one UserSettings on the thread-pool executor, so
                    // this call returns before the profile is sent.
                    new AsyncActionTask(this, pg, new ProgressDialogHandler(this, pg)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UserSettings[]{new UserSettings(shownName, showAgeCheckBox.isChecked(), removePhoto, photoPath, lovesSewing, sewingProfileString.toString(), social, dates, answers, switches, profileLanguage)});
                }
            } else {
                // An invalid shown name scrolls to the field, explains with a toast and puts focus
                // there; nothing else is checked.
                scrollToView(shownNameEdit);
                showToast(R.string.user_account_shown_name_invalid, Toast.LENGTH_LONG);
                shownNameEdit.requestFocus();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Replaces the activity's current toast with a new one, so toasts never queue up. It is
     * skipped while lastToastTime is less than 500 ms old: with lastToastTime at 1000, a call at
     * 1400 is dropped and one at 1500 shows. Does nothing after detach.
     */
    public final void showToast(int stringRefId, int length) {
        if (lastToastTime == null || lastToastTime + 500 <= System.currentTimeMillis()) {
            OnUserProfileFragmentInteractionListener listener = this.listener;
            if (listener != null) {
                UserAccountActivity activity = (UserAccountActivity) listener;
                try {
                    if (activity.toast != null) {
                        activity.toast.cancel();
                    }
                    activity.toast = Toast.makeText(activity, stringRefId, length);
                    activity.toast.show();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        }
    }

    /**
     * The host must implement OnUserProfileFragmentInteractionListener or attaching fails at once;
     * other methods further cast the listener to UserAccountActivity.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnUserProfileFragmentInteractionListener) {
            listener = (OnUserProfileFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnUserProfileFragmentInteractionListener");
        }
    }

    /**
     * Switches the profile language and re-applies every registered title and hint from the
     * matching resources. "DE" selects German and any other non-empty code English, e.g. "EN" and
     * "FR" both give English. A null or empty code keeps the current language and resources but
     * still re-applies the texts.
     */
    public final void setLanguage(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            profileLanguage = lang;
            localizedResources = AppUtils.getResourcesForLocale(getContext(), "DE".equals(profileLanguage) ? Locale.GERMAN : Locale.ENGLISH);
        }

        // The maps are null until onCreate creates them, and localizedResources may be null too;
        // either case skips that loop.
        if (titleTextViews != null && localizedResources != null) {
            for (Object o : titleTextViews.keySet()) {
                TextView tView = (TextView) o;
                tView.setText(localizedResources.getString((int) titleTextViews.get(tView)));
            }
        }

        if (hintEditTexts != null && localizedResources != null) {
            for (Object o : hintEditTexts.keySet()) {
                EditText editText = (EditText) o;
                editText.setHint(localizedResources.getString((int) hintEditTexts.get(editText)));
            }
        }
    }

    /**
     * Reads the user and profile language from the arguments and creates the two localization maps
     * used by onCreateView. Without an argument bundle, or with a user id that yields no user, it
     * throws IllegalArgumentException, so the fragment must be created with a valid "userId".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as liveInformation,
        // photoFile and inEditMode survive an activity recreation.
        setRetainInstance(true);

        if (getArguments() != null) {
            try {
                user = SyncManager.getInstance().getUser(getArguments().getInt("userId"));

                titleTextViews = new HashMap();
                hintEditTexts = new HashMap();

                // "DE" is the default when the argument is missing; any other code later maps to
                // English resources.
                profileLanguage = getArguments().getString("profileLang", "DE");
                localizedResources = AppUtils.getResourcesForLocale(getContext(), "DE".equals(profileLanguage) ? Locale.GERMAN : Locale.ENGLISH);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }

        if (user == null) {
            throw new IllegalArgumentException("No user given or given user not found.");
        }
    }

    /**
     * Inflates the profile layout, binds every view used by the other methods, registers localized
     * titles and hints, wires bars and listeners, and shows the loading state. When online it
     * starts SyncTask for the user id on the thread pool; offline it shows a warning naming the
     * user, or a self-specific one on one's own profile, and hides the loading text. All views are
     * bound before the task is started.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Each localized header is set from localizedResources and registered in titleTextViews
        // with its resource id, so setLanguage can reload it; the same pattern follows for the
        // other headers and the teaser hint.
        TextView tView = (TextView) view.findViewById(R.id.user_account_header_sewing);
        tView.setText(localizedResources.getString(R.string.user_account_loves_sewing_because));
        titleTextViews.put(tView, R.string.user_account_loves_sewing_because);

        lovesSewingText = (TextView) view.findViewById(R.id.user_account_loves_sewing);
        fetchingStatusText = (TextView) view.findViewById(R.id.user_account_fetching_status);
        sewingProfileIntro = (RelativeLayout) view.findViewById(R.id.user_account_sewing_profile_intro);
        sewingProfileLayout = (RelativeLayout) view.findViewById(R.id.user_account_sewing_profile);
        historyLog = (LinearLayout) view.findViewById(R.id.user_account_history_log);
        websiteContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_website);
        Glide.with(getContext()).load(R.drawable.sm_website).into((ImageView) view.findViewById(R.id.user_account_icon_website));
        facebookContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_facebook);
        Glide.with(getContext()).load(R.drawable.sm_facebook).into((ImageView) view.findViewById(R.id.user_account_icon_facebook));
        youtubeContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_youtube);
        Glide.with(getContext()).load(R.drawable.sm_youtube).into((ImageView) view.findViewById(R.id.user_account_icon_youtube));
        twitterContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_twitter);
        Glide.with(getContext()).load(R.drawable.sm_twitter).into((ImageView) view.findViewById(R.id.user_account_icon_twitter));
        pinterestContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_pinterest);
        Glide.with(getContext()).load(R.drawable.sm_pinterest).into((ImageView) view.findViewById(R.id.user_account_icon_pinterest));
        instagramContactLayout = (LinearLayout) view.findViewById(R.id.user_account_contact_ll_instagram);
        Glide.with(getContext()).load(R.drawable.sm_instagram).into((ImageView) view.findViewById(R.id.user_account_icon_instagram));
        shownNameEdit = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.user_account_shown_name_edit);

        // Both text inputs get SearchFocusListener, the name field with 0 and the teaser with 1.
        shownNameEdit.setOnFocusChangeListener(new SearchFocusListener(this, 0));

        notOnlineWarning = (TextView) view.findViewById(R.id.user_account_not_online_warning);
        notOnlineWarning.setOnClickListener(new ProfileClickListener(this, 10));

        contactContainer = (RelativeLayout) view.findViewById(R.id.user_account_contact);
        facebookContactText = (TextView) view.findViewById(R.id.user_account_contact_facebook);
        instagramContactText = (TextView) view.findViewById(R.id.user_account_contact_instagram);
        pinterestContactText = (TextView) view.findViewById(R.id.user_account_contact_pinterest);
        twitterContactText = (TextView) view.findViewById(R.id.user_account_contact_twitter);
        websiteContactText = (TextView) view.findViewById(R.id.user_account_contact_website);
        youtubeContactText = (TextView) view.findViewById(R.id.user_account_contact_youtube);
        editModeLayout = (RelativeLayout) view.findViewById(R.id.user_account_edit_mode);
        profileInfoLayout = (RelativeLayout) view.findViewById(R.id.user_account_profile_information);
        shownNameEditView = (EditText) view.findViewById(R.id.user_account_shown_name_edit);
        fetchingStatusView = (RegularFontTextView) view.findViewById(R.id.user_account_fetching_status);
        scrollView = (ScrollView) view.findViewById(R.id.user_account_scrollview);
        projectListLayout = (LinearLayout) view.findViewById(R.id.user_account_project_list);
        projectListIntro = (TextView) view.findViewById(R.id.user_account_project_list_intro);
        projectListButton = (TextView) view.findViewById(R.id.user_account_project_list_button);

        // The shown name is limited to 30 characters; the teaser below to 250 characters with
        // emojis allowed.
        shownNameEdit.setMaxLength(30);

        showAgeCheckBox = (CheckBox) view.findViewById(R.id.user_account_show_age);
        questionsContainer = (LinearLayout) view.findViewById(R.id.account_edit_mode_questions);
        contactListLayout = (LinearLayout) view.findViewById(R.id.account_contact_form_contact_list);
        addContactButton = (Button) view.findViewById(R.id.account_contact_form_add_button);
        lovesSewingEdit = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.account_loves_sewing_text_input);
        lovesSewingEdit.setAllowEmojis(true);
        lovesSewingEdit.setOnFocusChangeListener(new SearchFocusListener(this, 1));
        lovesSewingEdit.setMaxLength(250);

        tView = (TextView) view.findViewById(R.id.account_sewing_history_header);
        titleTextViews.put(tView, R.string.user_account_profile_your_sewing_history);
        tView.setText(localizedResources.getString(R.string.user_account_profile_your_sewing_history));

        tView = (TextView) view.findViewById(R.id.account_answer_question_question_intro);
        titleTextViews.put(tView, R.string.user_account_profile_your_sewing_history_info);
        tView.setText(localizedResources.getString(R.string.user_account_profile_your_sewing_history_info));

        tView = (TextView) view.findViewById(R.id.account_answer_question_question);
        titleTextViews.put(tView, R.string.user_account_profile_i_love_sewing_cause_edit_view);
        tView.setText(localizedResources.getString(R.string.user_account_profile_i_love_sewing_cause_edit_view));

        hintEditTexts.put(lovesSewingEdit, R.string.user_account_profile_i_love_sewing_cause_hint);
        lovesSewingEdit.setHint(localizedResources.getString(R.string.user_account_profile_i_love_sewing_cause_hint));

        // The region for phone-number formatting comes from the app locale's country: DE, CH and
        // AT are kept, every other country falls back to DE.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("DE") || country.equals("CH") || country.equals("AT")) {
            countryCode = country;
        } else {
            countryCode = "DE"; //Default
        }

        // Slots 0 to 9 of each array are filled in bar order, matching the 0-to-9 indexing used by
        // populateProfile, showEditMode, submitProfile and the two bar setters.
        sewingStartBars[0] = (SeekBar) view.findViewById(R.id.fc_no0_sb);
        sewingStartBars[1] = (SeekBar) view.findViewById(R.id.fc_no2_sb);
        sewingStartBars[2] = (SeekBar) view.findViewById(R.id.fc_no3_sb);
        sewingStartBars[3] = (SeekBar) view.findViewById(R.id.fc_no4_sb);
        sewingStartBars[4] = (SeekBar) view.findViewById(R.id.fc_no5_sb);
        sewingStartBars[5] = (SeekBar) view.findViewById(R.id.fc_no6_sb);
        sewingStartBars[6] = (SeekBar) view.findViewById(R.id.fc_no7_sb);
        sewingStartBars[7] = (SeekBar) view.findViewById(R.id.fc_no8_sb);
        sewingStartBars[8] = (SeekBar) view.findViewById(R.id.fc_no9_sb);
        sewingStartBars[9] = (SeekBar) view.findViewById(R.id.fc_no10_sb);

        sewingStartViews[0] = view.findViewById(R.id.fc_no1_sb_start);
        sewingStartViews[1] = view.findViewById(R.id.fc_no2_sb_start);
        sewingStartViews[2] = view.findViewById(R.id.fc_no3_sb_start);
        sewingStartViews[3] = view.findViewById(R.id.fc_no4_sb_start);
        sewingStartViews[4] = view.findViewById(R.id.fc_no5_sb_start);
        sewingStartViews[5] = view.findViewById(R.id.fc_no6_sb_start);
        sewingStartViews[6] = view.findViewById(R.id.fc_no7_sb_start);
        sewingStartViews[7] = view.findViewById(R.id.fc_no8_sb_start);
        sewingStartViews[8] = view.findViewById(R.id.fc_no9_sb_start);
        sewingStartViews[9] = view.findViewById(R.id.fc_no10_sb_start);
        sewingEndViews[0] = view.findViewById(R.id.fc_no1_sb_end);
        sewingEndViews[1] = view.findViewById(R.id.fc_no2_sb_end);
        sewingEndViews[2] = view.findViewById(R.id.fc_no3_sb_end);
        sewingEndViews[3] = view.findViewById(R.id.fc_no4_sb_end);
        sewingEndViews[4] = view.findViewById(R.id.fc_no5_sb_end);
        sewingEndViews[5] = view.findViewById(R.id.fc_no6_sb_end);
        sewingEndViews[6] = view.findViewById(R.id.fc_no7_sb_end);
        sewingEndViews[7] = view.findViewById(R.id.fc_no8_sb_end);
        sewingEndViews[8] = view.findViewById(R.id.fc_no9_sb_end);
        sewingEndViews[9] = view.findViewById(R.id.fc_no10_sb_end);

        sewingEndBars[0] = (SeekBar) view.findViewById(R.id.fce_no0_sb);
        sewingEndBars[1] = (SeekBar) view.findViewById(R.id.fce_no2_sb);
        sewingEndBars[2] = (SeekBar) view.findViewById(R.id.fce_no3_sb);
        sewingEndBars[3] = (SeekBar) view.findViewById(R.id.fce_no4_sb);
        sewingEndBars[4] = (SeekBar) view.findViewById(R.id.fce_no5_sb);
        sewingEndBars[5] = (SeekBar) view.findViewById(R.id.fce_no6_sb);
        sewingEndBars[6] = (SeekBar) view.findViewById(R.id.fce_no7_sb);
        sewingEndBars[7] = (SeekBar) view.findViewById(R.id.fce_no8_sb);
        sewingEndBars[8] = (SeekBar) view.findViewById(R.id.fce_no9_sb);
        sewingEndBars[9] = (SeekBar) view.findViewById(R.id.fce_no10_sb);

        Glide.with(this).load(R.drawable.facts_01_sewing_machine).into((ImageView) view.findViewById(R.id.fce_no1_img_1));
        Glide.with(this).load(R.drawable.facts_01_overlock).into((ImageView) view.findViewById(R.id.fce_no1_img_2));
        Glide.with(this).load(R.drawable.facts_02_scissors).into((ImageView) view.findViewById(R.id.fce_no2_img_1));
        Glide.with(this).load(R.drawable.facts_02_rotary_cutter).into((ImageView) view.findViewById(R.id.fce_no2_img_2));
        Glide.with(this).load(R.drawable.facts_03_clothes).into((ImageView) view.findViewById(R.id.fce_no3_img_1));
        Glide.with(this).load(R.drawable.facts_03_bag).into((ImageView) view.findViewById(R.id.fce_no3_img_2));
        Glide.with(this).load(R.drawable.facts_04_paper).into((ImageView) view.findViewById(R.id.fce_no4_img_1));
        Glide.with(this).load(R.drawable.facts_04_ebook).into((ImageView) view.findViewById(R.id.fce_no4_img_2));
        Glide.with(this).load(R.drawable.facts_05_adult).into((ImageView) view.findViewById(R.id.fce_no5_img_1));
        Glide.with(this).load(R.drawable.facts_05_child).into((ImageView) view.findViewById(R.id.fce_no5_img_2));
        Glide.with(this).load(R.drawable.facts_06_woven).into((ImageView) view.findViewById(R.id.fce_no6_img_1));
        Glide.with(this).load(R.drawable.facts_06_knitwear).into((ImageView) view.findViewById(R.id.fce_no6_img_2));
        Glide.with(this).load(R.drawable.facts_07_stripes).into((ImageView) view.findViewById(R.id.fce_no7_img_1));
        Glide.with(this).load(R.drawable.facts_07_dots).into((ImageView) view.findViewById(R.id.fce_no7_img_2));
        Glide.with(this).load(R.drawable.facts_08_push_button).into((ImageView) view.findViewById(R.id.fce_no8_img_1));
        Glide.with(this).load(R.drawable.facts_08_button).into((ImageView) view.findViewById(R.id.fce_no8_img_2));
        Glide.with(this).load(R.drawable.facts_09_alone).into((ImageView) view.findViewById(R.id.fce_no9_img_1));
        Glide.with(this).load(R.drawable.facts_09_group).into((ImageView) view.findViewById(R.id.fce_no9_img_2));
        Glide.with(this).load(R.drawable.facts_10_day).into((ImageView) view.findViewById(R.id.fce_no10_img_1));
        Glide.with(this).load(R.drawable.facts_10_night).into((ImageView) view.findViewById(R.id.fce_no10_img_2));

        factStartViews[0] = view.findViewById(R.id.fce_no1_sb_start);
        factStartViews[1] = view.findViewById(R.id.fce_no2_sb_start);
        factStartViews[2] = view.findViewById(R.id.fce_no3_sb_start);
        factStartViews[3] = view.findViewById(R.id.fce_no4_sb_start);
        factStartViews[4] = view.findViewById(R.id.fce_no5_sb_start);
        factStartViews[5] = view.findViewById(R.id.fce_no6_sb_start);
        factStartViews[6] = view.findViewById(R.id.fce_no7_sb_start);
        factStartViews[7] = view.findViewById(R.id.fce_no8_sb_start);
        factStartViews[8] = view.findViewById(R.id.fce_no9_sb_start);
        factStartViews[9] = view.findViewById(R.id.fce_no10_sb_start);
        factEndViews[0] = view.findViewById(R.id.fce_no1_sb_end);
        factEndViews[1] = view.findViewById(R.id.fce_no2_sb_end);
        factEndViews[2] = view.findViewById(R.id.fce_no3_sb_end);
        factEndViews[3] = view.findViewById(R.id.fce_no4_sb_end);
        factEndViews[4] = view.findViewById(R.id.fce_no5_sb_end);
        factEndViews[5] = view.findViewById(R.id.fce_no6_sb_end);
        factEndViews[6] = view.findViewById(R.id.fce_no7_sb_end);
        factEndViews[7] = view.findViewById(R.id.fce_no8_sb_end);
        factEndViews[8] = view.findViewById(R.id.fce_no9_sb_end);
        factEndViews[9] = view.findViewById(R.id.fce_no10_sb_end);

        // Start bars also get TouchFocusListener; every bar reports progress with its index, start
        // bars with 0 and end bars with 1.
        for (int i = 0; i < sewingStartBars.length; i++) {
            sewingStartBars[i].setOnTouchListener(new TouchFocusListener(3));
            sewingStartBars[i].setOnSeekBarChangeListener(new SeekBarProgressListener(this, i, 0));
            sewingEndBars[i].setOnSeekBarChangeListener(new SeekBarProgressListener(this, i, 1));
        }

        showAgeCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(7, this));

        // Loading state: status text shown, intro and sewing profile hidden; populateProfile later
        // shows the intro when a teaser exists.
        fetchingStatusText.setVisibility(View.VISIBLE);
        sewingProfileIntro.setVisibility(View.GONE);
        sewingProfileLayout.setVisibility(View.GONE);

        // The name field starts with the stored shown name and uses the username as hint, and its
        // changes go to InputTextWatcher.
        shownNameEdit.setText(user.getShownName());
        shownNameEdit.setHint(user.getUsername());
        shownNameEdit.addTextChangedListener(new InputTextWatcher(9, this));

        // Offline on one's own profile shows the self-specific warning; for another user the
        // warning is formatted with that user's shown name.
        if (!AppUtils.getInstance().isOnline()) {
            if (user.id == SyncManager.getInstance().getCurrentUser().id) {
                notOnlineWarning.setText(R.string.user_account_not_online_self);
            } else {
                notOnlineWarning.setText(String.format(getString(R.string.user_account_not_online), user.getShownName()));
            }

            notOnlineWarning.setVisibility(View.VISIBLE);
            fetchingStatusText.setVisibility(View.GONE);
        } else {
            notOnlineWarning.setVisibility(View.GONE);

            // The task receives the user id as its only parameter.
            new SyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{user.id});
        }

        Glide.with(this).load(R.drawable.facts_01_sewing_machine).into((ImageView) view.findViewById(R.id.fc_no1_img_1));
        Glide.with(this).load(R.drawable.facts_01_overlock).into((ImageView) view.findViewById(R.id.fc_no1_img_2));
        Glide.with(this).load(R.drawable.facts_02_scissors).into((ImageView) view.findViewById(R.id.fc_no2_img_1));
        Glide.with(this).load(R.drawable.facts_02_rotary_cutter).into((ImageView) view.findViewById(R.id.fc_no2_img_2));
        Glide.with(this).load(R.drawable.facts_03_clothes).into((ImageView) view.findViewById(R.id.fc_no3_img_1));
        Glide.with(this).load(R.drawable.facts_03_bag).into((ImageView) view.findViewById(R.id.fc_no3_img_2));
        Glide.with(this).load(R.drawable.facts_04_paper).into((ImageView) view.findViewById(R.id.fc_no4_img_1));
        Glide.with(this).load(R.drawable.facts_04_ebook).into((ImageView) view.findViewById(R.id.fc_no4_img_2));
        Glide.with(this).load(R.drawable.facts_05_adult).into((ImageView) view.findViewById(R.id.fc_no5_img_1));
        Glide.with(this).load(R.drawable.facts_05_child).into((ImageView) view.findViewById(R.id.fc_no5_img_2));
        Glide.with(this).load(R.drawable.facts_06_woven).into((ImageView) view.findViewById(R.id.fc_no6_img_1));
        Glide.with(this).load(R.drawable.facts_06_knitwear).into((ImageView) view.findViewById(R.id.fc_no6_img_2));
        Glide.with(this).load(R.drawable.facts_07_stripes).into((ImageView) view.findViewById(R.id.fc_no7_img_1));
        Glide.with(this).load(R.drawable.facts_07_dots).into((ImageView) view.findViewById(R.id.fc_no7_img_2));
        Glide.with(this).load(R.drawable.facts_08_push_button).into((ImageView) view.findViewById(R.id.fc_no8_img_1));
        Glide.with(this).load(R.drawable.facts_08_button).into((ImageView) view.findViewById(R.id.fc_no8_img_2));
        Glide.with(this).load(R.drawable.facts_09_alone).into((ImageView) view.findViewById(R.id.fc_no9_img_1));
        Glide.with(this).load(R.drawable.facts_09_group).into((ImageView) view.findViewById(R.id.fc_no9_img_2));
        Glide.with(this).load(R.drawable.facts_10_day).into((ImageView) view.findViewById(R.id.fc_no10_img_1));
        Glide.with(this).load(R.drawable.facts_10_night).into((ImageView) view.findViewById(R.id.fc_no10_img_2));

        View factImage = view.findViewById(R.id.fc_no1_img_1);
        factImage = androidx.activity.e_2.c(this, 17, factImage, view, R.id.fc_no1_img_2);
        factImage = androidx.activity.e_2.c(this, 18, factImage, view, R.id.fc_no2_img_1);
        factImage = androidx.activity.e_2.c(this, 19, factImage, view, R.id.fc_no2_img_2);
        factImage = androidx.activity.e_2.c(this, 20, factImage, view, R.id.fc_no3_img_1);
        factImage = androidx.activity.e_2.c(this, 21, factImage, view, R.id.fc_no3_img_2);
        factImage = androidx.activity.e_2.c(this, 0, factImage, view, R.id.fc_no4_img_1);
        factImage = androidx.activity.e_2.c(this, 1, factImage, view, R.id.fc_no4_img_2);
        factImage = androidx.activity.e_2.c(this, 2, factImage, view, R.id.fc_no5_img_1);
        factImage = androidx.activity.e_2.c(this, 3, factImage, view, R.id.fc_no5_img_2);
        factImage = androidx.activity.e_2.c(this, 4, factImage, view, R.id.fc_no6_img_1);
        factImage = androidx.activity.e_2.c(this, 5, factImage, view, R.id.fc_no6_img_2);
        factImage = androidx.activity.e_2.c(this, 6, factImage, view, R.id.fc_no7_img_1);
        factImage = androidx.activity.e_2.c(this, 7, factImage, view, R.id.fc_no7_img_2);
        factImage = androidx.activity.e_2.c(this, 8, factImage, view, R.id.fc_no8_img_1);
        factImage = androidx.activity.e_2.c(this, 9, factImage, view, R.id.fc_no8_img_2);
        factImage = androidx.activity.e_2.c(this, 11, factImage, view, R.id.fc_no9_img_1);
        factImage = androidx.activity.e_2.c(this, 12, factImage, view, R.id.fc_no9_img_2);
        factImage = androidx.activity.e_2.c(this, 13, factImage, view, R.id.fc_no10_img_1);
        factImage = androidx.activity.e_2.c(this, 14, factImage, view, R.id.fc_no10_img_2);
        factImage.setOnClickListener(new ProfileClickListener(this, 15));

        Glide.with(getContext()).load(R.drawable.arrow_up_img).into((ImageView) view.findViewById(R.id.account_scroll_up_button));
        androidx.activity.e_2.c(this, 16, view.findViewById(R.id.account_scroll_up_button), view, R.id.user_account_user_profile).setOnTouchListener(new DropdownTouchListener(12, this));

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the listener turns later toasts and activity updates into no-ops instead of
        // touching a detached activity.
        listener = null;
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            try {
                // An empty result array, as returned when the request is interrupted, counts as
                // denied.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.camera_permission_denied, Toast.LENGTH_LONG);
                } else {
                    launchCamera();
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                showToast(R.string.fail_error_try_again, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Adds one contact row. With a type given the row shows that type; with null it takes the
     * first unused type. The spinner lists the row's own type first, then every still-unused type.
     * The row is registered in contactSpinnerToField and contactTypeBySpinner before its selection
     * listener is attached.
     */
    public final void addContactField(String contactType) {
        try {
            boolean selectionAvailable = false;

            // Null type with no first unused entry: the add button is disabled and the attempt
            // logged, with no row added.
            if (contactType == null && unusedContactTypes.get(0) == null) {
                addContactButton.setEnabled(false);
                AppResourceHolder.getInstance().logException(new Exception("ContactType is null. Possibly trying to add a contact field when all available types are already set."));
                return;
            }

            if (contactType == null) {
                selectionAvailable = true;
                // Taking the type removes it from unusedContactTypes, so the list below no longer
                // offers it.
                contactType = (String) unusedContactTypes.remove(0);
            }

            View item = getLayoutInflater().inflate(R.layout.account_add_contact_information, contactListLayout, false);
            TextView prefix = (TextView) item.findViewById(R.id.account_add_contact_information_username_prefix);
            EditText val = (EditText) item.findViewById(R.id.account_add_contact_information_value);
            AppCompatSpinner spinner = (AppCompatSpinner) item.findViewById(R.id.account_add_contact_information_type_spinner);
            val.setOnFocusChangeListener(new FocusScrollListener(this, val, 2));
            contactSpinnerToField.put(spinner, val);
            contactTypeBySpinner.put(spinner, contactType);

            // Prefix, hint, saved value and limits are set for the initial type before the spinner
            // is filled.
            setupSocialField(contactType, prefix, val);

            ZeroPaddingAdapter adapter = new ZeroPaddingAdapter(getActivity());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // The row's own type is added first, so it sits at position 0 ahead of the unused
            // types.
            adapter.add(contactType);

            for (String s : (ArrayList<String>) unusedContactTypes) {
                adapter.add(s);
            }

            adapter.notifyDataSetChanged();

            contactListLayout.addView(item);

            // a newly taken type is no longer offered by the other spinners
            if (selectionAvailable) {
                for (AppCompatSpinner appCompatSpinner : (Set<AppCompatSpinner>) contactTypeBySpinner.keySet()) {
                    if (appCompatSpinner != spinner) {
                        String selectedType = appCompatSpinner.getSelectedItem().toString();
                        ((ArrayAdapter) appCompatSpinner.getAdapter()).remove(contactType);
                        ((ArrayAdapter) appCompatSpinner.getAdapter()).notifyDataSetChanged();
                        // Each other spinner's selection is restored by its label, since removing
                        // an item can shift positions. Example: a spinner showing Twitter at
                        // position 2 finds it at position 1 after the entry at position 1 is
                        // removed.
                        appCompatSpinner.setSelection(((ArrayAdapter) appCompatSpinner.getAdapter()).getPosition(selectedType));
                    }
                }
            }

            spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, spinner, val, prefix));

            // Taking the last unused type disables the add button.
            if (unusedContactTypes.size() == 0) {
                addContactButton.setEnabled(false);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Builds a "#"-separated text of the profile state for change detection. With fromOnline the
     * head comes from liveInformation (language, name, teaser, age present, photoChanged) and the
     * tail from its facts; otherwise from the edit widgets and the end bars. Contact rows,
     * answers, date buttons and checkboxes come from widgets in both cases, so the two forms line
     * up part by part. Any exception yields "err".
     */
    public final String buildStateSnapshot(boolean fromOnline) {
        try {
            StringBuilder builder = new StringBuilder();

            if (fromOnline) {
                builder.append(liveInformation.getLanguage()).append("#")
                        .append(liveInformation.getShownName()).append("#")
                        .append(liveInformation.getTeaser()).append("#")
                        .append(liveInformation.getAge() != null ? "true" : "false").append("#")
                        .append(photoChanged).append("#");

            } else {
                // The age part prints true or false here, the same words the online branch writes
                // for a present or missing age.
                builder.append(profileLanguage).append("#")
                        .append(shownNameEdit.getText().toString()).append("#")
                        .append(lovesSewingEdit.getText().toString()).append("#")
                        .append(showAgeCheckBox.isChecked()).append("#")
                        .append(photoChanged).append("#");
            }

            for (AppCompatSpinner webSpinner : (Set<AppCompatSpinner>) contactSpinnerToField.keySet()) {
                // A spinner with no selection (-1) is recorded with its first adapter item.
                if (webSpinner.getSelectedItemPosition() == -1) {
                    builder.append(webSpinner.getAdapter().getItem(0).toString()).append("#")
                            .append(((EditText) contactSpinnerToField.get(webSpinner)).getText().toString()).append("#");
                } else {
                    builder.append(webSpinner.getAdapter().getItem(webSpinner.getSelectedItemPosition()).toString()).append("#")
                            .append(((EditText) contactSpinnerToField.get(webSpinner)).getText().toString()).append("#");
                }
            }

            // Iteration order over an unchanged HashMap stays the same, so both snapshots list
            // answers, buttons and checkboxes in matching order as long as no entries are added
            // between them.
            for (Object questionId : questionAnswerFieldsById.keySet()) {
                builder.append(((EditText) questionAnswerFieldsById.get(questionId)).getText().toString()).append("#");
            }

            for (Object questionId : questionButtonsById.keySet()) {
                builder.append(((Button) questionButtonsById.get(questionId)).getText().toString()).append("#");
            }

            for (Object questionId : questionCheckBoxesById.keySet()) {
                builder.append(String.valueOf(((CheckBox) questionCheckBoxesById.get(questionId)).isChecked())).append("#");
            }

            // Example: facts 0, 4, 2, … and end bars at 0, 4, 2, … both end the text with "042…".
            if (fromOnline) {
                for (int planCounter : liveInformation.getFacts()) {
                    builder.append("").append(planCounter);
                }
            } else {
                for (int i = 0; i < sewingEndBars.length; i++) {
                    builder.append("").append(sewingEndBars[i].getProgress());
                }
            }

            return builder.toString();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return "err";
        }
    }

    public final void launchCamera() {
        try {
            // The action string is the value of MediaStore.ACTION_IMAGE_CAPTURE, and the "output"
            // extra below is MediaStore.EXTRA_OUTPUT.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    File photoDir = getActivity().getExternalCacheDir();
                    String fileName = AppUtils.randomString(20, true) + ".jpg";
                    photoFile = new File(photoDir, fileName);
                    photoFile.deleteOnExit();
                    intent.putExtra("output", Uri.fromFile(photoFile));

                } else {
                    photoFile = File.createTempFile("nim-" + System.currentTimeMillis(), ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    photoFile.deleteOnExit();

                    FragmentActivity activity = getActivity();
                    String str = PreloadDefaults.keyPrefixF;
                    // keyPrefixF is passed as the FileProvider authority, so it must match the
                    // authority of a provider declared for the app.
                    intent.putExtra("output", FileProvider.getUriForFile(activity, str, photoFile));

                }

                try {
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);

                } catch (SecurityException e2) {
                    AppResourceHolder.getInstance().logException(e2);
                    showToast(R.string.camera_permission_denied, Toast.LENGTH_LONG);
                }
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(getActivity(), R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
                AppResourceHolder.getInstance().logException(e1);
            } catch (Exception e4) {
                AppResourceHolder.getInstance().logException(e4);
            }
        } catch (Exception e5) {
            AppResourceHolder.getInstance().logException(e5);
        }
    }

    /**
     * Switches to edit mode. It needs liveInformation, builds the question form on first use,
     * makes the photo clickable for editing, fills end bars, age checkbox, teaser and name from
     * liveInformation, swaps the view-mode layouts for the edit layouts, and turns the activity's
     * edit button into a save button while hiding share, favorite, switches and message controls.
     */
    public final void showEditMode() {
        if (liveInformation == null) {
            return;
        }

        if (!questionsBuilt) {
            buildEditQuestions();
            questionsBuilt = true;
        }

        OnUserProfileFragmentInteractionListener listener = this.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;
            activity.photoView.setOnClickListener(new ProfileImageClickListener(activity, true));
        }

        if (liveInformation != null) {
            for (int i = 0; i < sewingStartBars.length; i++) {
                // Loops over the view-mode array's length; both bar arrays hold ten entries.
                setEndSewingBar(i, liveInformation.getFacts()[i]);
            }
            // An age present checks the box; with no age the box keeps its current state.
            if (liveInformation.getAge() != null) {
                showAgeCheckBox.setChecked(true);
            }
        }

        // The teaser edit is filled from getTeaser, the same value the online snapshot records.
        lovesSewingEdit.setText(liveInformation.getTeaser());
        shownNameEdit.setText(liveInformation.getShownName());
        projectListLayout.setVisibility(View.GONE);
        editModeLayout.setVisibility(View.VISIBLE);
        shownNameEditView.setVisibility(View.VISIBLE);
        profileInfoLayout.setVisibility(View.GONE);
        // Saved before hiding so cancelEdit can restore the intro as populateProfile left it.
        savedPhotoVisibility = sewingProfileIntro.getVisibility();
        sewingProfileIntro.setVisibility(View.GONE);

        listener = this.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;
            activity.findViewById(R.id.user_account_photo_edit).setVisibility(View.VISIBLE);
            activity.shareView.setVisibility(View.GONE);
            activity.shareWordView.setVisibility(View.GONE);
            activity.editPencilView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check));
            activity.editPencilWordView.setText(R.string.save_button);
            activity.favoriteView.setVisibility(View.GONE);
            activity.favoriteWordView.setVisibility(View.GONE);
            activity.switchesLayout.setVisibility(View.GONE);
            if (activity.user == null || activity.user.id != SyncManager.getInstance().getUserKey().intValue()) {
                activity.messageView.setVisibility(View.GONE);
                activity.messageWordView.setVisibility(View.GONE);
            } else {
                activity.messageView.setVisibility(View.GONE);
                activity.messageWordView.setVisibility(View.GONE);
            }
        }

        // Toggled rather than set, matching the toggle back in cancelEdit.
        inEditMode = !inEditMode;
    }

    /**
     * Closes the host activity; does nothing after detach.
     */
    public final void finishActivity() {
        OnUserProfileFragmentInteractionListener listener = this.listener;
        if (listener != null) {
            ((UserAccountActivity) listener).finish();
        }
    }

    /**
     * Restores the activity's view-mode controls: photo edit badge hidden, share, favorite and
     * switches shown, edit button back to the pencil. Message controls are shown only when the
     * activity's user id equals the current user key, and hidden otherwise.
     */
    public final void showViewMode() {
        OnUserProfileFragmentInteractionListener listener = this.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;
            activity.findViewById(R.id.user_account_photo_edit).setVisibility(View.INVISIBLE);
            activity.shareView.setVisibility(View.VISIBLE);
            activity.shareWordView.setVisibility(View.VISIBLE);
            activity.editPencilView.setImageDrawable(activity.getResources().getDrawable(R.drawable.pencil_white));
            activity.editPencilWordView.setText(R.string.edit_profile);
            activity.favoriteView.setVisibility(View.VISIBLE);
            activity.favoriteWordView.setVisibility(View.VISIBLE);
            activity.switchesLayout.setVisibility(View.VISIBLE);
            if (activity.user == null || activity.user.id != SyncManager.getInstance().getUserKey().intValue()) {
                activity.messageView.setVisibility(View.GONE);
                activity.messageWordView.setVisibility(View.GONE);
            } else {
                activity.messageView.setVisibility(View.VISIBLE);
                activity.messageWordView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the file circle-cropped in the activity's photo view; calling onLoadStarted on the
     * returned target puts the dummy drawable in place while loading. Failures are logged.
     */
    public final void loadPhoto(File f) {
        OnUserProfileFragmentInteractionListener listener = this.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;

            try {
                Glide.with(activity).load(f).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(activity.photoView).onLoadStarted(ContextCompat.getDrawable(activity, R.drawable.profile_dummy));
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Back handling. Outside edit mode it closes the activity. In edit mode a snapshot different
     * from initialState opens a non-cancelable yes/no dialog handled by
     * ProfileDialogClickListener; an unchanged one calls toggleEditOrSave, which restarts the
     * activity when nothing changed.
     */
    public final void handleBack() {
        if (inEditMode) {
            if (!initialState.equals(buildStateSnapshot(false))) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                dialogBuilder.setTitle(R.string.user_account_edit_mode_back_pressed_title);
                dialogBuilder.setMessage(R.string.user_account_edit_mode_back_pressed);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.yes_button, new ProfileDialogClickListener(this, 0));
                dialogBuilder.setNeutralButton(R.string.no_button, new ProfileDialogClickListener(this, 1));
                dialogBuilder.show();

            } else {
                toggleEditOrSave();
            }
        } else {
            finishActivity();
        }
    }

    /**
     * Reopens the account activity for the same user id, -1 if the extra is missing, and finishes
     * the current one, which discards the current form.
     */
    public final void restartActivity() {
        OnUserProfileFragmentInteractionListener listener = this.listener;
        if (listener != null) {
            UserAccountActivity activity = (UserAccountActivity) listener;
            Intent intent = new Intent(activity, UserAccountActivity.class);
            intent.putExtra("userId", activity.getIntent().getIntExtra("userId", -1));
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /**
     * Scrolls scrollView so the view's container sits near the top with a 30 dp margin. y is the
     * sum of getTop() of each ancestor from the view's parent up to, but not including,
     * scrollView. Example: ancestors at 200 and 150 px give y = 350 and a scroll to 350 minus the
     * margin; if y is below the margin the scroll goes to y. More than 100 ancestors, or any
     * exception, falls back to focusing the view.
     */
    public final void scrollToView(View view) {
        View currentView;
        try {
            int safety = 0;

            currentView = view;

            int y = 0;

            do {
                currentView = (View) currentView.getParent();

                // A null parent means the chain ended without reaching scrollView; the loop stops
                // and y keeps the sum so far.
                if (currentView != scrollView && currentView != null) {
                    y += currentView.getTop();

                } else {
                    break;
                }

            } while (++safety <= 100);

            // safety stays at or below 100 whenever the loop ended by break; it reaches 101 only
            // after 101 ancestors were added without meeting scrollView or null.
            if (safety <= 100) {
                int margin = AppUtils.getInstance().dpToPx(30);
                if (y - margin < 0) {
                    margin = 0;
                }

                scrollView.smoothScrollTo(0, y - margin);

            } else {
                view.requestFocus();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            try {
                view.requestFocus();
            } catch (Exception e2) {
                AppResourceHolder.getInstance().logException(e2);
            }
        }
    }
}
