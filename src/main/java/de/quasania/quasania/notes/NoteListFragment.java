/*
 * Shows one kind of note, chosen by listMode 1 to 7, as a browsable directory tree, either for
 * normal use or as a chooser that returns picked note ids to the calling activity. reloadNotes
 * rebuilds builtItems from SyncManager's notes for the current directoryPath and archive flag,
 * then copies them into displayItems, on which the NoteListAdapter is built and which applyFilter
 * narrows. updateStatusText, updateHeaderText and updateEmptyState then refresh the surrounding
 * views from that state. Clicks, the back key and results from started activities change
 * directoryPath, the selection or note directories, and then repeat the reload, filter and status
 * sequence. onCreateView must run before most methods, because they use the views, directoryPath
 * and item lists it creates; search state that arrives earlier is parked and replayed at its end.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import listeners.ActivityItemClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FontSpinnerAdapter;
import app.views.SpaceTokenizer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoteListFragment extends Fragment implements PreloadDefaults {
    /**
     * Always 0, parsed from a string literal when the class loads.
     */
    public static final int NONE_VALUE = Integer.parseInt("0");

    // list mode values
    public int listMode = Integer.parseInt("2");

    // current archive mode, if to show active data or archive
    public boolean archiveMode = false;

    // search restoration
    public final AtomicBoolean viewCreated = new AtomicBoolean(false);
    /**
     * Set by restoreSearchState when the views don't exist yet; onCreateView checks it and then
     * replays pendingSearchArgs.
     */
    public final AtomicBoolean searchPending = new AtomicBoolean(false);
    /**
     * Five entries in the order restoreSearchState takes its parameters: search text, min length,
     * min width, unit, and the old-fabrics flag stored as a string and parsed back with
     * Boolean.valueOf.
     */
    public String[] pendingSearchArgs;

    // chooser mode values (1 = choose single, 2 = choose multiple)
    public Integer chooserMode = null;
    /**
     * Created lazily by handleItemClick, so null means nothing has been chosen yet;
     * updateSelectionButton counts null as zero.
     */
    public HashSet selectedNoteIds = null; // only one in chooser mode 1, multiple in chooser mode 2
    /**
     * updateSelectionButton sums its values as Integers; handleItemClick only removes entries
     * here, when a selected directory is tapped in chooser mode 2.
     */
    public HashMap selectedDirCounts = null; // HashMap<dirName, count>
    /**
     * Holds the single note identifier that the REQUEST_ONE_NOTE_TO_DIR result moves; it is
     * cleared after a move or on a non-OK result.
     */
    public String pendingDirToMove = null;                   // single note move to directory
    /**
     * Note ids moved together once the REQUEST_MoVE_ALL_ITEMS_TO_DIR move is confirmed;
     * pendingMoveSource is their source directory, and nothing is offered if the chosen target
     * equals it.
     */
    public ArrayList pendingMoveItems = null;                // all items in selected dirs
    public String pendingMoveSource = null;
    /**
     * Passed to moveNotesToGroup when a REQUEST_MoVE_DIR_TO_DIR move is confirmed;
     * pendingMoveDirSource is compared with the chosen target in the same way.
     */
    public ArrayList pendingMoveDirs = null;                 // selected dirs dir
    public String pendingMoveDirSource = null;
    /**
     * Target for REQUEST_IMPORT_TO_DIR; an empty string stands for the top level and reaches
     * moveNotesToGroup as null. It is reset after every result for that code.
     */
    public String pendingImportTarget = null;
    /**
     * The request codes keep each startActivityForResult flow apart in onActivityResult, so they
     * only need to differ from each other and from other requests reaching this fragment.
     */
    private static final int REQUEST_MANY_NOTES_TO_DIR = 526;
    private static final int REQUEST_ONE_NOTE_TO_DIR = 527;
    private static final int REQUEST_MoVE_ALL_ITEMS_TO_DIR = 529;
    private static final int REQUEST_MoVE_DIR_TO_DIR = 528;
    private static final int REQUEST_IMPORT_TO_DIR = 530;
    /**
     * Target for REQUEST_MANY_NOTES_TO_DIR; empty means the top level. It is reset after any
     * result for that code.
     */
    public String pendingTargetPath = null;

    // start directory
    public String startDirectory = null;

    // if chooser mode, specify directory to choose for
    public String chooseForDirName = null;

    // directories not selectable, e.g. we move this and its sub-dirs to a new dir
    public String[] dirsNotSelectable = null;

    // UI stuff
    public ImageView addNoteButton;
    /**
     * The views are bound in onCreateView, and most methods below use them without null checks, so
     * those methods must run after it.
     */
    public TextView addNoteButtonWord;
    public TextView emptyTextView;
    public TextView statusTextView;
    public TextView headerTextView;
    public ListView devicesListView;
    public ImageView archiveIcon;
    public TextView archiveIconWord;
    public ImageView addDirectoryIcon;
    public TextView addDirectoryIconWord;
    public ImageView searchIcon;
    public TextView searchIconWord;
    public RelativeLayout searchArea;
    public RelativeLayout fabricsSearchArea;
    public RelativeLayout sewingPatternSearchArea;
    public CheckBox preWashedCheckBox;
    public CheckBox orientationVariableCheckBox;
    /**
     * Set by restoreSearchState. While it is true, handleBackPressed no longer closes an open
     * search area and goes on to the directory step.
     */
    public boolean searchRequested = false;
    public FontedMultiAutoCompleteTextView searchTermView;
    public TextView minLengthView;
    public TextView minWidthView;
    public View imagePreviewContainer;
    public ImageView imagePreviewImage;
    public AppCompatSpinner minLengthUnitSpinner;
    public AppCompatSpinner minWidthUnitSpinner;
    public AppCompatSpinner filterChooserSpinner;
    public Button applySelectionButton;
    public RelativeLayout selectionBar;
    public TextView chooserInfoText;
    /**
     * Maps each localized unit label shown in the spinners to its short code (m, cm, yd, ft, in).
     * onCreateView fills it, and restoreSearchState uses it to match a stored code.
     */
    public LinkedHashMap<String, String> unitLabels;
    /**
     * Sewing-pattern type filter state keyed 1 to 8 (top through other), filled only when listMode
     * is 6. The four maps share those keys: the view, the selected flag, and the normal and grayed
     * drawables.
     */
    public HashMap<Integer, ImageView> typeIcons;
    public HashMap<Integer, Boolean> typeSelected;
    public HashMap<Integer, Integer> typeIconIds;
    public HashMap<Integer, Integer> typeGrayedIconIds;

    // helper objects
    public LinkedList<String> directoryPath;

    // list adapter stuff
    public ArrayList<NoteDirectoryTreeElement> builtItems;
    /**
     * The adapter is constructed with displayItems, so reloadNotes refills this same list object
     * instead of replacing it; builtItems keeps the unfiltered rows for updateEmptyState.
     */
    public ArrayList<NoteDirectoryTreeElement> displayItems;
    public NoteListAdapter listAdapter;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; setup
     * values travel in the argument bundle instead.
     */
    public NoteListFragment() {
    }

    /**
     * Creates a normal, non-chooser list. Only listMode goes into the arguments, so onCreate
     * leaves chooserMode and the directory fields null.
     */
    public static NoteListFragment newInstance(int listMode) {
        NoteListFragment f = new NoteListFragment();
        Bundle args = new Bundle();
        args.putInt("listMode", listMode);
        f.setArguments(args);
        return f;
    }

    /**
     * Creates a chooser. Null or empty values are left out of the bundle, and onCreate reads only
     * the keys that are present, so those fields stay null. chooserMode 1 picks one note, 2 picks
     * several.
     */
    public static NoteListFragment newChooserInstance(int listMode, Integer chooserMode, String startDirectory, String chooseForDirName, String[] dirsNotSelectable) {
        NoteListFragment f = new NoteListFragment();
        Bundle args = new Bundle();
        if (chooserMode != null)
            args.putInt("chooserMode", chooserMode);
        if (!TextUtils.isEmpty(startDirectory))
            args.putString("startDir", startDirectory);
        if (!TextUtils.isEmpty(chooseForDirName))
            args.putString("chooseForDirName", chooseForDirName);
        if (dirsNotSelectable != null && dirsNotSelectable.length > 0)
            args.putStringArray("dirsNotSelectable", dirsNotSelectable);
        args.putInt("listMode", listMode);
        f.setArguments(args);
        return f;
    }

    /**
     * Handles a tap on the row at position. In chooser mode a tap selects a note or opens a
     * directory; otherwise a note opens SwipableNotesActivity, and a directory or up row changes
     * directoryPath. Every failure is logged and swallowed.
     */
    public static void handleItemClick(NoteListFragment fragment, int position) {
        try {
            // a click in the list hides the image preview
            if (fragment.imagePreviewContainer.getVisibility() == View.VISIBLE) {
                fragment.imagePreviewContainer.setVisibility(View.GONE);
            }

            if (fragment.chooserMode != null) {
                try {
                    // Chooser mode reads the row from the adapter; the other branch reads it from
                    // displayItems.
                    NoteDirectoryTreeElement item = (NoteDirectoryTreeElement) fragment.listAdapter.getItem(position);

                    // type 2 = note, 1 = directory, 0 = directory up
                    if (NoteDirectoryTreeElement.getType(item) == 2) {
                        Note note = NoteDirectoryTreeElement.getNote(item);
                        String noteId = note.getIdentifier();

                        // Example: tapping note A selects it; tapping A again calls
                        // finishWithResult with A's id and closes the activity; tapping B instead
                        // replaces A in the set.
                        if (fragment.chooserMode.equals(1)) {
                            // single choice: clicking the already selected note confirms it
                            if (fragment.selectedNoteIds != null && fragment.selectedNoteIds.contains(noteId)) {
                                fragment.finishWithResult(note.getIdentifier(), null);
                            } else {
                                if (fragment.selectedNoteIds == null)
                                    fragment.selectedNoteIds = new HashSet<>();
                                // Clearing first keeps at most one id in the set for single
                                // choice.
                                fragment.selectedNoteIds.clear();
                                fragment.selectedNoteIds.add(noteId);
                            }
                        } else {
                            // multiple choice: toggle selection
                            if (fragment.selectedNoteIds != null && fragment.selectedNoteIds.contains(noteId)) {
                                fragment.selectedNoteIds.remove(noteId);
                            } else {
                                if (fragment.selectedNoteIds == null)
                                    fragment.selectedNoteIds = new HashSet<>();
                                fragment.selectedNoteIds.add(noteId);
                            }
                            // Only multiple choice refreshes the button, because onCreateView
                            // hides the selection bar in mode 1.
                            fragment.updateSelectionButton();
                        }

                        // Redraws the rows so the selection marks follow selectedNoteIds.
                        fragment.listAdapter.notifyDataSetChanged();
                    } else if (NoteDirectoryTreeElement.getType(item) == 1) {
                        // a selected directory gets deselected instead of opened
                        if (fragment.chooserMode.equals(2)) {
                            if (fragment.selectedDirCounts != null && fragment.selectedDirCounts.containsKey(NoteDirectoryTreeElement.getDirectory(item))) {
                                fragment.selectedDirCounts.remove(NoteDirectoryTreeElement.getDirectory(item));
                                fragment.updateSelectionButton();
                                fragment.listAdapter.notifyDataSetChanged();
                                return;
                            }
                        }

                        // Entering a directory: its key goes through stripPrefix and is appended
                        // to directoryPath. The list is then rebuilt for the new path, filtered
                        // again, and the status and header texts are refreshed; the same four
                        // steps follow every path change.
                        fragment.directoryPath.add(AppUtils.getInstance().stripPrefix(NoteDirectoryTreeElement.getDirectory(item)));
                        fragment.reloadNotes(false);
                        fragment.applyFilter();
                        fragment.updateStatusText();
                        fragment.updateHeaderText();
                    } else if (NoteDirectoryTreeElement.getType(item) == 0) {
                        // Only the up row is left, so the directory being left is empty. The toast
                        // names it through directoryPath.getLast() before removeLast drops it, and
                        // archiveMode picks which message is shown.
                        if (fragment.displayItems.size() == 1 && NoteDirectoryTreeElement.getType(fragment.displayItems.get(0)) == 0) {
                            Toast.makeText(fragment.getContext(), String.format(fragment.getString(!fragment.archiveMode ? R.string.my_sewing_supplies_directory_removing_empty_directory_toast : R.string.my_sewing_supplies_directory_removing_empty_directory_in_archive_toast), fragment.directoryPath.getLast()), Toast.LENGTH_LONG).show();
                        }

                        // reloadNotes adds the up row only when the joined path is non-empty, so a
                        // tap on it means there is a path segment to remove.
                        fragment.directoryPath.removeLast();
                        fragment.reloadNotes(false);
                        fragment.applyFilter();
                        fragment.updateStatusText();
                        fragment.updateHeaderText();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            } else if (NoteDirectoryTreeElement.getType(fragment.displayItems.get(position)) == 2) {
                Note note = NoteDirectoryTreeElement.getNote(fragment.displayItems.get(position));

                // collect all note ids of the current list for swiping
                ArrayList<String> noteIds = new ArrayList<>();
                try {
                    if (fragment.displayItems.size() > 1) {
                        for (int i = 0; i < fragment.displayItems.size(); i++) {
                            try {
                                if (NoteDirectoryTreeElement.getType(fragment.displayItems.get(i)) == 2) {
                                    noteIds.add(NoteDirectoryTreeElement.getNote(fragment.displayItems.get(i)).getIdentifier());
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // Picks the activity mode from listMode and the note's class. Size notes give 3
                // and purchase lists give 2. Text notes and the four supply kinds give 1, with
                // noteWithPhotosMode equal to listMode; for example, listMode 4 with a
                // FabricsSewingSupply gives 1 and 4. A note whose class doesn't fit listMode
                // leaves both at 0, and nothing opens.
                int swipableNotesMode = 0;
                int noteWithPhotosMode = 0;
                if (fragment.listMode == 2 && note instanceof SizeNote) {
                    swipableNotesMode = 3;
                } else if (fragment.listMode == 3 && note instanceof PurchaseListNote) {
                    swipableNotesMode = 2;
                } else if (fragment.listMode == 1 && note instanceof TextNote) {
                    swipableNotesMode = 1;
                    noteWithPhotosMode = 1;
                } else if (fragment.listMode == 4 && note instanceof FabricsSewingSupply) {
                    swipableNotesMode = 1;
                    noteWithPhotosMode = 4;
                } else if (fragment.listMode == 5 && note instanceof HaberdasherySewingSupply) {
                    swipableNotesMode = 1;
                    noteWithPhotosMode = 5;
                } else if (fragment.listMode == 6 && note instanceof SewingPatternSewingSupply) {
                    swipableNotesMode = 1;
                    noteWithPhotosMode = 6;
                } else if (fragment.listMode == 7 && note instanceof FileSewingSupply) {
                    swipableNotesMode = 1;
                    noteWithPhotosMode = 7;
                }

                if (swipableNotesMode != 0) {
                    Intent intent = new Intent(fragment.getActivity(), SwipableNotesActivity.class);
                    intent.putExtra("swipableNotesMode", swipableNotesMode);
                    // The extra is sent only when it is set, so size notes and purchase lists
                    // carry none.
                    if (noteWithPhotosMode != 0)
                        intent.putExtra("noteWithPhotosMode", noteWithPhotosMode);
                    intent.putExtra("noteId", note.getIdentifier());
                    if (noteIds.size() > 0)
                        intent.putExtra("swipableNoteIds", AppUtils.getInstance().joinComma(noteIds));
                    fragment.startActivity(intent);
                }
            } else if (NoteDirectoryTreeElement.getType(fragment.displayItems.get(position)) == 1) {
                // A tapped directory row leads to the same path change and refresh as in chooser
                // mode.
                fragment.directoryPath.add(AppUtils.getInstance().stripPrefix(NoteDirectoryTreeElement.getDirectory((NoteDirectoryTreeElement) fragment.listAdapter.getItem(position))));
                fragment.reloadNotes(false);
                fragment.applyFilter();
                fragment.updateStatusText();
                fragment.updateHeaderText();
            } else if (NoteDirectoryTreeElement.getType(fragment.displayItems.get(position)) == 0) {
                // Same empty-directory notice and step up as in chooser mode.
                if (fragment.displayItems.size() == 1 && NoteDirectoryTreeElement.getType(fragment.displayItems.get(0)) == 0) {
                    Toast.makeText(fragment.getContext(), String.format(fragment.getString(!fragment.archiveMode ? R.string.my_sewing_supplies_directory_removing_empty_directory_toast : R.string.my_sewing_supplies_directory_removing_empty_directory_in_archive_toast), fragment.directoryPath.getLast()), Toast.LENGTH_LONG).show();
                }

                fragment.directoryPath.removeLast();
                fragment.reloadNotes(false);
                fragment.applyFilter();
                fragment.updateStatusText();
                fragment.updateHeaderText();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Copies setup values from the arguments. listMode is always read and becomes 0 if its key is
     * missing; the optional keys are read only when present, so their fields otherwise stay null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listMode = getArguments().getInt("listMode");
            if (getArguments().containsKey("chooserMode"))
                chooserMode = getArguments().getInt("chooserMode");
            if (getArguments().containsKey("startDir"))
                startDirectory = getArguments().getString("startDir");
            if (getArguments().containsKey("chooseForDirName"))
                chooseForDirName = getArguments().getString("chooseForDirName");
            if (getArguments().containsKey("dirsNotSelectable"))
                dirsNotSelectable = getArguments().getStringArray("dirsNotSelectable");
        }
    }

    /**
     * Rebuilds builtItems for the current directoryPath from all notes in SyncManager. A note is
     * kept when its archived flag equals archiveMode and its class fits listMode. Notes directly
     * in the current directory become note rows, and deeper notes are grouped under the next
     * sub-directory level. The status text is always refreshed, but updateEmptyState runs only
     * when the flag is false.
     */
    public final void reloadNotes(boolean updateEmptyState) {
        // builtItems is cleared before the try, while displayItems changes only at the end of a
        // successful build, so an exception leaves displayItems as it was.
        builtItems.clear();

        try {
            // current directory to view notes in
            String dirToBuildListFor = AppUtils.getInstance().joinWithSeparator(directoryPath, "~@");

            // directory map
            LinkedHashMap<String, ArrayList<Note>> dirs = new LinkedHashMap<>();
            // dirs maps each sub-directory key to every matching note beneath it, in first-seen
            // order; noteList holds the notes that sit directly in the current directory.
            ArrayList<Note> noteList = new ArrayList<>();

            if (SyncManager.getInstance().getNotes() != null) {
                // Collects currency values from supply notes; it is checked after each note
                // further down.
                HashSet<String> currenciesFound = new HashSet<String>();

                for (Note n : SyncManager.getInstance().getNotes().values()) {
                    try {
                        // first check archive requirement
                        if ((archiveMode && n.isArchived()) || (!archiveMode && !n.isArchived())) {
                            // check if note type matches
                            if ((listMode == 2 && n instanceof SizeNote) ||
                                    (listMode == 3 && n instanceof PurchaseListNote) ||
                                    (listMode == 1 && n instanceof TextNote) ||
                                    (listMode == 4 && n instanceof FabricsSewingSupply) ||
                                    (listMode == 5 && n instanceof HaberdasherySewingSupply) ||
                                    (listMode == 6 && n instanceof SewingPatternSewingSupply) ||
                                    (listMode == 7 && n instanceof FileSewingSupply)) {
                                // we have to see if this note belongs to the current directory
                                if (dirToBuildListFor.length() == 0) {
                                    // here we are in the root, so we don't have to worry about previous dirs
                                    // first check if note is in a directory
                                    if (TextUtils.isEmpty(n.getDirectory())) {
                                        // note has no directory - add to list
                                        noteList.add(n);
                                    } else {
                                        // note has directory - add to map
                                        String splittedKey = n.getDirectory();
                                        // Top-level example: a note in "Cotton~@Blue" is grouped
                                        // under "Cotton", and the Cotton row's list counts it even
                                        // though it lies two levels down.
                                        if (splittedKey.contains("~@"))
                                            splittedKey = splittedKey.split("~@")[0];  // get top-level dir name as dir must contain more entries if name contains ~@
                                        if (!dirs.containsKey(splittedKey))
                                            dirs.put(splittedKey, new ArrayList<Note>());

                                        // get cannot return null here, because the key was put
                                        // just above when it was missing.
                                        dirs.get(splittedKey).add(n);
                                    }
                                } else {
                                    // we are not in root, so we have to loop through all directories of path
                                    if (!TextUtils.isEmpty(n.getDirectory())) {
                                        // first check for dir inception, e.g. directory like "My dir~@some dir"
                                        if (dirToBuildListFor.equals(n.getDirectory())) {
                                            // yes, we are exactly in this dir, so the note belongs to this dir and does not need a new dir inception
                                            noteList.add(n);
                                        } else {
                                            // check if we have to create new inception
                                            if (n.getDirectory().startsWith(dirToBuildListFor + "~@")) {
                                                // this note is in inception of current directory - add to map
                                                try {
                                                    // Cuts off the current path and the two-character
                                                    // separator. Example: with current path "Cotton" and
                                                    // note directory "Cotton~@Blue~@Dark", the substring
                                                    // is "Blue~@Dark", its first part is "Blue", and the
                                                    // key becomes "Cotton~@Blue". Unlike top-level keys,
                                                    // keys in sub-directories keep the full path. The
                                                    // startsWith test includes the separator, so a
                                                    // directory such as "Cottonwood" does not match.
                                                    String splittedKey = n.getDirectory().substring(dirToBuildListFor.length() + 2);
                                                    if (splittedKey.contains("~@"))
                                                        splittedKey = splittedKey.split("~@")[0];  // get top-level dir name as dir must contain more entries if name contains ~@
                                                    splittedKey = dirToBuildListFor + "~@" + splittedKey;

                                                    if (!dirs.containsKey(splittedKey))
                                                        dirs.put(splittedKey, new ArrayList<Note>());

                                                    dirs.get(splittedKey).add(n);
                                                } catch (Exception e) {
                                                    AppResourceHolder.getInstance().logException(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // check for value currency, if available
                        if (listMode == 4 && n instanceof FabricsSewingSupply) {
                            // The currency check sits outside the archive and directory tests, so
                            // every note of the matching supply class adds its currency, including
                            // archived notes and notes in other directories. Each supply class is
                            // read through its own accessor.
                            FabricsSewingSupply notePachParsed = (FabricsSewingSupply) n;
                            if (!TextUtils.isEmpty(notePachParsed.getFormattedField("currency"))) {
                                currenciesFound.add(notePachParsed.getFormattedField("currency"));
                            }
                        } else if (listMode == 5 && n instanceof HaberdasherySewingSupply) {
                            HaberdasherySewingSupply notePachParsed = (HaberdasherySewingSupply) n;
                            if (!TextUtils.isEmpty(notePachParsed.getFieldValue("currency"))) {
                                currenciesFound.add(notePachParsed.getFieldValue("currency"));
                            }
                        } else if (listMode == 6 && n instanceof SewingPatternSewingSupply) {
                            SewingPatternSewingSupply notePachParsed = (SewingPatternSewingSupply) n;
                            if (!TextUtils.isEmpty(notePachParsed.getField("currency"))) {
                                currenciesFound.add(notePachParsed.getField("currency"));
                            }
                        } else if (listMode == 7 && n instanceof FileSewingSupply) {
                            FileSewingSupply notePachParsed = (FileSewingSupply) n;
                            if (!TextUtils.isEmpty(notePachParsed.getField("currency"))) {
                                currenciesFound.add(notePachParsed.getField("currency"));
                            }
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                    // check if we have to update source data for currencies
                    if (currenciesFound.size() > 0) {
                        // This block runs after every note, not once after the loop. Because
                        // currenciesFound only grows, earlier values are checked again each time,
                        // and only values not yet in c_2.M count as additions. c_2.M is created on
                        // first use, and c_2.h(true) is called only when at least one value was
                        // added.
                        int entriesAdded = 0;

                        // init global holder, if required
                        if (com.bumptech.glide.c_2.M == null)
                            com.bumptech.glide.c_2.M = new HashSet<String>();

                        // now add the currencies found
                        if (currenciesFound.size() > 0) {
                            for (String currency : currenciesFound) {
                                if (!com.bumptech.glide.c_2.M.contains(currency)) {
                                    com.bumptech.glide.c_2.M.add(currency);
                                    entriesAdded++;
                                }
                            }
                        }

                        if (entriesAdded > 0)
                            com.bumptech.glide.c_2.h(true);
                    }

                }
            }

            // first we have to add directory up item, if required
            if (dirToBuildListFor.length() > 0) {
                // The up row comes first whenever the view is below the top level; the
                // one-argument constructor leaves its type at 0.
                NoteDirectoryTreeElement nte = new NoteDirectoryTreeElement(getString(R.string.my_sewing_supplies_directory_up));
                builtItems.add(nte);
            }

            // now proceed with directories and notes in it
            for (String dirKey : dirs.keySet()) {
                // Directory rows carry their grouped notes, which countEntries and buildCountText
                // later sum.
                NoteDirectoryTreeElement tne = new NoteDirectoryTreeElement(dirKey, dirs.get(dirKey));
                builtItems.add(tne);
            }

            // and now the root nodes
            for (Note note : noteList) {
                NoteDirectoryTreeElement tne = new NoteDirectoryTreeElement(note);
                builtItems.add(tne);
            }

            // sort array alphabetically - folders first
            Collections.sort(builtItems);

            // Sorting (see compareTo) puts the up row first, then directories by case-insensitive
            // name, then notes in their own order. displayItems is refilled from the sorted list
            // with clear and addAll, keeping the list object the adapter was built on.
            displayItems.clear();
            displayItems.addAll(builtItems);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        updateStatusText();

        // onCreateView passes true because listAdapter does not exist yet and updateEmptyState
        // reads it; every other caller passes false.
        if (!updateEmptyState) {
            updateEmptyState();
        }
    }

    /**
     * Completes the flows started with the request codes above. A result names notes (a
     * comma-separated "identifier"), directories ("directories") or a chosen "resultDir", and the
     * stored pending field supplies the other half of the move. After a move the list is reloaded
     * and filtered and the status is refreshed. Other codes go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MANY_NOTES_TO_DIR) {
            // check result of activity
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> ids = new ArrayList<>();

                // identifier may hold several ids separated by commas: "a,b" gives [a, b], and a
                // value without commas becomes a one-element list.
                if (data.hasExtra("identifier")) {
                    String identifier = data.getStringExtra("identifier");

                    if (!TextUtils.isEmpty(identifier)) {
                        if (identifier.contains(",")) {
                            List<String> splittedArr = Arrays.asList(identifier.split(","));
                            ids.addAll(splittedArr);
                        } else {
                            ids.add(identifier);
                        }
                    }

                }

                // Directories chosen as a whole; the list stays empty if the extra is absent.
                ArrayList<String> selectedRemoteDirectories = new ArrayList<>();
                if (data.hasExtra("directories")) {
                    selectedRemoteDirectories = new ArrayList<>(Arrays.asList(data.getStringArrayExtra("directories")));
                }

                // An empty pendingTargetPath stands for the top level and is passed as null. The
                // last argument is true when directory moves follow.
                if (pendingTargetPath != null && ids.size() > 0) {
                    SyncManager.getInstance().moveNotesToGroup(ids, pendingTargetPath.length() == 0 ? null : pendingTargetPath, selectedRemoteDirectories.size() > 0);
                }

                if (pendingTargetPath != null && selectedRemoteDirectories.size() > 0) {
                    // Every directory except the last is moved with the flag true; only the final
                    // call passes false. The new path keeps only the last path segment and places
                    // it under the target. Example: "Cotton~@Blue" with target "Silk" gives
                    // "Silk~@Blue", and with an empty target it gives "Blue".
                    for (int i = 0; i < selectedRemoteDirectories.size() - 1; i++) {
                        String dirNamePart = selectedRemoteDirectories.get(i);
                        if (dirNamePart.contains("~@")) {
                            dirNamePart = dirNamePart.substring(dirNamePart.lastIndexOf("~@") + 2);
                        }

                        String newPath = dirNamePart;
                        if (pendingTargetPath.length() != 0)
                            newPath = pendingTargetPath + "~@" + dirNamePart;
                        SyncManager.getInstance().moveDirectory(selectedRemoteDirectories.get(i), listMode, newPath, true);
                    }

                    // now do the last call, without the skip flag
                    String dirNamePart = selectedRemoteDirectories.get(selectedRemoteDirectories.size() - 1);
                    if (dirNamePart.contains("~@")) {
                        dirNamePart = dirNamePart.substring(dirNamePart.lastIndexOf("~@") + 2);
                    }

                    String newPath = dirNamePart;
                    if (pendingTargetPath.length() != 0)
                        newPath = pendingTargetPath + "~@" + dirNamePart;
                    SyncManager.getInstance().moveDirectory(selectedRemoteDirectories.get(selectedRemoteDirectories.size() - 1), listMode, newPath, false);
                }

                // The list is reloaded only when something was moved.
                if (pendingTargetPath != null && (ids.size() > 0 || selectedRemoteDirectories.size() > 0)) {
                    reloadNotes(false);
                    applyFilter();
                    updateStatusText();
                }
            }

            // Reset for every result code, so a cancelled chooser leaves no target behind.
            pendingTargetPath = null;
        } else if (requestCode == REQUEST_ONE_NOTE_TO_DIR) {
            // check result of activity
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("resultDir")) {
                    String newDirString = data.getStringExtra("resultDir");

                    // A null resultDir is ignored, but an empty string is passed on as the new
                    // directory. An OK result without resultDir keeps pendingDirToMove set.
                    if (newDirString != null && !TextUtils.isEmpty(pendingDirToMove)) {
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(pendingDirToMove);
                        SyncManager.getInstance().moveNotesToGroup(ids, newDirString, false);

                        reloadNotes(false);
                        applyFilter();
                        updateStatusText();

                        pendingDirToMove = null;
                    }
                }
            } else {
                pendingDirToMove = null;
            }
        } else if (requestCode == REQUEST_MoVE_ALL_ITEMS_TO_DIR) {
            // check result of activity
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("resultDir")) {
                    String newDirString = data.getStringExtra("resultDir");

                    // The move is offered only when there is a source, at least one item, and a
                    // target that differs from the source. The message shows both through
                    // stripPrefix, and an empty target name is shown as the main-directory label.
                    if (newDirString != null && pendingMoveItems != null && pendingMoveItems.size() > 0 && !TextUtils.isEmpty(pendingMoveSource) && !newDirString.equals(pendingMoveSource)) {
                        String text = AppUtils.getInstance().stripPrefix(newDirString);
                        if (TextUtils.isEmpty(text))
                            text = getString(R.string.my_sewing_supplies_main_directory);

                        // The move runs only on Yes. No leaves the pending fields set, and the
                        // dialog cannot be dismissed any other way because it is not cancelable.
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.my_sewing_supplies_move_all_title)
                                .setMessage(String.format(getString(R.string.my_sewing_supplies_move_all_text), AppUtils.getInstance().stripPrefix(pendingMoveSource), text))
                                .setCancelable(false)
                                .setNegativeButton(R.string.no_button, (orig, params) -> {

                                })
                                .setPositiveButton(R.string.yes_button, (orig, params) -> {
                                    // The lambda captures newDirString, and the pending fields are
                                    // cleared only after the move.
                                    SyncManager.getInstance().moveNotesToGroup(pendingMoveItems, newDirString, false);

                                    reloadNotes(false);
                                    applyFilter();
                                    updateStatusText();

                                    pendingMoveItems = null;
                                    pendingMoveSource = null;
                                })
                                .show();
                    }
                }
            } else {
                pendingMoveItems = null;
                pendingMoveSource = null;
            }
        } else if (requestCode == REQUEST_MoVE_DIR_TO_DIR) {
            // check result of activity
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("resultDir")) {
                    String newDirString = data.getStringExtra("resultDir");

                    // Same checks and confirmation as the move-all case, but using the directory
                    // fields.
                    if (newDirString != null && pendingMoveDirs != null && pendingMoveDirs.size() > 0 && !TextUtils.isEmpty(pendingMoveDirSource) && !newDirString.equals(pendingMoveDirSource)) {
                        String text = AppUtils.getInstance().stripPrefix(newDirString);
                        if (TextUtils.isEmpty(text))
                            text = getString(R.string.my_sewing_supplies_main_directory);

                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.my_sewing_supplies_move_dir_title)
                                .setMessage(String.format(getString(R.string.my_sewing_supplies_move_dir_text), AppUtils.getInstance().stripPrefix(pendingMoveDirSource), text))
                                .setCancelable(false)
                                .setNegativeButton(R.string.no_button, (orig, params) -> {

                                })
                                .setPositiveButton(R.string.yes_button, (orig, params) -> {
                                    SyncManager.getInstance().moveNotesToGroup(pendingMoveDirs, newDirString, false);

                                    reloadNotes(false);
                                    applyFilter();
                                    updateStatusText();

                                    pendingMoveDirs = null;
                                    pendingMoveDirSource = null;
                                })
                                .show();
                    }
                }
            } else {
                pendingMoveDirs = null;
                pendingMoveDirSource = null;
            }
        } else if (requestCode == REQUEST_IMPORT_TO_DIR) {
            // check result of activity
            if (resultCode == Activity.RESULT_OK && pendingImportTarget != null) {
                ArrayList<String> ids = new ArrayList<>();

                if (data.hasExtra("identifier")) {
                    String identifier = data.getStringExtra("identifier");

                    if (!TextUtils.isEmpty(identifier)) {
                        if (identifier.contains(",")) {
                            List<String> splittedArr = Arrays.asList(identifier.split(","));
                            ids.addAll(splittedArr);
                        } else {
                            ids.add(identifier);
                        }
                    }

                }

                ArrayList<String> selectedRemoteDirectories = new ArrayList<>();
                if (data.hasExtra("directories")) {
                    selectedRemoteDirectories = new ArrayList<>(Arrays.asList(data.getStringArrayExtra("directories")));
                }

                if (pendingImportTarget != null && ids.size() > 0) {
                    SyncManager.getInstance().moveNotesToGroup(ids, pendingImportTarget.length() == 0 ? null : pendingImportTarget, selectedRemoteDirectories.size() > 0);
                }

                if (pendingImportTarget != null && selectedRemoteDirectories.size() > 0) {
                    for (int i = 0; i < selectedRemoteDirectories.size() - 1; i++) {
                        String dirNamePart = selectedRemoteDirectories.get(i);
                        if (dirNamePart.contains("~@")) {
                            dirNamePart = dirNamePart.substring(dirNamePart.lastIndexOf("~@") + 2);
                        }

                        String newPath = dirNamePart;
                        if (pendingImportTarget.length() != 0)
                            newPath = pendingImportTarget + "~@" + dirNamePart;
                        SyncManager.getInstance().moveDirectory(selectedRemoteDirectories.get(i), listMode, newPath, true);
                    }

                    // now do the last call, without the skip flag
                    String dirNamePart = selectedRemoteDirectories.get(selectedRemoteDirectories.size() - 1);
                    if (dirNamePart.contains("~@")) {
                        dirNamePart = dirNamePart.substring(dirNamePart.lastIndexOf("~@") + 2);
                    }

                    String newPath = dirNamePart;
                    if (pendingImportTarget.length() != 0)
                        newPath = pendingImportTarget + "~@" + dirNamePart;
                    SyncManager.getInstance().moveDirectory(selectedRemoteDirectories.get(selectedRemoteDirectories.size() - 1), listMode, newPath, false);
                }

                if (pendingImportTarget != null && (ids.size() > 0 || selectedRemoteDirectories.size() > 0)) {
                    reloadNotes(false);
                    applyFilter();
                    updateStatusText();
                }
            }

            // Reset for every result of this request.
            pendingImportTarget = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each return to the screen hides the preview and rebuilds and filters the list, so changes
     * made in other activities appear. If SyncManager reports a pending notes sync or an unset
     * projects timestamp, the hosting activity is closed.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // make sure that image preview is hidden
        imagePreviewContainer.setVisibility(View.GONE);

        reloadNotes(false);
        applyFilter();
        updateStatusText();

        try {
            if (SyncManager.getInstance().isNotesSyncPending() || SyncManager.getInstance().isProjectsLocalTsUnset()) {
                getActivity().finish();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Inflates the layout, binds the views, sets up the search and chooser controls for listMode
     * and chooserMode, builds the first list and attaches the adapter. viewCreated stays false for
     * the whole run and turns true only once everything exists; a search parked by
     * restoreSearchState is replayed at that point.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // set flag to false when view recreates
        viewCreated.set(false);

        View myView = inflater.inflate(R.layout.fragment_note_list, container, false);

        // first find image view stuff
        imagePreviewContainer = myView.findViewById(R.id.notes_image_preview);
        // The second argument tells NoteListClickListener which view it serves: 0 preview, 1 add
        // note, 2 cancel, 3 apply selection, 4 archive, 5 search, 6 add directory.
        imagePreviewContainer.setOnClickListener(new NoteListClickListener(this, 0));
        imagePreviewContainer.setVisibility(View.GONE);
        imagePreviewImage = (ImageView) myView.findViewById(R.id.notes_image_preview_image);

        // now fill labels for local values
        unitLabels = new LinkedHashMap<>();
        // The keys are the same localized labels the unit spinners show, so restoreSearchState can
        // match a stored short code to a spinner entry.
        unitLabels.put(getString(R.string.unit_m), "m");
        unitLabels.put(getString(R.string.unit_cm), "cm");
        unitLabels.put(getString(R.string.unit_yd), "yd");
        unitLabels.put(getString(R.string.unit_ft), "ft");
        unitLabels.put(getString(R.string.unit_in), "in");

        // first find list stuff
        devicesListView = (ListView) myView.findViewById(R.id.notes_notes_list);
        emptyTextView = (TextView) myView.findViewById(R.id.notes_notes_none);
        headerTextView = (TextView) myView.findViewById(R.id.notes_notes_header);
        // find add note button
        addNoteButton = (ImageView) myView.findViewById(R.id.notes_notes_add_note);
        addNoteButtonWord = (TextView) myView.findViewById(R.id.notes_notes_add_note_word);
        // The icon and label are chosen by listMode, with the file variant used for any value
        // outside 1 to 6; the switch further down sets both again for modes 1 to 7.
        Glide
                .with(getContext())
                .load(listMode == 2 ? R.drawable.add_new_size_note : listMode == 3 ? R.drawable.add_new_purchase_list : listMode == 1 ? R.drawable.add_new_note : listMode == 4 ? R.drawable.add_new_fabrics : listMode == 5 ? R.drawable.add_new_haberdashery : listMode == 6 ? R.drawable.add_new_sewing_pattern : R.drawable.add_new_file)
                .into(addNoteButton);
        addNoteButtonWord.setText(listMode == 2 ? R.string.add_size_note : listMode == 3 ? R.string.add_purchase_list : listMode == 1 ? R.string.add_note : listMode == 4 ? R.string.add_fabrics : listMode == 5 ? R.string.add_haberdashery : listMode == 6 ? R.string.add_sewing_pattern : R.string.add_file);
        statusTextView = (TextView) myView.findViewById(R.id.notes_status);

        // get icons
        archiveIcon = (ImageView) myView.findViewById(R.id.notes_list_archive_icon);
        archiveIconWord = (TextView) myView.findViewById(R.id.notes_list_archive_icon_word);
        Glide
                .with(getContext())
                .load(R.drawable.archive)
                .into(archiveIcon);

        addDirectoryIcon = (ImageView) myView.findViewById(R.id.notes_list_add_directory_icon);
        addDirectoryIconWord = (TextView) myView.findViewById(R.id.notes_list_add_directory_icon_word);
        Glide
                .with(getContext())
                .load(R.drawable.directory_add)
                .into(addDirectoryIcon);

        searchIcon = (ImageView) myView.findViewById(R.id.notes_list_search_icon);
        searchIconWord = (TextView) myView.findViewById(R.id.notes_list_search_icon_word);
        Glide
                .with(getContext())
                .load(R.drawable.search_red)
                .into(searchIcon);

        searchArea = (RelativeLayout) myView.findViewById(R.id.notes_search_area);
        fabricsSearchArea = (RelativeLayout) myView.findViewById(R.id.notes_search_area_fabrics_only);
        sewingPatternSearchArea = (RelativeLayout) myView.findViewById(R.id.notes_search_area_sewing_patterns_only);
        searchTermView = (FontedMultiAutoCompleteTextView) myView.findViewById(R.id.notes_search_et_searchterm);
        preWashedCheckBox = (CheckBox) myView.findViewById(R.id.notes_search_area_fabrics_only_pre_washed_only);
        orientationVariableCheckBox = (CheckBox) myView.findViewById(R.id.notes_search_area_fabrics_only_orientation_variable);
        minLengthView = (TextView) myView.findViewById(R.id.notes_search_area_fabrics_min_length);
        minWidthView = (TextView) myView.findViewById(R.id.notes_search_area_fabrics_min_width);
        minLengthUnitSpinner = (AppCompatSpinner) myView.findViewById(R.id.notes_search_area_fabrics_min_length_unit);
        minWidthUnitSpinner = (AppCompatSpinner) myView.findViewById(R.id.notes_search_area_fabrics_min_width_unit);
        applySelectionButton = (Button) myView.findViewById(R.id.notes_apply_selection_button);
        selectionBar = (RelativeLayout) myView.findViewById(R.id.notes_selection_bar);
        chooserInfoText = (TextView) myView.findViewById(R.id.notes_notes_chooser_info_text);

        // The info text is hidden outside chooser mode. Mode 1 shows the single-link hint, and
        // mode 2 names chooseForDirName when one was given.
        if (chooserMode == null) {
            chooserInfoText.setVisibility(View.GONE);
        } else {
            if (chooserMode.equals(1)) {
                chooserInfoText.setVisibility(View.VISIBLE);
                chooserInfoText.setText(R.string.notes_notes_chooser_info_text_choose_single_to_link);
            } else if (chooserMode.equals(2)) {
                chooserInfoText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(chooseForDirName)) {
                    chooserInfoText.setText(String.format(getString(R.string.notes_notes_chooser_info_text_choose_multiple_to_move_to_dir_with_name), chooseForDirName));
                } else {
                    chooserInfoText.setText(R.string.notes_notes_chooser_info_text_choose_multiple_to_move_to_dir_without_name);
                }
            }
        }

        myView.findViewById(R.id.notes_cancel_button).setOnClickListener(new NoteListClickListener(this, 2));

        // get filter specials for my sewing supplies fabrics
        filterChooserSpinner = (AppCompatSpinner) myView.findViewById(R.id.notes_search_area_fabrics_or_filter_chooser);
        // Options of the fabrics filter chooser; restoreSearchState selects index 1 for the
        // old-fabrics filter.
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_small, getResources().getStringArray(R.array.notes_list_filter_show_fabrics_or_filter));
        filterChooserSpinner.setAdapter(filterAdapter);

        // fill in spinner selections
        ArrayAdapter<String> unitAdapter = new FontSpinnerAdapter(getActivity(), SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false) ? new String[]{getString(R.string.unit_yd), getString(R.string.unit_ft), getString(R.string.unit_in), getString(R.string.unit_m), getString(R.string.unit_cm)} : new String[]{getString(R.string.unit_m), getString(R.string.unit_cm), getString(R.string.unit_yd), getString(R.string.unit_ft), getString(R.string.unit_in)});
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        minLengthUnitSpinner.setAdapter(unitAdapter);
        minWidthUnitSpinner.setAdapter(unitAdapter);

        // The fabrics-only search fields appear only for listMode 4.
        if (listMode == 4) {
            fabricsSearchArea.setVisibility(View.VISIBLE);
        } else {
            fabricsSearchArea.setVisibility(View.GONE);
        }

        typeIcons = new HashMap<>();
        typeSelected = new HashMap<>();
        typeIconIds = new HashMap<>();
        typeGrayedIconIds = new HashMap<>();
        // The type icons exist only for listMode 6. They start with the grayed drawables, and
        // every type starts unselected.
        if (listMode == 6) {
            sewingPatternSearchArea.setVisibility(View.VISIBLE);

            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_top_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_top));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_jacket_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_jacket));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_pants_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_pants));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_skirt_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_skirt));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_dress_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_dress));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_baby_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_baby));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_accessoire_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_accessoire));
            Glide
                    .with(getContext())
                    .load(R.drawable.sewing_piece_type_other_grayed_out)
                    .into((ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_other));

            // keys: 1 top, 2 jacket, 3 pants, 4 skirt, 5 dress, 6 baby, 7 accessoire, 8 other
            typeIcons.put(1, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_top));
            typeSelected.put(1, false);
            typeIconIds.put(1, R.drawable.sewing_piece_type_top);
            typeGrayedIconIds.put(1, R.drawable.sewing_piece_type_top_grayed_out);

            typeIcons.put(2, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_jacket));
            typeSelected.put(2, false);
            typeIconIds.put(2, R.drawable.sewing_piece_type_jacket);
            typeGrayedIconIds.put(2, R.drawable.sewing_piece_type_jacket_grayed_out);

            typeIcons.put(3, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_pants));
            typeSelected.put(3, false);
            typeIconIds.put(3, R.drawable.sewing_piece_type_pants);
            typeGrayedIconIds.put(3, R.drawable.sewing_piece_type_pants_grayed_out);

            typeIcons.put(4, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_skirt));
            typeSelected.put(4, false);
            typeIconIds.put(4, R.drawable.sewing_piece_type_skirt);
            typeGrayedIconIds.put(4, R.drawable.sewing_piece_type_skirt_grayed_out);

            typeIcons.put(5, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_dress));
            typeSelected.put(5, false);
            typeIconIds.put(5, R.drawable.sewing_piece_type_dress);
            typeGrayedIconIds.put(5, R.drawable.sewing_piece_type_dress_grayed_out);

            typeIcons.put(6, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_baby));
            typeSelected.put(6, false);
            typeIconIds.put(6, R.drawable.sewing_piece_type_baby);
            typeGrayedIconIds.put(6, R.drawable.sewing_piece_type_baby_grayed_out);

            typeIcons.put(7, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_accessoire));
            typeSelected.put(7, false);
            typeIconIds.put(7, R.drawable.sewing_piece_type_accessoire);
            typeGrayedIconIds.put(7, R.drawable.sewing_piece_type_accessoire_grayed_out);

            typeIcons.put(8, (ImageView) myView.findViewById(R.id.notes_list_sewing_pattern_filter_filter_type_other));
            typeSelected.put(8, false);
            typeIconIds.put(8, R.drawable.sewing_piece_type_other);
            typeGrayedIconIds.put(8, R.drawable.sewing_piece_type_other_grayed_out);

            // Each listener receives the type key, the same key used in the four maps.
            for (int typeIconkey : typeIcons.keySet()) {
                typeIcons.get(typeIconkey).setOnClickListener(new NoteImageClickListener(typeIconkey, 0, this));
            }
        } else {
            sewingPatternSearchArea.setVisibility(View.GONE);
        }

        applySelectionButton.setOnClickListener(new NoteListClickListener(this, 3));

        // add click-listeners to buttons
        archiveIcon.setOnClickListener(new NoteListClickListener(this, 4));
        searchIcon.setOnClickListener(new NoteListClickListener(this, 5));
        searchTermView.setOnEditorActionListener(new EditorEnterKeyListener(0, this));
        searchTermView.addTextChangedListener(new NoteListRefreshWatcher(this, 0));
        // The add-directory icon is hidden for any listMode outside 4 to 7.
        if (listMode != 4 && listMode != 5 && listMode != 7 && listMode != 6) {
            addDirectoryIcon.setVisibility(View.GONE);
            addDirectoryIconWord.setVisibility(View.GONE);
        }
        addDirectoryIcon.setOnClickListener(new NoteListClickListener(this, 6));
        preWashedCheckBox.setOnCheckedChangeListener(new CheckedRefreshListener(this, 0));
        orientationVariableCheckBox.setOnCheckedChangeListener(new CheckedRefreshListener(this, 1));
        minWidthView.addTextChangedListener(new NoteListRefreshWatcher(this, 1));
        minLengthView.addTextChangedListener(new NoteListRefreshWatcher(this, 2));
        minWidthUnitSpinner.setOnItemSelectedListener(new NoteListSpinnerListener(this, 0));
        minLengthUnitSpinner.setOnItemSelectedListener(new NoteListSpinnerListener(this, 1));
        filterChooserSpinner.setOnItemSelectedListener(new NoteListSpinnerListener(this, 2));

        // Both texts depend on archiveMode and directoryPath. On first creation directoryPath is
        // still null here, so the header shows the top-level title.
        updateHeaderText();
        updateEmptyText();

        // set type-based labels
        switch (listMode) {
            case 1:
                Glide.with(getContext()).load(R.drawable.add_new_note).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_note);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_text);
                break;
            case 2:
                Glide.with(getContext()).load(R.drawable.add_new_size_note).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_size_note);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_sizes);
                break;
            case 3:
                Glide.with(getContext()).load(R.drawable.add_new_purchase_list).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_purchase_list);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_purchase);
                break;
            case 4:
                Glide.with(getContext()).load(R.drawable.add_new_fabrics).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_fabrics);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_fabrics);
                // Supply modes 4 to 7 also attach a suggestion adapter and a SpaceTokenizer to the
                // search field; modes 1 to 3 only set a hint.
                ArrayAdapter<String> searchTermAdapter2 = new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_fabrics), 5);
                searchTermView.setAdapter(searchTermAdapter2);
                searchTermView.setTokenizer(new SpaceTokenizer());
                break;
            case 5:
                Glide.with(getContext()).load(R.drawable.add_new_haberdashery).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_haberdashery);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_haberdashery);
                ArrayAdapter<String> searchTermAdapter3 = new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_haberdashery), 5);
                searchTermView.setAdapter(searchTermAdapter3);
                searchTermView.setTokenizer(new SpaceTokenizer());
                break;
            case 6:
                Glide.with(getContext()).load(R.drawable.add_new_sewing_pattern).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_sewing_pattern);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_sewing_pattern);
                ArrayAdapter<String> searchTermAdapter4 = new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_sewing_pattern), 5);
                searchTermView.setAdapter(searchTermAdapter4);
                searchTermView.setTokenizer(new SpaceTokenizer());
                break;
            case 7:
                Glide.with(getContext()).load(R.drawable.add_new_file).into(addNoteButton);
                addNoteButtonWord.setText(R.string.add_file);
                searchTermView.setHint(R.string.notes_list_hint_searchterm_example_file);
                ArrayAdapter<String> searchTermAdapter5 = new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_file), 5);
                searchTermView.setAdapter(searchTermAdapter5);
                searchTermView.setTokenizer(new SpaceTokenizer());
                break;
            default:
                break;
        }

        // init directory path
        directoryPath = new LinkedList<>();

        // add start dir to path list, if required
        try {
            // startDirectory is split on ~@ into path segments. Example: "Cotton~@Blue" gives
            // [Cotton, Blue], so the list opens two levels down.
            if (!TextUtils.isEmpty(startDirectory)) {
                // set directory base stuff
                if (!startDirectory.contains("~@")) {
                    directoryPath.add(startDirectory);
                } else {
                    // multi-tree directory
                    String[] dirs = startDirectory.split("~@");
                    Collections.addAll(directoryPath, dirs);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // build list of directories and notes in the current directory
        builtItems = new ArrayList<>();
        // New lists are created each time the view is made, and the adapter below is built on
        // displayItems.
        displayItems = new ArrayList<>();
        // true skips updateEmptyState, because listAdapter is created only afterwards;
        // updateEmptyState is called explicitly once the adapter exists.
        reloadNotes(true);

        // create and set adapter
        listAdapter = new NoteListAdapter(this, getActivity(), displayItems);

        updateEmptyState();

        devicesListView.setAdapter(listAdapter);

        // set on item click listener
        devicesListView.setOnItemClickListener(new ActivityItemClickListener(5, this));

        addNoteButton.setOnClickListener(new NoteListClickListener(this, 1));

        try {
            // set helper
            viewCreated.set(true);

            // restore search, if pending - view stuff is now ready for usage
            if (searchPending.get()) {
                // Replays the parked search values now that all views exist; index 4 holds the
                // flag stored as a string.
                restoreSearchState(pendingSearchArgs[0], pendingSearchArgs[1], pendingSearchArgs[2], pendingSearchArgs[3], Boolean.valueOf(pendingSearchArgs[4]));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // show/hide "add" icon and change status text for chooser mode
        if (chooserMode != null) {
            // Chooser mode hides every editing control and the status text; only mode 2 shows the
            // selection bar with its apply button.
            archiveIcon.setVisibility(View.GONE);
            archiveIconWord.setVisibility(View.GONE);
            addNoteButton.setVisibility(View.GONE);
            addNoteButtonWord.setVisibility(View.GONE);
            addDirectoryIcon.setVisibility(View.GONE);
            addDirectoryIconWord.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);

            if (chooserMode.equals(2)) {
                selectionBar.setVisibility(View.VISIBLE);
            } else {
                selectionBar.setVisibility(View.GONE);
            }
        } else {
            selectionBar.setVisibility(View.GONE);
        }

        return myView;
    }

    /**
     * While the search area is hidden the filter gets an empty string, otherwise the trimmed
     * search term. Nothing happens before listAdapter exists.
     */
    public final void applyFilter() {
        boolean showAll = searchArea.getVisibility() != View.VISIBLE;
        String filterString = showAll ? "" : searchTermView.getText().toString().trim();
        if (listAdapter != null) {
            new NoteListFilter(listAdapter).filter(filterString);
        }
    }

    /**
     * Ends a chooser. The extras use the same keys onActivityResult reads ("identifier",
     * "directories"), an empty identifier is left out, and the activity always reports RESULT_OK.
     */
    public final void finishWithResult(String identifier, String[] directories) {
        Intent returnIntent = new Intent();

        if (!TextUtils.isEmpty(identifier))
            returnIntent.putExtra("identifier", identifier);

        if (directories != null)
            returnIntent.putExtra("directories", directories);

        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * One row of the list: an up row (type 0), a directory (type 1) with the notes beneath it, or
     * a single note (type 2). Fields are read through static getters that take the element.
     */
    public static class NoteDirectoryTreeElement implements Comparable, Serializable {
        private static final long serialVersionUID = 2978228488745385872L;
        private String directoryUpText;
        private String directory;
        /**
         * Holds every matching note at any depth below this directory, so its size is the
         * recursive count.
         */
        ArrayList<Note> notesInThisDirectoryAndItsSubdirectories; // all notes of this directory and its sub-dirs, used for counting
        private Note note;
        // 0 = directory up, 1 = directory, 2 = note
        private int type;

        /**
         * type keeps its default 0, which marks the up row.
         */
        public NoteDirectoryTreeElement(String directoryUpText) {
            this.directoryUpText = directoryUpText;
        }

        public NoteDirectoryTreeElement(Note note) {
            this.type = 2;
            this.note = note;
        }

        public NoteDirectoryTreeElement(String directory, ArrayList<Note> notesInThisDirectoryAndItsSubdirectories) {
            this.type = 1;
            this.directory = directory;
            this.notesInThisDirectoryAndItsSubdirectories = notesInThisDirectoryAndItsSubdirectories;
        }

        public static String getDirectoryUpText(NoteDirectoryTreeElement ndte) {
            return ndte.directoryUpText;
        }

        public static int getType(NoteDirectoryTreeElement ndte) {
            return ndte.type;
        }

        public static String getDirectory(NoteDirectoryTreeElement ndte) {
            return ndte.directory;
        }

        public static Note getNote(NoteDirectoryTreeElement ndte) {
            return ndte.note;
        }

        /**
         * Ordering used by Collections.sort in reloadNotes: the up row first, directories before
         * notes, directories by lower-cased name, notes by Note.compareTo. Example: [note X,
         * directory "b", up, directory "A"] sorts to [up, A, b, X]. A failed cast or null value is
         * logged and treated as equal.
         */
        @Override
        public final int compareTo(Object o) {
            try {
                // reloadNotes adds at most one up row, so this check only meets it paired with a
                // directory or a note.
                if (this.type == 0)
                    return -1;

                if (((NoteDirectoryTreeElement) o).type == 0)
                    return 1;

                if (this.type == 2 && ((NoteDirectoryTreeElement) o).type == 2)
                    return this.note.compareTo(((NoteDirectoryTreeElement) o).note);

                if (this.type == 1 && ((NoteDirectoryTreeElement) o).type == 1)
                    return this.directory.toLowerCase().compareTo(((NoteDirectoryTreeElement) o).directory.toLowerCase());
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                return 0;
            }

            // directories before notes
            if (this.type == 1)
                return -1;

            // Reached only for one directory and one note, neither of them the up row.
            return 1;
        }

        @Override
        public final String toString() {
            return "NoteDirectoryTreeElement{" +
                    "type=" + type +
                    ", directoryUpText='" + directoryUpText + '\'' +
                    ", directory='" + directory + '\'' +
                    ", notesInThisDirectoryAndItsSubdirectories=" + notesInThisDirectoryAndItsSubdirectories +
                    ", note=" + note +
                    '}';
        }
    }

    /**
     * The apply button shows the number of selected notes plus the counts stored per selected
     * directory. Example: two notes and selectedDirCounts {A=3} give 5, shown with the
     * multiple-entries text; a total of zero disables the button.
     */
    public final void updateSelectionButton() {
        try {
            // then update button text
            int selectionCount = selectedNoteIds == null ? 0 : selectedNoteIds.size();

            if (selectedDirCounts != null && selectedDirCounts.size() > 0)
                for (int value : (Collection<Integer>) selectedDirCounts.values())
                    selectionCount += value;

            applySelectionButton.setEnabled(selectionCount > 0);
            applySelectionButton.setText(selectionCount == 0 ? getString(R.string.notes_selection_chosen_none) : selectionCount == 1 ? getString(R.string.notes_selection_chosen_one) : String.format(getString(R.string.notes_selection_chosen_multiple), selectionCount));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * An empty builtItems means the directory has no rows at all, so search is hidden and the
     * type-specific empty text shows. When rows exist but the adapter count is 0, the generic
     * nothing-to-show text is used instead. Below the top level builtItems always holds at least
     * the up row.
     */
    public final void updateEmptyState() {
        try {
            if (builtItems.size() == 0) {
                searchIcon.setVisibility(View.GONE);
                searchIconWord.setVisibility(View.GONE);
                if (searchArea.getVisibility() != View.GONE)
                    searchArea.setVisibility(View.GONE);

                updateEmptyText();
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                searchIcon.setVisibility(View.VISIBLE);
                searchIconWord.setVisibility(View.VISIBLE);

                if (listAdapter.getCount() == 0) {
                    emptyTextView.setText(R.string.notes_list_none_to_show);
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Handles the back key in priority order: close the preview; close the search through the
     * search icon unless a search was restored; or go up one directory. It returns false only when
     * none of these applied, so the caller can handle the key itself.
     */
    public final boolean handleBackPressed() {
        if (imagePreviewContainer != null && imagePreviewContainer.getVisibility() == View.VISIBLE) {
            imagePreviewContainer.setVisibility(View.GONE);
        } else if (searchArea != null && searchArea.getVisibility() == View.VISIBLE && !searchRequested) {
            searchIcon.performClick();
        } else if (directoryPath != null && directoryPath.size() > 0) {
            // if there are no elements left, show toast to the user informing him/her that empty directory will be removed
            if (displayItems.size() == 1 && NoteDirectoryTreeElement.getType(displayItems.get(0)) == 0) {
                // archiveMode picks which toast variant names the directory being left.
                if (archiveMode)
                    Toast.makeText(getContext(), String.format(getString(R.string.my_sewing_supplies_directory_removing_empty_directory_in_archive_toast), directoryPath.getLast()), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), String.format(getString(R.string.my_sewing_supplies_directory_removing_empty_directory_toast), directoryPath.getLast()), Toast.LENGTH_LONG).show();
            }

            // directoryPath is non-empty in this branch, so removeLast has an element.
            directoryPath.removeLast();
            reloadNotes(false);
            applyFilter();

            updateStatusText();
            updateHeaderText();
        } else {
            return false;
        }

        return true;
    }

    /**
     * May be called before onCreateView, in which case the values are parked and replayed there.
     * Once the views exist it opens the search area, fills the non-empty fields, and selects the
     * spinner entry whose label or short code equals unit. For listMode 4 it switches the filter
     * chooser to index 1 when oldFabricsMode is set, and then it filters.
     */
    public final void restoreSearchState(String searchText, String minLength, String minWidth, String unit, boolean oldFabricsMode) {
        try {
            // Set even when the values are parked, so handleBackPressed stops closing the search
            // area from this point on.
            searchRequested = true;

            // views not created yet - store the values until onCreateView is done
            if (!viewCreated.get()) {
                // set helper
                searchPending.set(true);
                pendingSearchArgs = new String[]{searchText, minLength, minWidth, unit, String.valueOf(oldFabricsMode)};
            } else {
                // now restore values
                searchPending.set(false);
                pendingSearchArgs = null;

                searchArea.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(searchText)) {
                    searchTermView.setText(searchText.trim());
                }

                if (!TextUtils.isEmpty(minLength)) {
                    minLengthView.setText(minLength.trim());
                }

                if (!TextUtils.isEmpty(minWidth)) {
                    minWidthView.setText(minWidth.trim());
                }

                if (!TextUtils.isEmpty(unit)) {
                    for (int i = 0; i < minLengthUnitSpinner.getCount(); i++) {
                        String unitLabel = minLengthUnitSpinner.getItemAtPosition(i).toString();
                        // Example: unit "cm" matches the entry whose label maps to "cm" in
                        // unitLabels. Both spinners get the same index because they share one
                        // adapter.
                        if (unitLabel.equals(unit) || unit.equals(unitLabels.get(unitLabel))) {
                            minLengthUnitSpinner.setSelection(i);
                            minWidthUnitSpinner.setSelection(i);
                            break;
                        }
                    }
                }

                // check for filter mode for old fabrics (shown only in mode "my fabrics")
                if (oldFabricsMode && listMode == 4 && filterChooserSpinner != null) {
                    filterChooserSpinner.setSelection(1);
                }

                applyFilter();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * At the top level the header shows a per-listMode title, with an archive variant. Inside a
     * directory it shows the last path segment, wrapped in the archive format string when
     * archiveMode is set. Any listMode outside 1 to 6 falls through to the file titles.
     */
    public final void updateHeaderText() {
        if (directoryPath == null || directoryPath.size() == 0) {
            if (archiveMode) {
                headerTextView.setText(listMode == 2 ? R.string.notes_size_notes_header_archive : listMode == 3 ? R.string.notes_purchase_lists_header_archive : listMode == 1 ? R.string.sewing_supply_notes_header_archive : listMode == 4 ? R.string.my_sewing_supplies_fabrics_header_archive : listMode == 5 ? R.string.my_sewing_supplies_haberdashery_header_archive : listMode == 6 ? R.string.my_sewing_supplies_sewing_pattern_header_archive : R.string.my_sewing_supplies_files_header_archive);
            } else {
                headerTextView.setText(listMode == 2 ? R.string.notes_size_notes_header : listMode == 3 ? R.string.notes_purchase_lists_header : listMode == 1 ? R.string.project_section_notes_header : listMode == 4 ? R.string.my_sewing_supplies_fabrics_header : listMode == 5 ? R.string.my_sewing_supplies_haberdashery_header : listMode == 6 ? R.string.my_sewing_supplies_sewing_pattern_header : R.string.my_sewing_supplies_files_header);
            }
        } else {
            if (archiveMode) {
                headerTextView.setText(String.format(getString(R.string.archive_pre), directoryPath.getLast()));
            } else {
                headerTextView.setText(directoryPath.getLast());
            }
        }
    }

    /**
     * Sets the text shown when a directory holds nothing; a listMode outside 1 to 7 leaves the
     * text unchanged.
     */
    public final void updateEmptyText() {
        switch (listMode) {
            case 1:
                emptyTextView.setText(archiveMode ? R.string.notes_notes_none_existing_archive : R.string.notes_notes_none_existing);
                break;
            case 2:
                emptyTextView.setText(archiveMode ? R.string.notes_size_notes_none_archive : R.string.notes_size_notes_none);
                break;
            case 3:
                emptyTextView.setText(archiveMode ? R.string.notes_purchase_lists_none_archive : R.string.notes_purchase_lists_none);
                break;
            case 4:
                emptyTextView.setText(archiveMode ? R.string.my_sewing_supplies_fabrics_none_archive : R.string.my_sewing_supplies_fabrics_none);
                break;
            case 5:
                emptyTextView.setText(archiveMode ? R.string.my_sewing_supplies_haberdashery_none_archive : R.string.my_sewing_supplies_haberdashery_none);
                break;
            case 6:
                emptyTextView.setText(archiveMode ? R.string.my_sewing_supplies_sewing_pattern_none_archive : R.string.my_sewing_supplies_sewing_pattern_none);
                break;
            case 7:
                emptyTextView.setText(archiveMode ? R.string.my_sewing_supplies_files_none_archive : R.string.my_sewing_supplies_files_none);
                break;
            default:
                break;
        }
    }

    /**
     * Counts notes in displayItems. With an empty directory argument, each note row counts 1 and
     * each directory row adds its full note list; otherwise only the directory row with exactly
     * that key counts. Example: 2 notes plus a directory holding 3 give 5. The up row never
     * counts.
     */
    public final int countEntries(String directory) {
        int nrOfItems = 0;

        try {
            for (NoteDirectoryTreeElement el : displayItems) {
                // add value of directory
                if (TextUtils.isEmpty(directory)) {
                    // check for single note or directory
                    if (NoteDirectoryTreeElement.getType(el) == 2) {
                        nrOfItems++;
                    } else if (NoteDirectoryTreeElement.getType(el) == 1 && el.notesInThisDirectoryAndItsSubdirectories != null) {
                        nrOfItems += el.notesInThisDirectoryAndItsSubdirectories.size();
                    }
                } else {
                    // check for directory match
                    if (NoteDirectoryTreeElement.getType(el) == 1 && NoteDirectoryTreeElement.getDirectory(el).equals(directory) && el.notesInThisDirectoryAndItsSubdirectories != null) {
                        nrOfItems += el.notesInThisDirectoryAndItsSubdirectories.size();
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return nrOfItems;
    }

    /**
     * Builds the status text for one directory or, with null, for the whole displayed list.
     * Fabrics (listMode 4) add summed length and area; other modes show only the entry count.
     */
    public final String buildCountText(String directory) {
        try {
            // get all objects in directory
            int nrOfItems = countEntries(directory);

            // fabrics also show total length and area
            if (listMode == 4) {
                // Notes without a positive value are skipped in the totals, but the flags remember
                // a skip so the text can say the real total is larger.
                double totalLength = 0;
                double totalArea = 0;
                boolean hasNoPositiveLength = false;
                boolean hasNoPositiveArea = false;

                for (NoteDirectoryTreeElement el : displayItems) {
                    ArrayList<Note> noteSet = new ArrayList<>();
                    if (TextUtils.isEmpty(directory)) {
                        // add all items for the "list of all notes"
                        // check for single note or directory
                        if (NoteDirectoryTreeElement.getType(el) == 2) {
                            noteSet.add(NoteDirectoryTreeElement.getNote(el));
                        } else if (NoteDirectoryTreeElement.getType(el) == 1) {
                            noteSet.addAll(el.notesInThisDirectoryAndItsSubdirectories);
                        }
                    } else {
                        // check for directory match
                        if (NoteDirectoryTreeElement.getType(el) == 1 && NoteDirectoryTreeElement.getDirectory(el).equals(directory) && el.notesInThisDirectoryAndItsSubdirectories != null) {
                            noteSet.addAll(el.notesInThisDirectoryAndItsSubdirectories);
                        }
                    }

                    for (Note n : noteSet) {
                        // The cast relies on listMode 4 rows holding only FabricsSewingSupply
                        // notes, which the class filter in reloadNotes ensures.
                        FabricsSewingSupply ns = (FabricsSewingSupply) n;
                        Double nsArea = null;

                        // With imperial units, width and length are converted from metres to yards
                        // (1 m ≈ 1.0936 yd) and multiplied to give square yards; otherwise the
                        // stored square-metre area is used. Example: 2 m by 1.5 m gives about
                        // 2.187 yd × 1.640 yd ≈ 3.59 square yards.
                        if (SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false)) {
                            // convert width and length from meters to yards
                            try {
                                Double widthMeters = ns.getWidthMeters();
                                Double widthYards = null;
                                if (widthMeters != null)
                                    widthYards = widthMeters * 1.0936132983;

                                Double lengthMeters = ns.getLengthMeters();
                                Double lengthYards = null;
                                if (lengthMeters != null)
                                    lengthYards = lengthMeters * 1.0936132983;

                                if (widthYards != null && lengthYards != null)
                                    nsArea = widthYards * lengthYards;
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                nsArea = null;
                            }
                        } else {
                            nsArea = ns.getAreaSquareMeters();
                        }

                        // A missing or zero area turns the total into a lower bound.
                        if (nsArea != null && nsArea > 0) {
                            totalArea += nsArea.doubleValue();
                        } else {
                            hasNoPositiveArea = true;
                        }

                        Double nsLength = null;
                        if (SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false)) {
                            Double lengthMeters = ns.getLengthMeters();
                            if (lengthMeters != null)
                                nsLength = lengthMeters * 1.0936132983;
                        } else {
                            nsLength = ns.getLengthMeters();
                        }

                        if (nsLength != null && nsLength > 0) {
                            totalLength += nsLength.doubleValue();
                        } else {
                            hasNoPositiveLength = true;
                        }

                    }
                }

                // add value of directory
                if (nrOfItems > 0) {
                    // Example: three fabrics with lengths 2, 1.5 and none give the count text
                    // followed by the more-than prefix and 3.50 in metres. The area part follows
                    // after a slash and only inside the length brackets, so without a positive
                    // total length no area shows either.
                    String keyPart = nrOfItems == 1 ? getString(R.string.my_sewing_supplies_one_fabrics) : String.format(getString(R.string.my_sewing_supplies_some_fabrics), String.valueOf(nrOfItems));
                    String lengthPart = "";

                    if (totalLength > 0) {
                        lengthPart = hasNoPositiveLength ? (getString(R.string.my_sewing_supplies_fabrics_count_more_than) + " " + String.format((SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false) ? getString(R.string.my_sewing_supplies_fabrics_count_yards) : getString(R.string.my_sewing_supplies_fabrics_count_meters)), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.00").format(totalLength)))) : String.format((SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false) ? getString(R.string.my_sewing_supplies_fabrics_count_yards) : getString(R.string.my_sewing_supplies_fabrics_count_meters)), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.00").format(totalLength)));
                    }

                    String areaPart = "";
                    if (totalArea > 0) {
                        areaPart = hasNoPositiveArea ? (getString(R.string.my_sewing_supplies_fabrics_count_more_than) + " " + String.format((SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false) ? getString(R.string.my_sewing_supplies_fabrics_count_square_yards) : getString(R.string.my_sewing_supplies_fabrics_count_square_meters)), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.00").format(totalArea)))) : String.format((SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false) ? getString(R.string.my_sewing_supplies_fabrics_count_square_yards) : getString(R.string.my_sewing_supplies_fabrics_count_square_meters)), AppUtils.getInstance().localizeDecimal(new DecimalFormat("0.00").format(totalArea)));
                    }

                    String countKey = keyPart + (lengthPart.length() > 0 ? " (" + lengthPart + (areaPart.length() > 0 ? " / " + areaPart : "") + ")" : "");

                    return countKey;
                } else {
                    // With no entries, the count text is built with zero.
                    return nrOfItems == 1 ? getString(R.string.list_entries_count_one) : String.format(getString(R.string.list_entries_count_multiple), nrOfItems);
                }
            } else {
                return nrOfItems == 1 ? getString(R.string.list_entries_count_one) : String.format(getString(R.string.list_entries_count_multiple), nrOfItems);
            }

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // Returned only when building the text failed.
        return "";
    }

    /**
     * The status line shows the count text for the whole displayed list, but only outside chooser
     * mode and when at least one row is displayed. A lone up row still counts as a row, so the
     * line then shows zero entries.
     */
    public final void updateStatusText() {
        try {
            if (displayItems != null && displayItems.size() != 0) {
                if (chooserMode == null) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(buildCountText(null));
                } else {
                    statusTextView.setVisibility(View.GONE);
                }
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            statusTextView.setVisibility(View.GONE);
        }
    }
}
