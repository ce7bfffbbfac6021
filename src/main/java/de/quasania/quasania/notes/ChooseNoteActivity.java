/*
 * Opens a chooser whose single tab is a NoteListFragment configured from intent extras. onCreate
 * requires the integer extra "choose", maps its value 1 to 7 to a tab title, and builds the
 * fragment with that same value plus a mode, a start directory, a directory name and a list of
 * directories that cannot be selected. Any missing or unsupported argument ends in the catch
 * block, which logs and finishes the activity. The adapter is attached to the pager only after the
 * fragment has been added.
 */
package de.quasania.quasania.notes;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import base.ActivityHost;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.views.SectionsPagerAdapter;

/**
 * Activity to provide the possibility to choose a note.
 */
public class ChooseNoteActivity extends ActivityHost implements PreloadDefaults {

    /**
     * Holds the one page built in onCreate; it gets its adapter only when setup succeeds.
     */
    public ViewPager pager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_choose_note);

            this.pager = findViewById(R.id.choose_note_viewpager);

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);

            // "choose" is mandatory, and hasExtra is checked first because getIntExtra would
            // otherwise quietly return -1. An extra stored under that key with a non-int type
            // still yields -1 and falls into the default case below.
            if (getIntent() == null || !getIntent().hasExtra("choose")) {
                throw new Exception("Missing argument.");
            }

            final int choose = getIntent().getIntExtra("choose", -1);
            // Mode is 2 only when "chooserMode" is present and equals 2; an absent extra, 1, or
            // any other value gives mode 1 in the fragment arguments below.
            final boolean setIntFilter = getIntent().hasExtra("chooserMode") && getIntent().getIntExtra("chooserMode", 1) == 2;
            // Optional string extras become null when absent, and the fragment receives null for
            // them.
            final String chooseForDirName = getIntent().hasExtra("chooseForDirName") ? getIntent().getStringExtra("chooseForDirName") : null;
            final String startDir = getIntent().hasExtra("startDir") ? getIntent().getStringExtra("startDir") : null;
            final String[] dirsNotSelectable = getIntent().hasExtra("dirsNotSelectable") ? getIntent().getStringArrayExtra("dirsNotSelectable") : null;

            // Every case passes identical arguments to newChooserInstance and differs only in the
            // tab title string; choose itself is forwarded too, so the fragment also gets the case
            // that was picked. Values outside 1 to 7 throw and close the activity.
            switch (choose) {
                case 1:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.notes_activity_tab_notes));
                    break;
                case 2:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.notes_activity_tab_sizes)
                    );
                    break;
                case 3:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.notes_activity_tab_purchase_lists)
                    );
                    break;
                case 4:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.my_sewing_supplies_activity_tab_fabrics)
                    );
                    break;
                case 5:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.my_sewing_supplies_activity_tab_haberdashery)
                    );
                    break;
                case 6:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.my_sewing_supplies_activity_tab_sewing_patterns)
                    );
                    break;
                case 7:
                    sectionsPagerAdapter.addFragment(
                            NoteListFragment.newChooserInstance(
                                    choose,
                                    setIntFilter ? 2 : 1,
                                    startDir,
                                    chooseForDirName,
                                    dirsNotSelectable
                            ),
                            getString(R.string.my_sewing_supplies_activity_tab_files)
                    );
                    break;
                default:
                    throw new Exception("Unsupported value.");
            }

            // Reached only after a case has added its fragment, so the pager never gets an adapter
            // with no pages.
            this.pager.setAdapter(sectionsPagerAdapter);

        } catch (Exception e1) {
            // The missing-argument and unsupported-value exceptions land here along with any other
            // setup failure; finish closes the screen instead of leaving an empty pager open.
            AppResourceHolder.getInstance().logException(e1);
            this.finish();
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        try {

            // As in CareInstructionChooser, the activity is handed to the shared AppUtils instance
            // on each resume, and a failure is only logged.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e1) {
            AppResourceHolder.getInstance().logException(e1);
        }
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    public final void onStart() {

        super.onStart();

        // Requests fade-in and fade-out animations for the pending window transition each time the
        // activity starts or comes back to the foreground.
        overridePendingTransition(android.R.anim.fade_in, 	android.R.anim.fade_out);
    }
}
