/*
 * Builds and drives one collapsible section of a project screen: a header photo with name and
 * description, up to ten photo slots with move arrows, a notes field, a URL or diary-title field
 * and, for type 6, a facts table. A section is filled either from a stored ProjectSection or from
 * a linked Note, and both paths end in updateHeader and loadPhotos. Photos come in through the
 * camera or the picker, pass through ManipulateImageActivity for cropping, and land in three
 * parallel arrays indexed by slot. The move, swap, compact and remove methods keep those arrays in
 * step. The owning ProjectFragment must send activity and permission results back through
 * handleActivityResult and handlePermissionResult, and it supplies the shared item lists that the
 * summary-related methods read.
 */
package de.quasania.quasania.projects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import app.core.PreloadDefaults;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.log.AppResourceHolder;
import app.views.FontSpinnerAdapter;
import app.views.SpaceTokenizer;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.PatternFormatWatcher;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import androidx.appcompat.app.AlertDialog;

/**
 * Each instance owns the views inflated from project_section for one section and reads shared
 * lists and flags on its ProjectFragment; the static helpers take the instance as an argument.
 */
@SuppressWarnings({"StringOperationCanBeSimplified", "DataFlowIssue"})
public final class ProjectSectionView {
    // Built only by updateFactsTable when its save argument is null or false, so it stays null for
    // sections that never call it; updateVisibility checks for null before using it.
    public FactsTable factsTable;
    public final ProjectFragment projectFragment;
    // A random 16-character string from AppUtils, set once per instance; nothing in this class
    // reads it after the constructor.
    public final String sectionId;

    public final ConstraintLayout photoContainer1, photoContainer2, photoContainer3;
    public final ImageView headerPhoto, headerPhotoBorder;
    public final ImageView enlargeButton;
    public final TextView enlargeButtonWord;
    public final LinearLayout sectionLayout;
    public final RelativeLayout addPhotoLayout;
    public final EditText urlInput;
    public final ImageView removeButton;
    public final TextView removeButtonWord;
    public final LinearLayout urlField;
    public final LinearLayout diaryTitleField;
    public final NoMultipleWhitespacesNoIllegalEditText diaryTitleInput;
    public final ImageView editButton;
    public final TextView editButtonWord;
    public final NoMultipleWhitespacesNoIllegalEditText textInput;
    public final LinearLayout expandedInfo;
    public final TextView nameView;
    public final TextView descriptionView;
    public final View dashView1;
    public final View dashView2;
    // Fixed at construction and branched on throughout. Types 1 to 4 take their header text from
    // pattern, fabrics, haberdashery or file fields respectively. Type 6 hides the pencil, shows
    // the diary-title field and the facts table, and summarizes the pattern data of the other
    // sections.
    public final int sectionType;
    public final LinearLayout parentLayout;

    public final View rootView;
    // Raw lists of views, one entry per photo slot up to photoCapacity, limited by the ten slots
    // in the layout. Slot i of the arrays below is shown by photoContainers.get(i) and
    // photoViews.get(i).
    public final LinkedList photoContainers;
    public final LinkedList photoViews;
    // Entry k is the up arrow of slot k+1, because slot 0 has no up arrow. With capacity c, both
    // move lists hold c-1 buttons.
    public final LinkedList moveUpButtons;
    // Entry k is the down arrow of slot k; the last slot has none.
    public final LinkedList moveDownButtons;

    // Parallel arrays of length photoCapacity. A slot counts as filled when its photoFiles entry
    // is non-null, and every method that counts or compacts slots checks only photoFiles.
    // photoKeys holds the md5OfFile result used to detect duplicates; it stays null between
    // capture and a finished crop.
    public String[] photoKeys;
    public File[] photoFiles;
    // Source URI of a picked or captured photo; loadPhotos leaves it null for photos loaded from
    // storage.
    public Uri[] photoUris;

    // Key into SyncManager's notes map when the section mirrors a stored note. While it is
    // non-null, the add-photo area, the move arrows and the URL field stay hidden.
    public String noteKey = null;
    public Note note = null;
    // Header text sources: title goes to nameView, and updateHeader combines primaryInfo and
    // secondaryInfo per type into descriptionView. For type 6, updatePatternInfo may set both
    // infos to null.
    public String title = "";
    public String primaryInfo = "";
    public String secondaryInfo = "";

    // Holds the argument of the last setEditMode call.
    public boolean editing = false;

    // photoCapacity sizes the arrays and view lists, while visiblePhotoLimit caps how many photos
    // updateAddButton lets the user add. The two differ only when a provided photo count above the
    // limit enlarges photoCapacity, which lets stored photos beyond the limit still fit.
    public int photoCapacity = 3;
    public int visiblePhotoLimit = 3;

    // Four codes taken in turn from the static ProjectFragment.defaultCode counter, so each
    // instance gets its own values and a result can be matched to the section that started the
    // request.
    public final int cameraPermissionRequest;
    public final int captureImageRequest;
    public final int cropImageRequest;
    public final int pickImageRequest;

    // The slot that the current camera, picker or crop round writes to; null when no round is
    // running. The result handlers skip all slot updates while it is null.
    public Integer pendingPhotoIndex = null;

    // True once a photo is shown in headerPhoto; showPhoto checks it so that adding more photos
    // does not reload the header each time.
    public boolean headerPhotoLoaded = false;

    // Text of textInput, captured when edit mode is switched on.
    public String savedText = "";

    // Queue of URIs from a multi-select pick that still wait to be cropped. openImageEditor takes
    // one per crop round and sets the field back to null once the queue is empty.
    public ArrayList pendingUris = null;

    // Base constructor used by both other constructors: it sizes the photo storage, inflates the
    // layout, wires every listener and shows or hides fields by type. expanded picks the initial
    // collapse state, and providedPhotoCount widens photoCapacity when it is larger than the
    // limit.
    public ProjectSectionView(ProjectFragment projectFragment, LinearLayout parentLayout, int sectionType, boolean expanded, Integer providedPhotoCount) {
        this.projectFragment = projectFragment;

        // A type 6 section with a subscription and a positive product count gets three slots plus
        // the product count, e.g. a count of 2 gives 5 for both capacity and limit.
        if (sectionType == 6 && SyncManager.getInstance().isSubscribed() && SyncManager.getInstance().getProductCount() > 0) {
            visiblePhotoLimit = photoCapacity = SyncManager.getInstance().getProductCount() + 3;
        }

        // Only the capacity grows here. For example, 7 stored photos with a limit of 3 give a
        // capacity of 7, but the add button still stops at 3; a null or smaller count leaves the
        // capacity unchanged.
        if (providedPhotoCount != null && providedPhotoCount > visiblePhotoLimit) {
            photoCapacity = providedPhotoCount;
        }

        // The four post-increments reserve consecutive codes on the shared counter; their order
        // only decides which code goes to which kind of request.
        pickImageRequest = ProjectFragment.defaultCode++;
        captureImageRequest = ProjectFragment.defaultCode++;
        cropImageRequest = ProjectFragment.defaultCode++;
        cameraPermissionRequest = ProjectFragment.defaultCode++;
        this.sectionType = sectionType;
        this.parentLayout = parentLayout;
        // Inflated with attachToRoot set to false, so rootView is not yet inside parentLayout
        // here; removeSection later removes it from there.
        rootView = projectFragment.getActivity().getLayoutInflater().inflate(R.layout.project_section, parentLayout, false);
        photoContainers = new LinkedList();
        photoViews = new LinkedList();
        moveUpButtons = new LinkedList();
        moveDownButtons = new LinkedList();
        // The arrays are sized after both capacity adjustments above, so slot indexes run from 0
        // to photoCapacity - 1.
        photoKeys = new String[photoCapacity];
        photoFiles = new File[photoCapacity];
        photoUris = new Uri[photoCapacity];
        sectionId = AppUtils.getInstance().randomString(16, false);

        // Named int constants passed as action codes to the listener classes. The codes below do
        // not follow button order, and each button's code is what its listener receives, so
        // changing a code changes which action that click runs.
        final int ZERO = 0, ONE = 1, TWO = 2, THREE = 3, FOUR = 4, FIVE = 5, SIX = 6, SEVEN = 7, EIGHT = 8, NINE = 9,
                TEN = 10, ELEVEN = 11, TWELVE = 12, THIRTEEN = 13, FOURTEEN = 14, FIFTEEN = 15, SIXTEEN = 16, SEVENTEEN = 17,
                EIGHTEEN = 18, NINETEEN = 19, TWENTY = 20, TWENTY_ONE = 21, TWENTY_TWO = 22;

        ImageView photo1 = rootView.findViewById(R.id.project_section_photo_1);
        ImageView photo2 = rootView.findViewById(R.id.project_section_photo_2);
        ImageView photo3 = rootView.findViewById(R.id.project_section_photo_3);
        ImageView photo4 = rootView.findViewById(R.id.project_section_photo_4);
        ImageView photo5 = rootView.findViewById(R.id.project_section_photo_5);
        ImageView photo6 = rootView.findViewById(R.id.project_section_photo_6);
        ImageView photo7 = rootView.findViewById(R.id.project_section_photo_7);
        ImageView photo8 = rootView.findViewById(R.id.project_section_photo_8);
        ImageView photo9 = rootView.findViewById(R.id.project_section_photo_9);
        ImageView photo10 = rootView.findViewById(R.id.project_section_photo_10);

        photoContainer1 = rootView.findViewById(R.id.project_section_photo_1_container);
        photoContainer2 = rootView.findViewById(R.id.project_section_photo_2_container);
        photoContainer3 = rootView.findViewById(R.id.project_section_photo_3_container);
        ConstraintLayout photoContainer4 = rootView.findViewById(R.id.project_section_photo_4_container);
        ConstraintLayout photoContainer5 = rootView.findViewById(R.id.project_section_photo_5_container);
        ConstraintLayout photoContainer6 = rootView.findViewById(R.id.project_section_photo_6_container);
        ConstraintLayout photoContainer7 = rootView.findViewById(R.id.project_section_photo_7_container);
        ConstraintLayout photoContainer8 = rootView.findViewById(R.id.project_section_photo_8_container);
        ConstraintLayout photoContainer9 = rootView.findViewById(R.id.project_section_photo_9_container);
        ConstraintLayout photoContainer10 = rootView.findViewById(R.id.project_section_photo_10_container);

        ImageView movePhoto2Up = rootView.findViewById(R.id.project_section_photo_2_up);
        ImageView movePhoto3Up = rootView.findViewById(R.id.project_section_photo_3_up);
        ImageView movePhoto4Up = rootView.findViewById(R.id.project_section_photo_4_up);
        ImageView movePhoto5Up = rootView.findViewById(R.id.project_section_photo_5_up);
        ImageView movePhoto6Up = rootView.findViewById(R.id.project_section_photo_6_up);
        ImageView movePhoto7Up = rootView.findViewById(R.id.project_section_photo_7_up);
        ImageView movePhoto8Up = rootView.findViewById(R.id.project_section_photo_8_up);
        ImageView movePhoto9Up = rootView.findViewById(R.id.project_section_photo_9_up);
        ImageView movePhoto10Up = rootView.findViewById(R.id.project_section_photo_10_up);

        ImageView movePhoto1Down = rootView.findViewById(R.id.project_section_photo_1_down);
        ImageView movePhoto2Down = rootView.findViewById(R.id.project_section_photo_2_down);
        ImageView movePhoto3Down = rootView.findViewById(R.id.project_section_photo_3_down);
        ImageView movePhoto4Down = rootView.findViewById(R.id.project_section_photo_4_down);
        ImageView movePhoto5Down = rootView.findViewById(R.id.project_section_photo_5_down);
        ImageView movePhoto6Down = rootView.findViewById(R.id.project_section_photo_6_down);
        ImageView movePhoto7Down = rootView.findViewById(R.id.project_section_photo_7_down);
        ImageView movePhoto8Down = rootView.findViewById(R.id.project_section_photo_8_down);
        ImageView movePhoto9Down = rootView.findViewById(R.id.project_section_photo_9_down);

        // Arrow icons are loaded into all nine down and nine up buttons, including those left out
        // of the lists when the capacity is smaller.
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto1Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto2Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto3Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto4Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto5Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto6Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto7Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto8Down);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_down).into(movePhoto9Down);

        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto2Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto3Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto4Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto5Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto6Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto7Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto8Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto9Up);
        Glide.with(projectFragment.getContext()).load(R.drawable.move_up).into(movePhoto10Up);

        headerPhoto = rootView.findViewById(R.id.project_section_header_photo);
        // A placeholder is shown at once. It is replaced further down by getDummyDrawable and
        // later by a real photo when loadPhotos or updateHeaderPhoto runs.
        Glide.with(projectFragment.getContext()).load(R.drawable.image_broken_more_whitespace_color_text).into(headerPhoto);
        urlField = rootView.findViewById(R.id.project_section_field_url);

        headerPhotoBorder = rootView.findViewById(R.id.project_section_header_photo_border);
        addPhotoLayout = rootView.findViewById(R.id.project_section_add_photo_rl);
        ImageView addPhotoButton = rootView.findViewById(R.id.project_section_add_photo_plus_button);
        Glide.with(projectFragment.getContext()).load(R.drawable.add).into(addPhotoButton);
        urlInput = rootView.findViewById(R.id.project_section_url);

        diaryTitleField = rootView.findViewById(R.id.project_section_field_sewing_diary_title);
        diaryTitleInput = rootView.findViewById(R.id.project_section_sewing_diary_title);
        diaryTitleInput.setAllowEmojis(true);

        editButton = rootView.findViewById(R.id.project_section_text_pencil);
        editButtonWord = rootView.findViewById(R.id.project_section_text_pencil_word);
        // Type 6 has no pencil button, and updateVisibility never shows it again for that type.
        if (sectionType != 6) {
            Glide.with(projectFragment.getContext()).load(R.drawable.pencil_red).into(editButton);
        } else {
            editButton.setVisibility(View.GONE);
            editButtonWord.setVisibility(View.GONE);
        }

        enlargeButton = rootView.findViewById(R.id.project_button_enlarge_collapse);
        enlargeButtonWord = rootView.findViewById(R.id.project_button_enlarge_collapse_word);
        Glide.with(projectFragment.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);
        RelativeLayout textField = rootView.findViewById(R.id.project_section_field_notes);

        textInput = rootView.findViewById(R.id.project_section_text_field);
        textInput.setAllowEmojis(true);

        expandedInfo = rootView.findViewById(R.id.project_section_expanded_information);

        TextView textHeader = rootView.findViewById(R.id.project_section_text_header);
        ConstraintLayout photoContainer = rootView.findViewById(R.id.project_section_photo_container);
        nameView = rootView.findViewById(R.id.project_section_header_description_name);
        descriptionView = rootView.findViewById(R.id.project_section_header_description_description);

        TextView urlHeader = rootView.findViewById(R.id.project_section_field_url_header);

        sectionLayout = rootView.findViewById(R.id.project_section);
        dashView1 = rootView.findViewById(R.id.project_section_dash1);
        dashView2 = rootView.findViewById(R.id.project_section_dash2);

        removeButton = rootView.findViewById(R.id.project_section_header_details_remove);
        removeButtonWord = rootView.findViewById(R.id.project_section_header_details_remove_word);
        Glide.with(projectFragment.getContext()).load(R.drawable.trash_small).into(removeButton);

        // setFilters replaces the field's whole filter array with this single 1000-character limit
        // for the summary text.
        if (sectionType == 6) {
            textHeader.setVisibility(View.GONE);
            textInput.setHint(R.string.project_section_notes_hint_project_summary);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        }

        // The first three slots are always present. Each further slot joins the lists only if
        // photoCapacity exceeds its index, e.g. a capacity of 5 adds the fourth and fifth slots
        // (indexes 3 and 4).
        photoContainers.add(photoContainer1);
        photoContainers.add(photoContainer2);
        photoContainers.add(photoContainer3);

        if (photoCapacity > 3) {
            photoContainers.add(photoContainer4);
        }

        if (photoCapacity > 4) {
            photoContainers.add(photoContainer5);
        }

        if (photoCapacity > 5) {
            photoContainers.add(photoContainer6);
        }

        if (photoCapacity > 6) {
            photoContainers.add(photoContainer7);
        }

        if (photoCapacity > 7) {
            photoContainers.add(photoContainer8);
        }

        if (photoCapacity > 8) {
            photoContainers.add(photoContainer9);
        }

        if (photoCapacity > 9) {
            photoContainers.add(photoContainer10);
        }

        photoViews.add(photo1);
        photoViews.add(photo2);
        photoViews.add(photo3);

        if (photoCapacity > 3) {
            photoViews.add(photo4);
        }

        if (photoCapacity > 4) {
            photoViews.add(photo5);
        }

        if (photoCapacity > 5) {
            photoViews.add(photo6);
        }

        if (photoCapacity > 6) {
            photoViews.add(photo7);
        }

        if (photoCapacity > 7) {
            photoViews.add(photo8);
        }

        if (photoCapacity > 8) {
            photoViews.add(photo9);
        }

        if (photoCapacity > 9) {
            photoViews.add(photo10);
        }

        // Up arrows start at photo 2 and down arrows stop before the last slot, so with a capacity
        // of 3 each list holds two buttons.
        moveUpButtons.add(movePhoto2Up);
        moveUpButtons.add(movePhoto3Up);

        if (photoCapacity > 3) {
            moveUpButtons.add(movePhoto4Up);
        }

        if (photoCapacity > 4) {
            moveUpButtons.add(movePhoto5Up);
        }

        if (photoCapacity > 5) {
            moveUpButtons.add(movePhoto6Up);
        }

        if (photoCapacity > 6) {
            moveUpButtons.add(movePhoto7Up);
        }

        if (photoCapacity > 7) {
            moveUpButtons.add(movePhoto8Up);
        }

        if (photoCapacity > 8) {
            moveUpButtons.add(movePhoto9Up);
        }

        if (photoCapacity > 9) {
            moveUpButtons.add(movePhoto10Up);
        }

        moveDownButtons.add(movePhoto1Down);
        moveDownButtons.add(movePhoto2Down);

        if (photoCapacity > 3) {
            moveDownButtons.add(movePhoto3Down);
        }

        if (photoCapacity > 4) {
            moveDownButtons.add(movePhoto4Down);
        }

        if (photoCapacity > 5) {
            moveDownButtons.add(movePhoto5Down);
        }

        if (photoCapacity > 6) {
            moveDownButtons.add(movePhoto6Down);
        }

        if (photoCapacity > 7) {
            moveDownButtons.add(movePhoto7Down);
        }

        if (photoCapacity > 8) {
            moveDownButtons.add(movePhoto8Down);
        }

        if (photoCapacity > 9) {
            moveDownButtons.add(movePhoto9Down);
        }

        // All eighteen arrows get listeners, but updateMoveButtons only ever shows the ones that
        // are in the lists.
        movePhoto1Down.setOnClickListener(new SectionClickListener(this, ZERO));
        movePhoto2Up.setOnClickListener(new SectionClickListener(this, NINE));
        movePhoto2Down.setOnClickListener(new SectionClickListener(this, FIFTEEN));
        movePhoto3Up.setOnClickListener(new SectionClickListener(this, SIXTEEN));
        movePhoto3Down.setOnClickListener(new SectionClickListener(this, SEVENTEEN));
        movePhoto4Up.setOnClickListener(new SectionClickListener(this, EIGHTEEN));
        movePhoto4Down.setOnClickListener(new SectionClickListener(this, NINETEEN));
        movePhoto5Up.setOnClickListener(new SectionClickListener(this, TWENTY));
        movePhoto5Down.setOnClickListener(new SectionClickListener(this, TWENTY_ONE));
        movePhoto6Up.setOnClickListener(new SectionClickListener(this, TWENTY_TWO));
        movePhoto6Down.setOnClickListener(new SectionClickListener(this, ONE));
        movePhoto7Up.setOnClickListener(new SectionClickListener(this, TWO));
        movePhoto7Down.setOnClickListener(new SectionClickListener(this, THREE));
        movePhoto8Up.setOnClickListener(new SectionClickListener(this, FOUR));
        movePhoto8Down.setOnClickListener(new SectionClickListener(this, FIVE));
        movePhoto9Up.setOnClickListener(new SectionClickListener(this, SIX));
        movePhoto9Down.setOnClickListener(new SectionClickListener(this, SEVEN));
        movePhoto10Up.setOnClickListener(new SectionClickListener(this, EIGHT));

        // noteKey has not been set yet at this point, so the view of every slot gets an
        // ImageClickListener that carries its slot index.
        if (noteKey == null) {
            for (int i = 0; i < photoViews.size(); i++) {
                final int index = i;
                ((ImageView) photoViews.get(index)).setOnClickListener(new ImageClickListener(this, index, ZERO));
            }
        }

        // Type 6 always allows adding photos and swaps the URL field for the diary-title field. It
        // takes its title from the project name when that name is not blank; otherwise nameView
        // shows the not-chosen text and title stays empty.
        if (sectionType == 6) {
            addPhotoLayout.setVisibility(View.VISIBLE);
            urlField.setVisibility(View.GONE);
            diaryTitleField.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(projectFragment.projectNameInput.getText().toString().trim())) {
                nameView.setText(projectFragment.projectNameInput.getText().toString().trim());
                diaryTitleInput.setText(title = projectFragment.projectNameInput.getText().toString().trim());
            } else {
                nameView.setText(R.string.project_section_public_sewing_diary_title_not_chosen);
            }

            // Fills descriptionView from the pattern sections the fragment already holds.
            updatePatternInfo();
            // The watcher is attached after the initial setText above, so seeding the title does
            // not pass through PatternFormatWatcher.
            diaryTitleInput.addTextChangedListener(new PatternFormatWatcher(this, projectFragment));
        }

        if (sectionType != 6) {
            // Sections other than type 6 get ProjectDiaryTouchListener on the URL input; both text
            // inputs below get TouchGuardListener, each with its own code.
            urlInput.setOnTouchListener(new ProjectDiaryTouchListener(this, ZERO));
        }

        textInput.setOnTouchListener(new TouchGuardListener(this, ZERO));
        diaryTitleInput.setOnTouchListener(new TouchGuardListener(this, ONE));

        addPhotoLayout.setOnClickListener(new SectionClickListener(this, TEN));
        editButton.setOnClickListener(new SectionClickListener(this, ELEVEN));

        // Swaps the broken-image placeholder for the dummy image that getDummyDrawable picks for
        // this type.
        Glide.with(projectFragment.getContext()).load(getDummyDrawable()).into(headerPhoto);

        // Only types 1 to 4 make the header text clickable. A single listener instance serves both
        // views and receives sectionType as its index.
        if (sectionType == 1 || sectionType == 2 || sectionType == 3 || sectionType == 4) {
            ImageClickListener headerClickListener = new ImageClickListener(this, sectionType, ONE);
            nameView.setOnClickListener(headerClickListener);
            descriptionView.setOnClickListener(headerClickListener);
        }

        // When expanded is false, the details are hidden and the toggle shows the expand icon and
        // label; the expanded state uses the collapse icon and label instead.
        if (!expanded) {
            expandedInfo.setVisibility(View.GONE);
            Glide.with(projectFragment.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);
            enlargeButtonWord.setText(R.string.project_section_expand);
        } else {
            Glide.with(projectFragment.getContext()).load(R.drawable.section_collapse1).into(enlargeButton);
            enlargeButtonWord.setText(R.string.project_section_collapse);
        }

        enlargeButton.setOnClickListener(new SectionClickListener(this, TWELVE));
        rootView.setOnClickListener(new SectionClickListener(this, THIRTEEN));
        removeButton.setOnClickListener(new SectionClickListener(this, FOURTEEN));

        // Type 6 is styled at once; other types get the same style only when loadNote links them
        // to a note.
        if (sectionType == 6) {
            applyStyle();
        }
    }

    // Restores a saved section. The photo count passed on is the linked note's photo count when
    // that note is in SyncManager's map and non-null (null if the note has no photo list).
    // Otherwise it is the section's own photo count, or 0 when it has none. This lets stored
    // photos fit even when there are more of them than the visible limit.
    public ProjectSectionView(ProjectFragment projectFragment, ProjectSection section, LinearLayout parentLayout, int sectionType) {
        this(projectFragment, parentLayout, sectionType, false,
                (section.getLinkedNoteIdentifier() != null && SyncManager.getInstance().getNotes().containsKey(section.getLinkedNoteIdentifier()) && SyncManager.getInstance().getNotes().get(section.getLinkedNoteIdentifier()) != null ?
                        (((Note) SyncManager.getInstance().getNotes().get(section.getLinkedNoteIdentifier())).getPhotos() != null ? ((Note) SyncManager.getInstance().getNotes().get(section.getLinkedNoteIdentifier())).getPhotos().size() : null) :
                        (section.getPhotos() == null ? 0 : section.getPhotos().size())));

        // Text and URL are restored from the section itself even when a note is linked, because
        // loadNote does not set them.
        if (!TextUtils.isEmpty(section.getField("text"))) {
            textInput.setText(section.getField("text"));
        }

        if (!TextUtils.isEmpty(section.getField("url"))) {
            urlInput.setText(section.getField("url"));
        }

        // If the map contains the linked key, the note supplies title, infos and photos; otherwise
        // the section's own stored fields are used.
        if (section.getLinkedNoteIdentifier() != null && SyncManager.getInstance().getNotes().containsKey(section.getLinkedNoteIdentifier())) {
            loadNote(section.getLinkedNoteIdentifier());
        } else {
            // Each type maps two stored fields onto primaryInfo and secondaryInfo; an empty field
            // keeps the default empty string.
            if (!TextUtils.isEmpty(section.getField("title"))) {
                title = section.getField("title");
            }

            if (sectionType == 1) {
                if (!TextUtils.isEmpty(section.getField("pattern_name"))) {
                    primaryInfo = section.getField("pattern_name");
                }

                if (!TextUtils.isEmpty(section.getField("pattern_designer"))) {
                    secondaryInfo = section.getField("pattern_designer");
                }
            } else if (sectionType == 2) {
                if (!TextUtils.isEmpty(section.getField("fabrics_kind"))) {
                    primaryInfo = section.getField("fabrics_kind");
                }

                if (!TextUtils.isEmpty(section.getField("fabrics_material"))) {
                    secondaryInfo = section.getField("fabrics_material");
                }
            } else if (sectionType == 3) {
                if (!TextUtils.isEmpty(section.getField("haberdashery_kind"))) {
                    primaryInfo = section.getField("haberdashery_kind");
                }

                if (!TextUtils.isEmpty(section.getField("haberdashery_properties"))) {
                    secondaryInfo = section.getField("haberdashery_properties");
                }
            } else if (sectionType == 4) {
                if (!TextUtils.isEmpty(section.getField("file_kind"))) {
                    primaryInfo = section.getField("file_kind");
                }

                if (!TextUtils.isEmpty(section.getField("file_designer"))) {
                    secondaryInfo = section.getField("file_designer");
                }
            } else if (sectionType == 6) {
                // Type 6 refreshes its pattern summary only if pattern sections exist, then calls
                // updateFactsTable with FALSE so that the table is created.
                LinkedList patternItems = projectFragment.sewingPatternItems;
                if (patternItems != null && patternItems.size() > 0) {
                    updatePatternInfo();
                }
                updateFactsTable(section, Boolean.FALSE);
            }

            // Header and photos are applied last so that they use the title and infos just set.
            updateHeader();
            loadPhotos(section.getPhotos(), null);
        }
    }

    // Creates a section for a note picked in the UI, starting expanded; loadNote does nothing for
    // type 6 or for a null key.
    public ProjectSectionView(ProjectFragment projectFragment, String noteKey, LinearLayout parentLayout, int sectionType, Integer providedPhotoCount) {
        this(projectFragment, parentLayout, sectionType, true, providedPhotoCount);
        loadNote(noteKey);
    }

    // Shows the file of the first filled slot in headerPhoto, center-cropped, and sets
    // headerPhotoLoaded. With no file at all it clears the flag and shows the type's dummy image.
    // For example, slots [null, b, c] put b in the header.
    public final void updateHeaderPhoto() {
        boolean bool = false;

        for (int i = 0; i < photoFiles.length; i++) {
            if (photoFiles[i] != null) {
                Glide.with(projectFragment.getContext()).load(photoFiles[i]).apply(new com.bumptech.glide.request.RequestOptions().centerCrop()).into(headerPhoto);
                bool = true;
                headerPhotoLoaded = true;
                break;
            }
        }

        if (!bool) {
            headerPhotoLoaded = false;
            Glide.with(projectFragment.getContext()).load(getDummyDrawable()).into(headerPhoto);
        }
    }

    // Returns the lowest slot index whose file is null, or null when all photoCapacity slots are
    // filled.
    public final Integer findEmptyIndex() {
        for (int i = 0; i < photoFiles.length; i++) {
            if (photoFiles[i] == null) {
                return i;
            }
        }
        return null;
    }

    // Counts the slots whose file is null; handleActivityResult compares the size of a
    // multi-select pick with this number.
    public final int countEmptyPhotos() {
        int ret = 0;
        for (int i = 0; i < photoFiles.length; i++) {
            if (photoFiles[i] == null) {
                ret += 1;
            }
        }
        return ret;
    }

    // Counts the filled slots; the result is photoFiles.length minus countEmptyPhotos.
    public final int countPhotos() {
        int ret = 0;
        for (int i = 0; i < photoFiles.length; i++) {
            if (photoFiles[i] != null) {
                ret += 1;
            }
        }
        return ret;
    }

    // Chooses the placeholder image. Type 6 picks one by the fragment's sewingPieceType, and any
    // value outside 1 to 8 gives the project summary dummy. A linked note picks the plain dummy of
    // its type. An unlinked section picks the color-text variant, with a broken-image fallback for
    // other types.
    public final int getDummyDrawable() {
        int ret = R.drawable.image_broken_more_whitespace;

        if (noteKey != null || sectionType == 6) {
            if (sectionType == 6) {
                switch (projectFragment.sewingPieceType) {
                    case 1:
                        ret = R.drawable.sewing_piece_dummy_top;
                        break;
                    case 2:
                        ret = R.drawable.sewing_piece_dummy_jacket;
                        break;
                    case 3:
                        ret = R.drawable.sewing_piece_dummy_pants;
                        break;
                    case 4:
                        ret = R.drawable.sewing_piece_dummy_skirt;
                        break;
                    case 5:
                        ret = R.drawable.sewing_piece_dummy_dress;
                        break;
                    case 6:
                        ret = R.drawable.sewing_piece_dummy_baby;
                        break;
                    case 7:
                        ret = R.drawable.sewing_piece_dummy_accessoire;
                        break;
                    case 8:
                        ret = R.drawable.sewing_piece_dummy_other;
                        break;
                    default:
                        ret = R.drawable.project_summary_dummy;
                        break;
                }
            } else {
                if (sectionType == 1) {
                    ret = R.drawable.sewing_pattern_dummy;
                } else if (sectionType == 2) {
                    ret = R.drawable.fabrics_dummy;
                } else if (sectionType == 3) {
                    ret = R.drawable.haberdashery_dummy;
                } else if (sectionType == 4) {
                    ret = R.drawable.file_dummy;
                }
            }
        } else {
            if (sectionType == 1) {
                ret = R.drawable.sewing_pattern_dummy_color_text;
            } else if (sectionType == 2) {
                ret = R.drawable.fabrics_dummy_color_text;
            } else if (sectionType == 3) {
                ret = R.drawable.haberdashery_dummy_color_text;
            } else if (sectionType == 4) {
                ret = R.drawable.file_dummy_color_text;
            } else {
                ret = R.drawable.image_broken_more_whitespace_color_text;
            }
        }

        return ret;
    }

    // Gives the section the primary-color rounded box, the header border and the dash colors; it
    // is used for type 6 and for sections linked to a note.
    public final void applyStyle() {
        // The local names do not match the sides they read, but the values are put back as left,
        // top, right, bottom, which is the order setPadding takes.
        int pCenter = sectionLayout.getPaddingBottom();
        int pStart = sectionLayout.getPaddingTop();
        int pEnd = sectionLayout.getPaddingRight();
        int pTop = sectionLayout.getPaddingLeft();

        sectionLayout.setBackground(projectFragment.getResources().getDrawable(R.drawable.rounded_borders_box_primary_color));
        // setBackground resets the padding, so it is restored afterwards
        sectionLayout.setPadding(pTop, pStart, pEnd, pCenter);

        // The dummy is reloaded so that the header shows it inside the new border; callers run
        // loadPhotos afterwards, so a real photo replaces it.
        Glide.with(projectFragment.getContext()).load(getDummyDrawable()).into(headerPhoto);
        Glide.with(projectFragment.getContext()).load(R.drawable.circle_white_inner_border_primary_color)
                .into(headerPhotoBorder);
        int color = projectFragment.getResources().getColor(R.color.colorPrimary);
        dashView1.setBackgroundColor(color);
        color = projectFragment.getResources().getColor(R.color.colorPrimary);
        dashView2.setBackgroundColor(color);
    }

    // Writes title to nameView and builds descriptionView from the two infos. Both empty gives the
    // missing-properties text, and primary alone is shown as it is. Secondary alone uses the
    // type's only-variant format, except type 3, which shows it plain. Both set use the type's
    // two-argument format.
    public final void updateHeader() {
        if (sectionType == 1) {
            nameView.setText(title);

            // For example, primaryInfo 'Shirt' with an empty secondaryInfo shows 'Shirt', while
            // 'Shirt' and 'Anna' fill both placeholders of the sewing-pattern format.
            if (TextUtils.isEmpty(primaryInfo) && TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(R.string.project_section_basic_info_description_missing_properties);
            } else if (TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(primaryInfo);
            } else {
                if (TextUtils.isEmpty(primaryInfo)) {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_sewing_pattern_by_only), secondaryInfo));
                } else {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_sewing_pattern), primaryInfo, secondaryInfo));
                }
            }
            // A pattern change must reach the summary section, whose description is derived from
            // the pattern sections, and it may also change whether saving is enabled.
            if (projectFragment.summarySection != null) {
                projectFragment.summarySection.updatePatternInfo();
            }

            projectFragment.updateSaveButtonEnabled();
        } else if (sectionType == 2) {
            nameView.setText(title);

            if (TextUtils.isEmpty(primaryInfo) && TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(R.string.project_section_basic_info_description_missing_properties);
            } else if (TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(primaryInfo);
            } else {
                if (TextUtils.isEmpty(primaryInfo)) {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_fabric_made_of_only), secondaryInfo));
                } else {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_fabric), primaryInfo, secondaryInfo));
                }
            }
        } else if (sectionType == 3) {
            nameView.setText(title);

            if (TextUtils.isEmpty(primaryInfo) && TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(R.string.project_section_basic_info_description_missing_properties);
            } else if (TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(primaryInfo);
            } else {
                if (TextUtils.isEmpty(primaryInfo)) {
                    descriptionView.setText(secondaryInfo);
                } else {
                    descriptionView.setText(
                            String.format(projectFragment.getString(R.string.project_section_basic_info_description_haberdashery), primaryInfo, secondaryInfo));
                }
            }
        } else if (sectionType == 4) {
            nameView.setText(title);

            if (TextUtils.isEmpty(primaryInfo) && TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(R.string.project_section_basic_info_description_missing_properties);
            } else if (TextUtils.isEmpty(secondaryInfo)) {
                descriptionView.setText(primaryInfo);
            } else {
                if (TextUtils.isEmpty(primaryInfo)) {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_file_by_only), secondaryInfo));
                } else {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_file), primaryInfo, secondaryInfo));
                }
            }
        } else if (sectionType == 6) {
            // Type 6 only copies title into nameView and the diary-title field; its description
            // comes from updatePatternInfo.
            nameView.setText(title);
            diaryTitleInput.setText(title);
        }
    }

    // Drops the link to the stored note, as when the clean-up screen deleted that note. The
    // section keeps the title and infos it copied from the note.
    public final void unlinkNote() {
        noteKey = null;
        note = null;
        updateHeader();
    }

    // Links the section to a stored note. It copies the note's name and two type-specific values
    // into title and the infos, hides the add-photo and URL controls, then shows the note's photos
    // with its main photo first. A key missing from SyncManager's map clears noteKey and refreshes
    // the save button instead. Any exception is logged and keeps whatever was set before it.
    public final void loadNote(String noteKey) {
        try {
            if (sectionType == 6 || noteKey == null) {
                return;
            }

            if (SyncManager.getInstance().getNotes().containsKey(noteKey)) {
                this.noteKey = noteKey;
            } else {
                this.noteKey = null;
                projectFragment.updateSaveButtonEnabled();
                return;
            }

            note = (Note) SyncManager.getInstance().getNotes().get(noteKey);
            applyStyle();
            addPhotoLayout.setVisibility(View.GONE);
            urlField.setVisibility(View.GONE);
            title = note.getName();

            // A pattern note also copies its name and author into the summary section's
            // primaryInfo and secondaryInfo.
            if (note instanceof SewingPatternSewingSupply) {
                primaryInfo = ((SewingPatternSewingSupply) note).getField("pattern_name");
                secondaryInfo = ((SewingPatternSewingSupply) note).getAuthor();

                if (projectFragment.summarySection != null) {
                    projectFragment.summarySection.primaryInfo = primaryInfo;
                    projectFragment.summarySection.secondaryInfo = secondaryInfo;
                }

                // This applies only to a new project with no pattern sections yet. A non-zero
                // pattern category is adopted as the sewing-piece type when none is set. When a
                // different type is already set, a non-cancelable dialog asks whether to switch,
                // and the category is passed to the listener of the yes button.
                if (projectFragment.isNewProject && projectFragment.sewingPatternItems.size() == 0) {
                    int patternType = ((SewingPatternSewingSupply) note).getCategory();
                    if (patternType != 0) {
                        try {
                            if (projectFragment.sewingPieceType == 0) {
                                projectFragment.setSewingPieceTypeState(patternType, false);
                            } else if (projectFragment.sewingPieceType != patternType) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(projectFragment.getContext());
                                alert.setTitle(R.string.project_sewing_piece_type_not_matching_title);
                                alert.setMessage(String.format(projectFragment.getString(R.string.project_sewing_piece_type_not_matching_text),
                                        AppUtils.getInstance().getSewingPieceTypeName(projectFragment.getContext(), projectFragment.sewingPieceType),
                                        AppUtils.getInstance().getSewingPieceTypeName(projectFragment.getContext(), patternType),
                                        AppUtils.getInstance().getSewingPieceTypeName(projectFragment.getContext(), patternType)));
                                alert.setCancelable(false);
                                alert.setNeutralButton(R.string.no_button, null);
                                alert.setPositiveButton(R.string.yes_button, new ImageDialogClickListener(this, patternType, 0));
                                alert.show();
                            }
                        } catch (Exception exception) {
                            AppResourceHolder.getInstance().logException(exception);
                        }
                    }
                }
            } else if (note instanceof FabricsSewingSupply) {
                primaryInfo = ((FabricsSewingSupply) note).getFormattedField("fabrics_type");
                secondaryInfo = ((FabricsSewingSupply) note).getFormattedField("fabrics_material");
            } else if (note instanceof HaberdasherySewingSupply) {
                primaryInfo = ((HaberdasherySewingSupply) note).getFieldValue("haberdashery_type");
                secondaryInfo = ((HaberdasherySewingSupply) note).buildSummary(projectFragment.getContext(), true);
            } else if (note instanceof FileSewingSupply) {
                primaryInfo = ((FileSewingSupply) note).getField("file_motif");
                secondaryInfo = ((FileSewingSupply) note).getField("file_designer");
            }

            updateHeader();
            // The note's main photo is passed as the featured id, so loadPhotos puts it in slot 0
            // and in the header.
            loadPhotos(note.getPhotos(), note.getMainPhoto());
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Collects one text row per fabric section and, unless save is TRUE, rebuilds factsTable from
    // those rows, the name and designer pairs of the patterns, and the section's stored fact
    // fields. It returns the fabric rows, or null when there are no fabric sections, so a caller
    // can store them without rebuilding the table.
    public final ArrayList updateFactsTable(ProjectSection section, Boolean save) {
        rootView.findViewById(R.id.project_diary_facts_table).setVisibility(View.VISIBLE);
        ArrayList fabrics = null;

        if (projectFragment.fabricItems != null && projectFragment.fabricItems.size() > 0) {
            fabrics = new ArrayList();

            // A fabric section that fails to produce its row is logged and skipped; the others
            // still contribute.
            for (Object obj : projectFragment.fabricItems) {
                ProjectSectionView fabricSection = (ProjectSectionView) obj;

                try {
                    // A linked fabric reads formatted note fields; a key missing from the map
                    // gives null, and then no row is added.
                    if (!TextUtils.isEmpty(fabricSection.noteKey)) {
                        FabricsSewingSupply fabricsSewingSupply = (FabricsSewingSupply)
                                SyncManager.getInstance().getNotes().get(fabricSection.noteKey);

                        if (fabricsSewingSupply != null) {
                            boolean show = false;

                            String fabricType = fabricsSewingSupply.getFormattedField("fabrics_type");

                            // A row is added only when the type or the material is non-empty.
                            // Missing measurements become empty fields, so the row keeps all eight
                            // positions.
                            if (!TextUtils.isEmpty(fabricType)) {
                                String colors = fabricsSewingSupply.getFormattedField("colors");

                                if (!TextUtils.isEmpty(colors)) {
                                    fabricType = fabricType + " (" + colors + ")";
                                }
                                show = true;
                            } else {
                                fabricType = "";
                            }

                            String fabricMaterial = fabricsSewingSupply.getFormattedField("fabrics_material");

                            if (!TextUtils.isEmpty(fabricMaterial)) {
                                show = true;
                            } else {
                                fabricMaterial = "";
                            }

                            String lengthValue = fabricsSewingSupply.getFormattedField("length");

                            if (TextUtils.isEmpty(lengthValue)) {
                                lengthValue = "";
                            }

                            String lengthUnit = fabricsSewingSupply.getFormattedField("length_unit");

                            if (TextUtils.isEmpty(lengthUnit)) {
                                lengthUnit = "";
                            }

                            String widthValue = fabricsSewingSupply.getFormattedField("width");

                            if (TextUtils.isEmpty(widthValue)) {
                                widthValue = "";
                            }

                            String widthUnit = fabricsSewingSupply.getFormattedField("width_unit");

                            if (TextUtils.isEmpty(widthUnit)) {
                                widthUnit = "";
                            }

                            String weightValue = fabricsSewingSupply.getFormattedField("weight");

                            if (TextUtils.isEmpty(weightValue)) {
                                weightValue = "";
                            }

                            String weightUnit = fabricsSewingSupply.getFormattedField("weight_unit");

                            if (TextUtils.isEmpty(weightUnit)) {
                                weightUnit = "";
                            }

                            // one row of the facts table, fields separated by "~%"
                            if (show) {
                                // For example, Jersey in blue, Cotton, length 2 m, width 150 cm
                                // and no weight give 'Jersey (blue)~%Cotton~%2~%m~%150~%cm~%~%'.
                                fabrics.add(fabricType
                                        + "~%"
                                        + fabricMaterial
                                        + "~%"
                                        + lengthValue
                                        + "~%"
                                        + lengthUnit
                                        + "~%"
                                        + widthValue
                                        + "~%"
                                        + widthUnit
                                        + "~%"
                                        + weightValue
                                        + "~%"
                                        + weightUnit
                                );
                            }
                        }
                    } else {
                        // An unlinked fabric section uses its own title with primaryInfo in
                        // parentheses and secondaryInfo as the material. The six trailing
                        // separators leave the measurements empty, e.g. 'Linen
                        // (woven)~%Flax~%~%~%~%~%~%'. These rows are added even when every value
                        // is empty.
                        String fabricType = fabricSection.title;
                        if (!TextUtils.isEmpty(fabricSection.primaryInfo)) {
                            fabricType += " (" + fabricSection.primaryInfo + ")";
                        }

                        fabrics.add(fabricType
                                + "~%"
                                + (!TextUtils.isEmpty(fabricSection.secondaryInfo) ? fabricSection.secondaryInfo : "")
                                + "~%~%~%~%~%~%"
                        );
                    }
                } catch (Exception exception) {
                    AppResourceHolder.getInstance().logException(exception);
                }
            }
        }

        // A null save counts as false; passing TRUE only gathers the rows and leaves the existing
        // table as it is.
        if (save == null || !save) {
            ArrayList patternInfos = new ArrayList();

            // Pattern pairs come from the pattern sections when any exist, else from this
            // section's own infos. Only pairs with both values set are kept, and secondaryInfo is
            // passed first.
            if (projectFragment.sewingPatternItems != null && projectFragment.sewingPatternItems.size() > 0) {
                for (Object obj : projectFragment.sewingPatternItems) {
                    ProjectSectionView patternSection = (ProjectSectionView) obj;

                    if (!TextUtils.isEmpty(patternSection.primaryInfo)) {
                        if (!TextUtils.isEmpty(patternSection.secondaryInfo)) {
                            patternInfos.add(new PatternInfo(patternSection.secondaryInfo, patternSection.primaryInfo));
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(primaryInfo)) {
                    if (!TextUtils.isEmpty(secondaryInfo)) {
                        patternInfos.add(new PatternInfo(secondaryInfo, primaryInfo));
                    }
                }
            }

            // An empty list is turned into null before it reaches FactsTable.
            if (patternInfos.size() == 0) {
                patternInfos = null;
            }

            // Mode 2 is used for a new project and 1 otherwise, the same rule updateVisibility
            // applies. The fact fields come from the section, or from an empty map when there is
            // no section.
            factsTable = new FactsTable(projectFragment, (TableLayout) rootView.findViewById(R.id.project_diary_facts_table),
                    projectFragment.isNewProject ? 2 : 1, section != null && section.getFactFields() != null ? section.getFactFields() : new HashMap(),
                    fabrics, patternInfos, null);
        }

        return fabrics;
    }

    // Shows the controls for the fragment's current mode, with isNewProject treated as edit mode.
    // Edit mode shows the notes and the remove button, plus the add-photo and URL controls for
    // unlinked sections. View mode hides add and remove, shows the pencil for types other than 6,
    // and hides fields that are empty. Both modes end by refreshing the move arrows.
    public static void updateVisibility(ProjectSectionView section) {
        ProjectFragment projectFragment = section.projectFragment;
        final boolean ZZ_editMode = projectFragment.isNewProject;
        ImageView editButton = section.editButton;
        ImageView removeButton = section.removeButton;
        View addPhotoLayout = section.addPhotoLayout;
        View urlField = section.urlField;
        View diaryTitleField = section.diaryTitleField;
        NoMultipleWhitespacesNoIllegalEditText textInput = section.textInput;
        final int sectionType = section.sectionType;

        if (ZZ_editMode) {
            textInput.setVisibility(View.VISIBLE);

            if (section.factsTable != null) {
                section.factsTable.setDescriptionVisible(true);
                section.factsTable.setMode(projectFragment.isNewProject ? 2 : 1);
            }

            if (sectionType == 6) {
                diaryTitleField.setVisibility(View.VISIBLE);
            } else {
                diaryTitleField.setVisibility(View.GONE);
            }

            // A linked note never allows adding photos; otherwise the add area follows the
            // free-slot rule in updateAddButton.
            if (section.noteKey != null) {
                addPhotoLayout.setVisibility(View.GONE);
            } else {
                section.updateAddButton();
            }
            removeButton.setVisibility(View.VISIBLE);
            section.removeButtonWord.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            section.editButtonWord.setVisibility(View.GONE);
            if (sectionType == 6
                    || !TextUtils.isEmpty(section.noteKey)) {
                urlField.setVisibility(View.GONE);
            } else {
                urlField.setVisibility(View.VISIBLE);
            }
        } else {
            if (sectionType == 6) {
                diaryTitleField.setVisibility(View.VISIBLE);
                // In view mode, type 6 shows its notes and the facts table's description only when
                // the notes text is not blank.
                textInput.setVisibility(TextUtils.isEmpty(textInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);

                if (section.factsTable != null) {
                    section.factsTable.setDescriptionVisible(!TextUtils.isEmpty(textInput.getText().toString().trim()));
                    section.factsTable.setMode(projectFragment.isNewProject ? 2 : 1);
                }
            } else {
                diaryTitleField.setVisibility(View.GONE);

                if (section.factsTable != null) {
                    section.factsTable.setDescriptionVisible(true);
                    section.factsTable.setMode(projectFragment.isNewProject ? 2 : 1);
                }
                textInput.setVisibility(View.VISIBLE);
            }
            addPhotoLayout.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            section.removeButtonWord.setVisibility(View.GONE);
            if (sectionType != 6) {
                editButton.setVisibility(View.VISIBLE);
                section.editButtonWord.setVisibility(View.VISIBLE);
            }
            // In view mode the URL row is shown only for an unlinked section of a type other than
            // 6 whose URL is not blank.
            if (sectionType == 6
                    || !TextUtils.isEmpty(section.noteKey)
                    || TextUtils.isEmpty(section.urlInput.getText().toString().trim())) {
                urlField.setVisibility(View.GONE);
            } else {
                urlField.setVisibility(View.VISIBLE);
            }
        }

        section.updateMoveButtons();
    }

    // Hides every arrow first. Then, for a new project without a linked note, it shows a down
    // arrow on each filled slot whose next slot is filled and an up arrow on each filled slot
    // whose previous slot is filled. For example, with slots 0 to 2 filled, slot 0 shows down,
    // slot 1 shows both and slot 2 shows up.
    public final void updateMoveButtons() {
        for (Object moveDownButton : moveDownButtons) {
            ImageView button = (ImageView) moveDownButton;
            button.setVisibility(View.GONE);
        }
        for (Object moveUpButton : moveUpButtons) {
            ImageView button = (ImageView) moveUpButton;
            button.setVisibility(View.GONE);
        }

        if (projectFragment.isNewProject && TextUtils.isEmpty(noteKey)) {
            for (int i = 0; i < photoFiles.length; i++) {
                if (photoFiles[i] != null) {
                    if (i + 1 < photoFiles.length) {
                        if (photoFiles[i + 1] != null) {
                            ((ImageView) moveDownButtons.get(i)).setVisibility(View.VISIBLE);
                        }
                    }

                    if (i > 0) {
                        // The up arrow of slot i sits at list index i-1.
                        if (photoFiles[i - 1] != null) {
                            ((ImageView) moveUpButtons.get(i - 1)).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    // Shows the add area only when a slot is free and the filled count is below visiblePhotoLimit.
    // For example, a capacity of 7, a limit of 3 and three photos keep it hidden even though four
    // slots are free.
    public final void updateAddButton() {
        Integer emptyIndex = findEmptyIndex();

        if (emptyIndex != null) {
            int wrote = 0;
            for (int i = 0; i < photoFiles.length; i++) {
                if (photoFiles[i] != null) {
                    wrote += 1;
                }
            }

            if (wrote < visiblePhotoLimit) {
                addPhotoLayout.setVisibility(View.VISIBLE);
            } else {
                addPhotoLayout.setVisibility(View.GONE);
            }
        } else {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    // Used only by type 6: derives the summary's infos and description from the fragment's pattern
    // sections. One pattern copies its name and designer and uses the two-value format, or a
    // missing-information text when either value is empty. Several patterns join their non-empty
    // designers with ', ', e.g. 'Anna, Ben', and leave primaryInfo unchanged. No pattern sets both
    // infos to null and shows the not-chosen text. Other types throw, and the exception is caught
    // and logged.
    public final void updatePatternInfo() {
        try {
            if (sectionType != 6) {
                throw new Exception("updateProjectSummarySectionSewingPatternInfo() is not available for this section type.");
            }

            final int ZERO = 0, ONE = 1;

            if (projectFragment.sewingPatternItems != null && projectFragment.sewingPatternItems.size() == ONE) {
                primaryInfo = ((ProjectSectionView) projectFragment.sewingPatternItems.get(ZERO)).primaryInfo;
                secondaryInfo = ((ProjectSectionView) projectFragment.sewingPatternItems.get(ZERO)).secondaryInfo;

                if (!TextUtils.isEmpty(primaryInfo) && !TextUtils.isEmpty(secondaryInfo)) {
                    descriptionView.setText(String.format(projectFragment.getString(R.string.project_section_basic_info_description_sewing_pattern), primaryInfo, secondaryInfo));
                } else {
                    descriptionView.setText(R.string.project_section_basic_info_summary_missing_sewing_pattern_information);
                }
            } else if (projectFragment.sewingPatternItems != null && projectFragment.sewingPatternItems.size() > ONE) {
                ArrayList authors = new ArrayList();

                for (Object obj : projectFragment.sewingPatternItems) {
                    ProjectSectionView patternSection = (ProjectSectionView) obj;

                    if (!TextUtils.isEmpty(patternSection.secondaryInfo)) {
                        authors.add(patternSection.secondaryInfo);
                    }
                }

                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < authors.size(); i++) {
                    if (i > 0) {
                        stringBuilder.append(", ");
                    }

                    stringBuilder.append(authors.get(i));
                }

                secondaryInfo = stringBuilder.toString();

                if (!TextUtils.isEmpty(secondaryInfo)) {
                    descriptionView.setText(secondaryInfo);
                } else {
                    descriptionView.setText(R.string.project_section_basic_info_summary_missing_sewing_pattern_information);
                }
            } else {
                primaryInfo = null;
                secondaryInfo = null;

                descriptionView.setText(R.string.project_section_public_sewing_diary_sewing_pattern_not_chosen);
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Moves the filled slots to the front in their current order, carrying each file's key and URI
    // along, then shows every slot again: filled ones visible with their image, empty ones hidden
    // and cleared. For example, [a, null, b] becomes [a, b, null]. Because only the file decides
    // whether a slot is filled, a key or URI without a file is dropped.
    public final void compactPhotos() {
        try {
            final int ONE = 1, NEG_ONE = -1;

            final File[] newFiles = new File[photoFiles.length];
            final String[] newKeys = new String[photoFiles.length];
            final Uri[] newUris = new Uri[photoFiles.length];

            for (int i = 0; i < newFiles.length; i++) {
                newFiles[i] = null;
                newKeys[i] = null;
                newUris[i] = null;
            }

            // counter starts at -1 so that the first kept file lands at index 0.
            int counter = NEG_ONE;

            for (int i = 0; i < photoFiles.length; i++) {
                if (photoFiles[i] != null) {
                    counter += ONE;
                    newFiles[counter] = photoFiles[i];
                    newKeys[counter] = photoKeys[i];
                    newUris[counter] = photoUris[i];
                }
            }

            photoFiles = newFiles;
            photoKeys = newKeys;
            photoUris = newUris;

            for (int i = 0; i < photoFiles.length; i++) {
                if (photoFiles[i] != null) {
                    ((ConstraintLayout) photoContainers.get(i)).setVisibility(View.VISIBLE);
                    Glide.with(projectFragment.getContext()).load(photoFiles[i]).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into((ImageView) photoViews.get(i));
                } else {
                    ((ConstraintLayout) photoContainers.get(i)).setVisibility(View.GONE);
                    Glide.with(projectFragment.getContext()).clear((View) photoViews.get(i));
                }
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Empties every slot and hides all containers, then refreshes the add area, the header (which
    // now falls back to the dummy image) and the arrows.
    public static void clearPhotos(ProjectSectionView section) {
        try {
            for (int i = 0; i < section.photoCapacity; i++) {
                Glide.with(section.projectFragment.getContext()).clear((View) section.photoViews.get(i));
            }

            for (Object obj : section.photoContainers) {
                ((ConstraintLayout) obj).setVisibility(View.GONE);
            }

            for (int i = 0; i < section.photoKeys.length; i++) {
                section.photoKeys[i] = null;
            }

            for (int i = 0; i < section.photoFiles.length; i++) {
                section.photoFiles[i] = null;
            }

            section.updateAddButton();
            section.updateHeaderPhoto();
            section.updateMoveButtons();
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Starts the camera app for pendingPhotoIndex, which must be set beforehand; while it is null,
    // nothing happens. The target file goes into that slot at once and its key is cleared;
    // handleActivityResult takes over under captureImageRequest.
    public final void takePhoto() {
        Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");

        try {
            if (pendingPhotoIndex != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    photoFiles[pendingPhotoIndex] = new File(projectFragment.getActivity().getExternalCacheDir(), AppUtils.getInstance().randomString(20, true) + ".jpg");
                    photoFiles[pendingPhotoIndex].deleteOnExit();
                    photoKeys[pendingPhotoIndex] = null;
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFiles[pendingPhotoIndex]));
                } else {
                    photoFiles[pendingPhotoIndex] = File.createTempFile(
                            "nim-" + System.currentTimeMillis(), ".jpg",
                            projectFragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    );
                    photoFiles[pendingPhotoIndex].deleteOnExit();
                    photoKeys[pendingPhotoIndex] = null;
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(projectFragment.getActivity(), PreloadDefaults.keyPrefixF, photoFiles[pendingPhotoIndex]));
                }

                try {
                    projectFragment.startActivityForResult(capture, captureImageRequest);
                } catch (SecurityException exception) {
                    AppResourceHolder.getInstance().logException(exception);
                    Toast.makeText(projectFragment.getActivity(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(projectFragment.getActivity(), R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
            AppResourceHolder.getInstance().logException(exception);
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // True when the section holds nothing worth saving. A type 6 section counts as blank as soon
    // as no pattern section has both name and designer, whatever its own fields hold. Otherwise
    // every text value must be empty and none of the first three photo containers may be visible.
    public final boolean isBlank() {
        if (sectionType == 6) {
            boolean sewingPieceEmpty = false;

            if (projectFragment.sewingPatternItems == null || projectFragment.sewingPatternItems.size() == 0) {
                sewingPieceEmpty = true;
            } else {
                sewingPieceEmpty = true;

                for (Object obj : projectFragment.sewingPatternItems) {
                    ProjectSectionView sewingPatternItem = (ProjectSectionView) obj;

                    if (!TextUtils.isEmpty(sewingPatternItem.primaryInfo) && !TextUtils.isEmpty(sewingPatternItem.secondaryInfo)) {
                        sewingPieceEmpty = false;
                        break;
                    }
                }
            }

            if (sewingPieceEmpty) {
                return true;
            }
        }

        return (TextUtils.isEmpty(urlInput.getText().toString().trim()) && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(primaryInfo) && TextUtils.isEmpty(secondaryInfo)
                && TextUtils.isEmpty(textInput.getText().toString().trim())
                && TextUtils.isEmpty(urlInput.getText().toString().trim()))
                && photoContainer1.getVisibility() != View.VISIBLE && photoContainer2.getVisibility() != View.VISIBLE
                && photoContainer3.getVisibility() != View.VISIBLE;
    }

    // Checks a type 6 section before saving and returns false after showing a blocking dialog when
    // a check fails. The checks are: a blank title, a linked pattern note without name or author,
    // an unlinked pattern section missing either value, or no pattern sections at all. The first
    // failing pattern section ends the loop. Other types always pass, and an exception is logged
    // and also counts as a pass.
    public static boolean validate(ProjectSectionView section) {
        try {
            final int sectionType = section.sectionType;

            if (sectionType != 6) {
                return true;
            }

            final ProjectFragment frag = section.projectFragment;
            final int ZERO = 0;

            if (TextUtils.isEmpty(section.title.trim())) {
                AlertDialog.Builder alert = new AlertDialog.Builder(frag.getContext());
                alert.setTitle(R.string.project_section_save_error_title);
                alert.setMessage(R.string.project_section_save_error_no_title);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.ok_button, new ProjectPhotoDialogClickListener(section, 5));
                alert.show();

                return false;
            } else if (frag.sewingPatternItems != null && frag.sewingPatternItems.size() != 0) {
                for (Object obj : frag.sewingPatternItems) {
                    ProjectSectionView patternSection = (ProjectSectionView) obj;

                    if (patternSection.noteKey != null && SyncManager.getInstance().getNotes().containsKey(patternSection.noteKey)) {
                        SewingPatternSewingSupply sewingPatternSewingSupply = (SewingPatternSewingSupply) SyncManager.getInstance().getNotes().get(patternSection.noteKey);
                        if (sewingPatternSewingSupply.getField("pattern_name") == null
                                || TextUtils.isEmpty(sewingPatternSewingSupply.getField("pattern_name").trim())
                                || sewingPatternSewingSupply.getAuthor() == null
                                || TextUtils.isEmpty(sewingPatternSewingSupply.getAuthor().trim())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(frag.getContext());
                            alert.setTitle(R.string.project_section_save_error_title);
                            alert.setMessage(R.string.project_section_save_error_linked_sewing_pattern_missing_information);
                            alert.setCancelable(false);
                            alert.setNeutralButton(R.string.cancel_button, null);
                            alert.setPositiveButton(R.string.ok_button, new MultiActionDialogClickListener(section, ZERO, sewingPatternSewingSupply));
                            alert.show();

                            return false;
                        }
                    } else {
                        if (patternSection.primaryInfo == null || TextUtils.isEmpty(patternSection.primaryInfo.trim()) || patternSection.secondaryInfo == null || TextUtils.isEmpty(patternSection.secondaryInfo.trim())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(frag.getContext());
                            alert.setTitle(R.string.project_section_save_error_title);
                            alert.setMessage(R.string.project_section_save_error_sewing_pattern_missing_information);
                            alert.setCancelable(false);
                            alert.setPositiveButton(R.string.ok_button, new ProjectPhotoDialogClickListener(section, 8));
                            alert.show();

                            return false;
                        }
                    }
                }

                return true;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(frag.getContext());
                alert.setTitle(R.string.project_section_save_error_title);
                alert.setMessage(R.string.project_section_save_error_sewing_pattern_required);
                alert.setCancelable(false);
                alert.setNeutralButton(R.string.cancel_button, new ProjectPhotoDialogClickListener(section, 6));
                alert.setPositiveButton(R.string.ok_button, new ProjectPhotoDialogClickListener(section, 7));
                alert.show();

                return false;
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
        return true;
    }

    // Shows slot index with its file center-cropped. The header is loaded only while it holds no
    // photo yet, so later photos do not replace the first one. The arrows and the add area are
    // then recomputed for the new count.
    public final void showPhoto(int index) {
        ((ConstraintLayout) photoContainers.get(index)).setVisibility(View.VISIBLE);
        Glide.with(projectFragment.getContext()).load(photoFiles[index]).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into((ImageView) photoViews.get(index));

        if (!headerPhotoLoaded) {
            updateHeaderPhoto();
        }

        updateMoveButtons();
        updateAddButton();
    }

    // Hides the details and switches the toggle to the expand icon and label.
    public final void collapse() {
        expandedInfo.setVisibility(View.GONE);
        Glide.with(projectFragment.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);
        enlargeButtonWord.setText(R.string.project_section_expand);
    }

    // Opens a form for types 1 to 4 to edit title, primaryInfo and secondaryInfo: it shows that
    // type's table and prefills the three fields. The discard flag switches the neutral button
    // label from Cancel to Discard and is also passed to that button's listener.
    public final void showEditDialog(boolean discard) {
        final ProjectFragment frag = projectFragment;

        View viewInflated = null;

        try {
            viewInflated = frag.getLayoutInflater().inflate(R.layout.dialog_project_edit_section_information, null);
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
            return;
        }

        final int sectionType = this.sectionType;
        EditText edit1 = null;
        EditText edit2 = null;
        EditText edit3 = null;

        try {
            if (sectionType == 1) {
                viewInflated.findViewById(R.id.edit_section_information_table_sewing_pattern).setVisibility(View.VISIBLE);
                edit1 = viewInflated.findViewById(R.id.edit_section_information_sewing_pattern_title);
                edit2 = viewInflated.findViewById(R.id.edit_section_information_sewing_pattern_name);
                edit3 = viewInflated.findViewById(R.id.edit_section_information_sewing_pattern_designer);
                ((FontedMultiAutoCompleteTextView) edit3).setAdapter(new FontSpinnerAdapter(frag.getActivity(), frag.getResources().getStringArray(R.array.sewing_pattern_designer_suggestions), 5));
                ((FontedMultiAutoCompleteTextView) edit3).setTokenizer(new SpaceTokenizer());

                TextView header = viewInflated.findViewById(R.id.edit_section_information_header);
                header.setText(R.string.project_section_basic_info_edit_header_sewing_pattern);
            } else if (sectionType == 2) {
                viewInflated.findViewById(R.id.edit_section_information_table_fabrics).setVisibility(View.VISIBLE);
                edit1 = viewInflated.findViewById(R.id.edit_section_information_fabrics_title);
                edit2 = viewInflated.findViewById(R.id.edit_section_information_fabrics_kind);
                ((FontedMultiAutoCompleteTextView) edit2).setAdapter(new FontSpinnerAdapter(frag.getActivity(), frag.getResources().getStringArray(R.array.fabric_type_suggestions), 5));
                ((FontedMultiAutoCompleteTextView) edit2).setTokenizer(new SpaceTokenizer());
                edit3 = viewInflated.findViewById(R.id.edit_section_information_fabrics_material);
                ((FontedMultiAutoCompleteTextView) edit3).setAdapter(new FontSpinnerAdapter(frag.getActivity(), frag.getResources().getStringArray(R.array.fabrics_material_suggestions), 5));
                ((FontedMultiAutoCompleteTextView) edit3).setTokenizer(new SpaceTokenizer());

                TextView header = viewInflated.findViewById(R.id.edit_section_information_header);
                header.setText(R.string.project_section_basic_info_edit_header_fabric);
            } else if (sectionType == 3) {
                viewInflated.findViewById(R.id.edit_section_information_table_haberdashery).setVisibility(View.VISIBLE);
                edit1 = viewInflated.findViewById(R.id.edit_section_information_haberdashery_title);
                edit2 = viewInflated.findViewById(R.id.edit_section_information_haberdashery_kind);
                ((FontedMultiAutoCompleteTextView) edit2).setAdapter(new FontSpinnerAdapter(frag.getActivity(), frag.getResources().getStringArray(R.array.haberdashery_types), 5));
                ((FontedMultiAutoCompleteTextView) edit2).setTokenizer(new SpaceTokenizer());
                edit3 = viewInflated.findViewById(R.id.edit_section_information_haberdashery_properties);

                TextView header = viewInflated.findViewById(R.id.edit_section_information_header);
                header.setText(R.string.project_section_basic_info_edit_header_haberdashery);
            } else if (sectionType == 4) {
                viewInflated.findViewById(R.id.edit_section_information_table_files).setVisibility(View.VISIBLE);
                edit1 = viewInflated.findViewById(R.id.edit_section_information_file_title);
                edit2 = viewInflated.findViewById(R.id.edit_section_information_file_kind);
                ((FontedMultiAutoCompleteTextView) edit2).setAdapter(new FontSpinnerAdapter(frag.getActivity(), frag.getResources().getStringArray(R.array.file_type_suggestions), 5));
                ((FontedMultiAutoCompleteTextView) edit2).setTokenizer(new SpaceTokenizer());
                edit3 = viewInflated.findViewById(R.id.edit_section_information_file_designer);

                TextView header = viewInflated.findViewById(R.id.edit_section_information_header);
                header.setText(R.string.project_section_basic_info_edit_header_file);
            }

            edit1.setText(title);
            edit2.setText(primaryInfo);
            edit3.setText(secondaryInfo);

            AlertDialog.Builder alert = new AlertDialog.Builder(frag.getContext());
            alert.setView(viewInflated);
            alert.setTitle(null);
            alert.setCancelable(false);
            alert.setNeutralButton(discard ? R.string.discard_button : R.string.cancel_button, new ConfirmActionClickListener(this, discard));
            // OK gets no click listener here; the dialog and all three fields go to
            // ValidatedDialogShowListener, which runs once the dialog is shown.
            alert.setPositiveButton(R.string.ok_button, null);

            AlertDialog dialog = alert.create();

            dialog.setOnShowListener(new ValidatedDialogShowListener(this, dialog, edit1, edit2, edit3));

            dialog.show();

            // The width is 90% of the screen, capped at 550 dp. For example, 1080 px gives 972 px;
            // on a 2000 px screen where 550 dp comes to 1650 px, 1800 is cut to 1650. The layout
            // is set after show(), and a failure here only keeps the default size.
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                frag.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = (int) (metrics.widthPixels * 0.9);

                int widthMax = AppUtils.getInstance().dpToPx(550);
                if (width > widthMax) {
                    width = widthMax;
                }

                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception unused) {
                // ignore
            }

            // Type 1 refreshes the save button's state once the dialog is open.
            if (sectionType == 1) {
                frag.updateSaveButtonEnabled();
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Handles results only for this section's own request codes and returns false for any other
    // code or after a logged exception. A pick or capture result is sent to
    // ManipulateImageActivity for cropping under cropImageRequest, and the crop result fills the
    // slot at pendingPhotoIndex.
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == pickImageRequest || requestCode == captureImageRequest) {
                if (pendingPhotoIndex != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            Intent intent = new Intent(projectFragment.getActivity(), ManipulateImageActivity.class);
                            // A new empty cache file named after the current seconds is handed to
                            // the editor under 'file'; the crop result later returns a file under
                            // the same key.
                            File file = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, projectFragment.getActivity().getCacheDir());
                            file.deleteOnExit();
                            intent.putExtra("file", file);

                            if (requestCode == pickImageRequest) {
                                ArrayList uris = new ArrayList();
                                // A multi-select arrives as ClipData and a single pick through
                                // getData. With neither, uris stays empty and nothing is started.
                                if (data.getClipData() != null) {
                                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                        uris.add(data.getClipData().getItemAt(i).getUri());
                                    }
                                } else if (data.getData() != null) {
                                    uris.add(data.getData());
                                }

                                // For a single image, the slot takes the temp file at once, so
                                // findEmptyIndex passes over it while the crop runs.
                                if (uris.size() == 1) {
                                    photoFiles[pendingPhotoIndex] = file;
                                    photoKeys[pendingPhotoIndex] = null;
                                    photoUris[pendingPhotoIndex] = (Uri) uris.get(0);
                                    intent.putExtra("image", photoUris[pendingPhotoIndex]);
                                    projectFragment.startActivityForResult(intent, cropImageRequest);
                                } else if (uris.size() > 1) {
                                    int emptyPhotos = countEmptyPhotos();

                                    if (uris.size() > emptyPhotos) {
                                        Toast.makeText(projectFragment.getActivity(), String.format(projectFragment.getString(R.string.select_multiple_images_too_many), emptyPhotos), Toast.LENGTH_LONG).show();
                                    } else {
                                        pendingUris = uris;
                                        openImageEditor();
                                    }
                                }
                            } else if (requestCode == captureImageRequest) {
                                // The file the camera wrote is forwarded to the editor only if it
                                // exists.
                                if (photoFiles[pendingPhotoIndex] != null && photoFiles[pendingPhotoIndex].exists()) {
                                    photoUris[pendingPhotoIndex] = Uri.fromFile(photoFiles[pendingPhotoIndex]);
                                    intent.putExtra("image", photoUris[pendingPhotoIndex]);
                                    projectFragment.startActivityForResult(intent, cropImageRequest);
                                }
                            }
                        } catch (IOException exception) {
                            AppResourceHolder.getInstance().logException(exception);
                            Toast.makeText(projectFragment.getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A cancelled pick or capture empties the slot and ends the round.
                        photoFiles[pendingPhotoIndex] = null;
                        photoKeys[pendingPhotoIndex] = null;
                        pendingPhotoIndex = null;
                    }
                }
            } else if (requestCode == cropImageRequest) {
                if (pendingPhotoIndex != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The editor's output file replaces whatever the slot held, and the file's
                        // hash becomes the slot's key.
                        if (data.getExtras() != null && data.getExtras().containsKey("file")) {
                            photoFiles[pendingPhotoIndex] = (File) data.getExtras().get("file");
                            photoKeys[pendingPhotoIndex] = AppUtils.getInstance().md5OfFile(photoFiles[pendingPhotoIndex].getAbsolutePath());

                            boolean removed = false;
                            // The new key is compared with the key of every other slot, e.g. the
                            // same image picked again into slot 2 matches the one in slot 0.
                            if (photoKeys[pendingPhotoIndex] != null) {
                                for (int i = 0; i < photoKeys.length; i++) {
                                    if (i != pendingPhotoIndex && photoKeys[pendingPhotoIndex].equals(photoKeys[i])) {
                                        removed = true;
                                        break;
                                    }
                                }
                            }

                            // A duplicate is dropped by clearing its slot, as a cancelled crop
                            // does. The line after this branch then resets pendingPhotoIndex.
                            if (removed) {
                                Toast.makeText(projectFragment.getActivity(), R.string.removed_duplicate_toast, Toast.LENGTH_LONG).show();
                                photoFiles[pendingPhotoIndex] = null;
                                photoKeys[pendingPhotoIndex] = null;
                            } else {
                                showPhoto(pendingPhotoIndex);
                            }
                        }

                        // Reset for any OK result, including one without a 'file' extra.
                        pendingPhotoIndex = null;
                    } else {
                        photoFiles[pendingPhotoIndex] = null;
                        photoKeys[pendingPhotoIndex] = null;
                        pendingPhotoIndex = null;
                    }
                }
                // Runs after each crop result, so queued multi-select URIs are cropped in turn
                // until openImageEditor empties the queue and nulls it.
                if (pendingUris != null) {
                    openImageEditor();
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
        return false;
    }

    // Returns true only for this section's camera-permission code. A grant in the first result
    // starts takePhoto, and anything else shows a denial toast. An exception is logged with a
    // retry toast and returns false.
    public final boolean handlePermissionResult(int requestCode, int[] grantResults) {
        try {
            if (requestCode == cameraPermissionRequest) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(projectFragment.getActivity(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
            Toast.makeText(projectFragment.getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // Detaches rootView and removes the instance from the fragment list that matches its type.
    // Removing a pattern section also updates the summary: with projectState 2 its pattern info is
    // recomputed, otherwise the summary view is removed and the reference cleared. The save button
    // and pattern infos then refresh. Removing the summary clears the fragment's reference and
    // shows the add-summary box again.
    public final void removeSection() {
        final ProjectFragment frag = projectFragment;
        final View ZZrootView = rootView;
        final ViewGroup ZZparentLayout = parentLayout;
        final int sectionType = this.sectionType;

        if (sectionType == 1) {
            ZZparentLayout.removeView(ZZrootView);
            frag.sewingPatternItems.remove(this);

            if (frag.summarySection != null) {
                if (frag.projectState == 2) {
                    frag.summarySection.updatePatternInfo();
                } else {
                    frag.summarySectionContainer.removeView(frag.summarySection.rootView);
                    frag.summarySection = null;
                }
            }

            frag.updateSaveButtonEnabled();
            frag.updatePatternInfos();
        } else if (sectionType == 2) {
            ZZparentLayout.removeView(ZZrootView);
            frag.fabricItems.remove(this);
        } else if (sectionType == 3) {
            ZZparentLayout.removeView(ZZrootView);
            frag.haberdasheryItems.remove(this);
        } else if (sectionType == 4) {
            ZZparentLayout.removeView(ZZrootView);
            frag.filesItems.remove(this);
        } else if (sectionType == 6) {
            ZZparentLayout.removeView(ZZrootView);
            frag.summarySection = null;
            frag.addSummarySectionBox.setVisibility(View.VISIBLE);
        }
    }

    // Switches notes editing for this section. Turning it off restores the pencil, clears focus
    // from all three inputs, hides the keyboard and stores the serialized sections in
    // pendingMessage, and re-enables swipe for existing projects. Turning it on shows the check
    // icon, records the current notes in savedText, focuses the notes and disables swipe.
    public final void setEditMode(boolean turnOn) {
        final ImageView editButton = this.editButton;

        if (!turnOn) {
            Glide.with(projectFragment.getContext()).load(R.drawable.pencil_red).into(editButton);
            editButtonWord.setText(R.string.project_section_edit_notes);
            textInput.clearFocus();
            diaryTitleInput.clearFocus();
            urlInput.clearFocus();
            AppUtils.getInstance().hideKeyboard(projectFragment.getActivity(), projectFragment.getActivity().getCurrentFocus());
            projectFragment.pendingMessage = ProjectFragment.serializeSections(projectFragment);

            if (!projectFragment.isNewProject) {
                projectFragment.setSwipeEnabled(true);
            }
        } else {
            Glide.with(projectFragment.getContext()).load(R.drawable.check_red).into(editButton);
            editButtonWord.setText(R.string.project_section_edit_notes_done);
            this.savedText = this.textInput.getText() == null ? "" : this.textInput.getText().toString();
            textInput.requestFocus();
            projectFragment.setSwipeEnabled(false);
        }

        editing = turnOn;
    }

    // Takes the next queued URI, points pendingPhotoIndex at the lowest free slot and starts the
    // crop editor. The queue is nulled once it is empty, so after the last URI is launched the
    // next crop result no longer calls back here. For example, three URIs start three crop rounds,
    // one after each result.
    public final void openImageEditor() {
        try {
            if (pendingUris != null) {
                if (pendingUris.size() > 0) {
                    pendingPhotoIndex = findEmptyIndex();
                    Intent intent = new Intent(projectFragment.getActivity(), ManipulateImageActivity.class);
                    File file = File.createTempFile(AppUtils.getInstance().nowSeconds() + ".jpg", null, projectFragment.getActivity().getCacheDir());
                    file.deleteOnExit();
                    intent.putExtra("file", file);
                    intent.putExtra("image", (Parcelable) pendingUris.remove(0));
                    projectFragment.startActivityForResult(intent, cropImageRequest);
                }

                if (pendingUris.size() == 0) {
                    pendingUris = null;
                }
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Fills slots from stored photo ids. The featured id goes first if the list contains it, and
    // duplicates are dropped. For each id, the file is fetched and hashed, the id-to-key pair is
    // recorded in sectionLookup and the slot is shown. For example, ids [5, 8, 5] with featured 8
    // give [8, 5]. A null or empty list returns before any view is touched.
    public final void loadPhotos(ArrayList list, Integer featuredIndex) {
        try {
            ArrayList copy = new ArrayList();
            if (list == null || list.size() <= 0) {
                return;
            }
            // the featured photo goes first
            if (featuredIndex != null && list.contains(featuredIndex)) {
                copy.add(featuredIndex);
            }

            for (Object obj : list) {
                if (!copy.contains(obj)) {
                    copy.add(obj);
                }
            }

            final int ZERO = 0;

            for (int i = 0; i < copy.size(); i++) {
                final int index = i;

                try {
                    // A photo that fails is logged and skipped but keeps its index, so its slot
                    // stays empty and later photos keep their positions.
                    final File photoFile = SyncManager.getInstance().getPhotoFile((Integer) copy.get(index), true, false);
                    if (photoFile == null) {
                        throw new Exception("Photo file is null for photo id: " + copy.get(index) + ".");
                    }
                    if (copy.size() > photoCapacity) {
                        // Logs the project id, type, array length, capacity, id count and raw list
                        // when more ids arrive than there are slots.
                        Log.i(PreloadDefaults.keyPrefixD, "CLASH: " + projectFragment.project.getIdentifier() + " | " + sectionType + " | " + photoFiles.length + ", " + photoCapacity + ", " + copy.size() + ", " + list.toString());
                    }
                    photoFiles[index] = photoFile;
                    photoKeys[index] = AppUtils.getInstance().md5OfFile(photoFiles[index].getAbsolutePath());
                    projectFragment.sectionLookup.put((Integer) copy.get(index), photoKeys[index]);
                    ((ConstraintLayout) photoContainers.get(index)).setVisibility(View.VISIBLE);

                    showPhoto(index);
                } catch (Exception exception) {
                    AppResourceHolder.getInstance().logException(exception);
                }
            }

            // Containers past the loaded count are hidden so that slots from an earlier state do
            // not stay visible.
            if (copy.size() < photoContainers.size()) {
                for (int i = copy.size(); i < photoContainers.size(); i++) {
                    ((ConstraintLayout) photoContainers.get(i)).setVisibility(View.GONE);
                }
            }

            // The header loads the first id through AppUtils.loadImage, with the type dummy passed
            // for both drawable arguments.
            if (copy.size() > 0) {
                headerPhotoLoaded = true;
                AppUtils.getInstance().loadImage(projectFragment.getActivity(), headerPhoto,
                        (Integer) copy.get(ZERO), true, false,
                        false, true, getDummyDrawable(), getDummyDrawable(), null, null);
            } else {
                Glide.with(projectFragment.getContext()).load(getDummyDrawable()).into(headerPhoto);
            }

            // Adding is offered only for an unlinked section of a new project that has room left;
            // this check compares with photoCapacity, not visiblePhotoLimit.
            if (noteKey == null && projectFragment.isNewProject && copy.size() < photoCapacity) {
                addPhotoLayout.setVisibility(View.VISIBLE);
            } else {
                addPhotoLayout.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Exchanges two slots across all three arrays and reloads both views. The header is refreshed
    // only when slot 0 is involved; for example, moving slot 1 up swaps slots 1 and 0, and the
    // header then shows the new first photo.
    public final void swapPhotos(int index1, int index2) {
        try {
            final File temp1 = photoFiles[index2];
            final String temp2 = photoKeys[index2];
            final Uri temp3 = photoUris[index2];

            photoFiles[index2] = photoFiles[index1];
            photoKeys[index2] = photoKeys[index1];
            photoUris[index2] = photoUris[index1];

            photoFiles[index1] = temp1;
            photoKeys[index1] = temp2;
            photoUris[index1] = temp3;

            Glide.with(projectFragment.getContext()).load(photoFiles[index1]).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) photoViews.get(index1));
            Glide.with(projectFragment.getContext()).load(photoFiles[index2]).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) photoViews.get(index2));

            if (index1 == 0 || index2 == 0) {
                updateHeaderPhoto();
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Empties one slot and compacts, so later photos move up one place; for example, removing slot
    // 1 of [a, b, c] leaves [a, c, null]. The add area, the header and the arrows are then
    // refreshed for the new layout.
    public final void removePhoto(int index) {
        try {
            Glide.with(projectFragment.getContext()).clear((View) photoViews.get(index));

            ((ConstraintLayout) photoContainers.get(index)).setVisibility(View.GONE);

            photoKeys[index] = null;
            photoFiles[index] = null;
            photoUris[index] = null;

            compactPhotos();

            updateAddButton();
            updateHeaderPhoto();
            updateMoveButtons();
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    // Static accessors for callers that hold only the instance.
    public static FactsTable getFactsTable(ProjectSectionView section) {
        return section.factsTable;
    }

    public static View getRootView(ProjectSectionView section) {
        return section.rootView;
    }

    public static void collapseSection(ProjectSectionView section) {
        section.collapse();
    }
}
