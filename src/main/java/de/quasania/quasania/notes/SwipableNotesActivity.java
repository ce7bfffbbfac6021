/*
 * Hosts the note pager screen. onCreate sets the layout and shows an ad, then builds the pager
 * only when the intent carries "swipableNotesMode"; otherwise it throws, and the catch logs the
 * error and finishes. setUpPager fills the adapter in one of three ways: a comma-separated
 * "swipableNoteIds" list through addNoteFragments, which also finds the page of "noteId"; a single
 * "noteId" page; or one page with no id. Back presses and results for request codes 68 and 69 go
 * to the fragment on the current page. The missing photos warning uses warningShown to appear once
 * unless forced.
 */
package de.quasania.quasania.notes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.account2.SyncSession;
import base.ActivityHost;
import app.dialog.AlertDialogBuilder;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.views.SometimesNotSwipableViewPager;
import app.log.AppResourceHolder;
import app.views.FragmentListPagerAdapter;
import app.views.PagerLockListener;
import app.sync.AppUtils;
import app.auth.BackgroundTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosts a pager of note pages. The int extra "swipableNotesMode" picks the page type: 1 builds
 * NoteWithPhotosFragment, 2 PurchaseListNoteFragment, 3 SizeNoteFragment. Any other value adds no page. The activity
 * also holds the pager's lock state through PagerLockListener.
 */
public class SwipableNotesActivity extends ActivityHost implements PreloadDefaults, PagerLockListener, NoteListCallback {
    public static final int DEFAULT_MODE = 0;


    public SometimesNotSwipableViewPager viewPager;
    /**
     * Swipe lock state, false until setSwipeEnabled is called, so isSwipeEnabled reports false at
     * start.
     */
    public boolean subjectActive = false;
    /**
     * Set as soon as the missing photos warning is attempted, so later calls skip it unless the
     * caller forces it.
     */
    public final AtomicBoolean warningShown = new AtomicBoolean(false);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to initialise the session is ignored so that the screen still opens.
        try {
            SyncSession.getLoginSession().initContext(this.getApplicationContext());
        } catch (Exception ignore) {
        }
        try {
            setContentView(R.layout.activity_swipable_notes);

            RelativeLayout adLayout = this.findViewById(R.id.swipable_notes_activity_ad);
            String unitId = this.getString(R.string.ad_admob_swipable_note_activity);
            AppUtils.getInstance().showAd(this, adLayout, unitId, null);

            // The mode extra is required; without it the throw below is caught by the same
            // handler, logged, and the activity finishes.
            if (getIntent() != null && getIntent().hasExtra("swipableNotesMode")) {

                this.viewPager = this.findViewById(R.id.swipable_notes_viewpager);
                this.setUpPager(this.viewPager);
            } else {
                throw new IllegalArgumentException("Missing mode!");
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Fade animations replace the default transition each time the activity starts.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Runs on every resume, not only at creation; a failure is logged and the screen
            // carries on.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Adds one page per comma-separated id in ids, typed by "swipableNotesMode", and returns the
     * position of currentId in that list, or 0 if absent. Example: ids "a,b,c" with currentId "b"
     * returns 1. If an id repeats, its last position wins. An exception midway is logged, the
     * pages added so far stay, and the position found so far is returned.
     */
    public final int addNoteFragments(FragmentListPagerAdapter adapter, String ids, String currentId) {
        int currentIndex = 0;
        try {
            int i = 0;
            for (String info : (ArrayList<String>) AppUtils.getInstance().splitComma(ids)) {
                final int mode = this.getIntent().getIntExtra("swipableNotesMode", -1);
                switch (mode) {
                    case 3:
                        SizeNoteFragment diaryItem = new SizeNoteFragment();
                        Bundle help = new Bundle();
                        help.putString("noteId", info);
                        diaryItem.setArguments(help);
                        adapter.addFragment(diaryItem);
                        break;
                    case 2:
                        PurchaseListNoteFragment noteDialog = new PurchaseListNoteFragment();
                        Bundle extras = new Bundle();
                        extras.putString("noteId", info);
                        noteDialog.setArguments(extras);
                        adapter.addFragment(noteDialog);
                        break;
                    case 1:
                        // Page mode and the no project linking flag come from the intent and are
                        // the same for every page; only the note id differs.
                        adapter.addFragment(
                                NoteWithPhotosFragment.newInstance(
                                        this.getIntent().getIntExtra("noteWithPhotosMode", -1),
                                        info,
                                        this.getIntent().hasExtra("noProjectLinking") && this.getIntent().getBooleanExtra("noProjectLinking", false)
                                )
                        );
                        break;
                }
                // The counter i advances once per id in the list, so the result is the id's
                // position within ids.
                if (info.equals(currentId)) currentIndex = i;
                ++i;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return currentIndex;
    }

    public final void setUpPager(SometimesNotSwipableViewPager pager) {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), true);
        int currentIndex = 0;

        // The pager reads its lock state from this activity through isSwipeEnabled.
        pager.setSubject(this);

        final Intent intent = this.getIntent();
        if (intent != null && this.getIntent().hasExtra("swipableNotesMode")) {

            // With "noteId" the pages show existing notes; without it one page with no note id is
            // added.
            if (this.getIntent().hasExtra("noteId")) {

                final int mode = this.getIntent().getIntExtra("swipableNotesMode", -1);
                switch (mode) {
                    case 3:
                        // An id list gives one page per id, with the pager opened on the noteId
                        // page; without the list only the noteId page is shown, at position 0.
                        if (this.getIntent().hasExtra("swipableNoteIds")) {
                            final String ids = this.getIntent().getStringExtra("swipableNoteIds");
                            final String currentId = this.getIntent().getStringExtra("noteId");
                            currentIndex = this.addNoteFragments(adapter, ids, currentId);
                        } else {

                            final String noteId = this.getIntent().getStringExtra("noteId");
                            SizeNoteFragment diaryItem = new SizeNoteFragment();
                            Bundle help = new Bundle();
                            help.putString("noteId", noteId);
                            diaryItem.setArguments(help);
                            adapter.addFragment(diaryItem);
                        }
                        break;
                    case 2:

                        if (this.getIntent().hasExtra("swipableNoteIds")) {
                            final String ids = this.getIntent().getStringExtra("swipableNoteIds");
                            final String currentId = this.getIntent().getStringExtra("noteId");
                            currentIndex = this.addNoteFragments(adapter, ids, currentId);
                        } else {

                            final String noteId = this.getIntent().getStringExtra("noteId");
                            PurchaseListNoteFragment noteDialog = new PurchaseListNoteFragment();
                            Bundle extras = new Bundle();
                            extras.putString("noteId", noteId);
                            noteDialog.setArguments(extras);
                            adapter.addFragment(noteDialog);
                        }
                        break;
                    case 1:

                        if (this.getIntent().hasExtra("swipableNoteIds")) {
                            final String ids = this.getIntent().getStringExtra("swipableNoteIds");
                            final String currentId = this.getIntent().getStringExtra("noteId");
                            currentIndex = this.addNoteFragments(adapter, ids, currentId);

                        } else {

                            adapter.addFragment(
                                    NoteWithPhotosFragment.newInstance(
                                            this.getIntent().getIntExtra("noteWithPhotosMode", -1),
                                            this.getIntent().getStringExtra("noteId"),
                                            this.getIntent().hasExtra("noProjectLinking") && this.getIntent().getBooleanExtra("noProjectLinking", false)
                                    )
                            );
                        }
                        break;
                }
            } else {
                final int mode = this.getIntent().getIntExtra("swipableNotesMode", -1);
                switch (mode) {
                    case 3:
                        SizeNoteFragment diaryItem = new SizeNoteFragment();
                        Bundle help = new Bundle();
                        // Empty arguments, so the fragment receives no noteId.
                        diaryItem.setArguments(help);
                        adapter.addFragment(diaryItem);
                        break;
                    case 2:
                        PurchaseListNoteFragment noteDialog = new PurchaseListNoteFragment();
                        Bundle extras = new Bundle();
                        noteDialog.setArguments(extras);
                        adapter.addFragment(noteDialog);
                        break;
                    case 1:

                        final int noteWithPhotosMode = this.getIntent().getIntExtra("noteWithPhotosMode", -1);
                        // The flag counts only when the extra is present and true; a missing extra
                        // means false.
                        final boolean noProjectLinking = this.getIntent().hasExtra("noProjectLinking") && this.getIntent().getBooleanExtra("noProjectLinking", false);
                        final String initialDir = this.getIntent().hasExtra("initialDir") ? this.getIntent().getStringExtra("initialDir") : null;
                        NoteWithPhotosFragment editFragment = new NoteWithPhotosFragment();
                        Bundle args = new Bundle();
                        args.putInt("noteWithPhotosMode", noteWithPhotosMode);
                        // initialDir is passed on only when it is non-empty; both null and "" are
                        // left out.
                        if (!TextUtils.isEmpty(initialDir))
                            args.putString("initialDir", initialDir);
                        args.putBoolean("noProjectLinking", noProjectLinking);
                        editFragment.setArguments(args);
                        adapter.addFragment(editFragment);
                        break;
                }
            }
        }

        // The adapter is set before the current item is chosen; currentIndex stays 0 unless an id
        // list located noteId.
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Results for codes 68 and 69 go to the fragment on the current page instead of the
            // default handling; if that throws, the error is logged and the result is not
            // delivered anywhere else.
            case 68:
            case 69:
                try {
                    FragmentListPagerAdapter currentAdapter = (FragmentListPagerAdapter) this.viewPager.getAdapter();
                    currentAdapter.getItem(this.viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is handed to the current page so it can confirm or close itself; a page of any
        // other type ignores the press, and only an exception falls back to the default back
        // behaviour.
        try {
            FragmentListPagerAdapter currentAdapter = (FragmentListPagerAdapter) this.viewPager.getAdapter();
            Fragment currentFragment = currentAdapter.getItem(this.viewPager.getCurrentItem());
            if (currentFragment instanceof NoteWithPhotosFragment) {
                ((NoteWithPhotosFragment) currentFragment).tryClose();
            } else if (currentFragment instanceof PurchaseListNoteFragment) {
                ((PurchaseListNoteFragment) currentFragment).requestClose();
            } else if (currentFragment instanceof SizeNoteFragment) {
                ((SizeNoteFragment) currentFragment).finishWithConfirmation();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            super.onBackPressed();
        }
    }

    @Override
    public final void setSwipeEnabled(boolean active) {
        // Written through PagerLockListener and read back by isSwipeEnabled.
        this.subjectActive = active;
    }

    @Override
    public final boolean isSwipeEnabled() {
        return this.subjectActive;
    }

    public final void showMissingPhotosWarning(boolean isLoginBlockedForUser) {
        // Shows when not yet shown, or every time the argument is true; the flag is set before the
        // dialog is built, so a failed attempt is not retried unless forced.
        if (!this.warningShown.get() || isLoginBlockedForUser) {
            this.warningShown.set(true);
            try {
                final boolean online = AppUtils.getInstance().isOnline();

                // Online, the dialog offers only OK (listener mode 0); offline, it offers Cancel
                // (mode 1) and OK (mode 2) with a different message.
                if (online) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setTitle(R.string.note_missing_photos_warning_title);
                    builder.setMessage(R.string.note_missing_photos_warning_info);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok_button, new NotesActivityClickListener(this, 0));
                    builder.show();
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setTitle(R.string.note_missing_photos_warning_title);
                    builder.setMessage(R.string.note_missing_photos_warning_no_internet_info);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.cancel_button, new NotesActivityClickListener(this, 1));
                    builder.setPositiveButton(R.string.ok_button, new NotesActivityClickListener(this, 2));
                    builder.show();
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }

    public final void downloadMissingPhotos() {
        // The user cannot cancel the dialog; it is handed to the task together with this activity.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(this.getString(R.string.note_downloaded_missing_photos_downloading));
        dialog.show();
        BackgroundTask task = new BackgroundTask(this, dialog);
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
