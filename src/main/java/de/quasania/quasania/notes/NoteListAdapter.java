/*
 * Turns the entries of the owning NoteListFragment's displayItems into list rows, each entry being
 * a note, a directory or a "directory up" link. The fragment's listMode picks the row layout:
 * modes 4 to 7 use the layout with description and photo, and every other mode uses the simple
 * one. getView reads the fragment's shared state directly: the chooser mode, the selected note
 * ids, the selected directory counts, the non-selectable directories, the directory path and the
 * search fields. Taps are handed to NoteItemClickListener or NoteDirectoryClickListener with an
 * action code, and filtering is done by a NoteListFilter built around this adapter.
 */
package de.quasania.quasania.notes;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import billing.DirectoryArrayUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.projects.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Rows are bound from the fragment's displayItems rather than from the list given to the
 * constructor. The two lists therefore need to stay in step.
 */
public final class NoteListAdapter extends ArrayAdapter implements Filterable {
    public static final int ADAPTER_VARIANT = 0;
    /**
     * Holds the fragment whose fields drive every binding decision, and which the click listeners
     * reach through this adapter.
     */
    public final NoteListFragment fragment;

    public NoteListAdapter(NoteListFragment fragment, FragmentActivity context, ArrayList notes) {
        // Resource id 0 is passed because getView always inflates its own layouts, so
        // ArrayAdapter's default row creation is never reached.
        super(context, 0, notes);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            // The position indexes the fragment's displayItems, so that list must have an entry
            // for every position the adapter reports. A missing entry throws, and the outer catch
            // only logs it.
            NoteListFragment.NoteDirectoryTreeElement noteDirectoryTreeElement = (NoteListFragment.NoteDirectoryTreeElement) this.fragment.displayItems.get(position);
            Note item;

            // list modes 4 to 7 show the layout with description and photo
            if (convertView == null) {
                // The layout is chosen only when a new row is inflated. A recycled convertView is
                // reused as it is, so every branch below sets visibility, alpha and listeners
                // explicitly to clear state left by the previous row.
                if (this.fragment.listMode == 4 ||
                        this.fragment.listMode == 5 ||
                        this.fragment.listMode == 6 ||
                        this.fragment.listMode == 7) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.note_item_with_description, parent, false);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.note_item_simple, parent, false);
                }
            }

            // The descriptive and simple layouts use different view ids for the same roles, so
            // each lookup repeats the mode test.
            ImageView selectView = convertView.findViewById(this.fragment.listMode == 4 ||
                    this.fragment.listMode == 5 ||
                    this.fragment.listMode == 6 ||
                    this.fragment.listMode == 7 ? R.id.sewing_supply_select : R.id.notes_item_select);
            ImageView editView = convertView.findViewById(this.fragment.listMode == 4 ||
                    this.fragment.listMode == 5 ||
                    this.fragment.listMode == 6 ||
                    this.fragment.listMode == 7 ? R.id.sewing_supply_edit : R.id.notes_item_edit);
            TextView titleView = convertView.findViewById(this.fragment.listMode == 4 ||
                    this.fragment.listMode == 5 ||
                    this.fragment.listMode == 6 ||
                    this.fragment.listMode == 7 ? R.id.sewing_supply_item_description_name : R.id.notes_item_name);
            // Only the descriptive layout has the warning view, so it stays null in the simple
            // modes. Every later use checks for null first.
            TextView missingAreaError = null;
            if (this.fragment.listMode == 4 ||
                    this.fragment.listMode == 5 ||
                    this.fragment.listMode == 6 ||
                    this.fragment.listMode == 7) {

                missingAreaError = convertView.findViewById(R.id.sewing_supply_item_description_warning);
            }

            // Both icons are reloaded on every bind, whatever kind of element the row shows.
            Glide.with(getContext()).load(R.drawable.check_red).into(selectView);
            Glide.with(getContext()).load(R.drawable.pencil_red).into(editView);

            // element types: 2 = note, 1 = directory, 0 = directory up
            if(NoteListFragment.NoteDirectoryTreeElement.getType(noteDirectoryTreeElement) == 2) {
                item = NoteListFragment.NoteDirectoryTreeElement.getNote(noteDirectoryTreeElement);

                // The suffix stays empty unless a fabric or haberdashery supply is used in a
                // project whose state is not 2. The loop does not stop at the first match, but
                // every match sets the same string, so the result is the same.
                String title = "";
                try {
                    if ((item instanceof FabricsSewingSupply) || (item instanceof HaberdasherySewingSupply)) {
                        Collection<Project> projects = SyncManager.getInstance().getProjects().values();
                        Iterator<Project> projectsIterator = projects.iterator();
                        while (projectsIterator.hasNext()) {
                            Project project = projectsIterator.next();
                            if ((project.getState() != 2) && project.hasSectionWithNote(item.getIdentifier())) {
                                title = "  [img src=facts_02_scissors/]";
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while checking projects is only logged. The name is still shown,
                    // with any suffix set before the failure.
                    AppResourceHolder.getInstance().logException(e);
                }
                titleView.setText(item.getName() + title);

                // In chooser mode a selected note shows its tick at full opacity. When other notes
                // are selected, an unselected one is dimmed to 0.67. For example, with
                // selectedNoteIds {a}, row b is dimmed, and with an empty set every row is at 1.0.
                if (this.fragment.chooserMode != null) {
                    if ((this.fragment.selectedNoteIds != null) && this.fragment.selectedNoteIds.contains(item.getIdentifier())) {
                        selectView.setVisibility(View.VISIBLE);
                        convertView.setAlpha(1.0f);
                    } else {
                        if ((this.fragment.selectedNoteIds != null) && (this.fragment.selectedNoteIds.size() != 0)) {
                            selectView.setVisibility(View.GONE);
                            convertView.setAlpha(0.67f);
                        } else {
                            selectView.setVisibility(View.GONE);
                            convertView.setAlpha(1.0f);
                        }
                    }
                    // Editing is hidden while choosing, and the missing-area warning is always
                    // cleared.
                    editView.setVisibility(View.GONE);
                    if (missingAreaError != null) {
                        missingAreaError.setVisibility(View.GONE);
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                    // The warning appears only in mode 4, for a fabric whose area is null, while
                    // the search area is visible and the minimum length or width field holds
                    // non-blank text. A field holding only "  " trims to length 0 and does not
                    // count.
                    if (missingAreaError != null) {
                        // set the area missing error visibility
                        if ((this.fragment.listMode == 4) && (item instanceof FabricsSewingSupply) && (((FabricsSewingSupply) item).getAreaSquareMeters() == null) &&
                                (this.fragment.searchArea.getVisibility() == View.VISIBLE) && ((this.fragment.minLengthView.getText().toString().trim().length() > 0) || (this.fragment.minWidthView.getText().toString().trim().length() > 0))) {

                            missingAreaError.setVisibility(View.VISIBLE);
                        } else {
                            missingAreaError.setVisibility(View.GONE);
                        }
                    }
                }

                // The description and photo exist only in the descriptive layout, so this block is
                // skipped for simple rows.
                if (this.fragment.listMode == 4 ||
                        this.fragment.listMode == 5 ||
                        this.fragment.listMode == 6 ||
                        this.fragment.listMode == 7) {

                    // description
                    TextView sewingSupplyDescription = convertView.findViewById(R.id.sewing_supply_item_description_description);
                    // Made visible first, then each type branch hides it again when its text is
                    // empty. An item of any other type gets no description.
                    sewingSupplyDescription.setVisibility(View.VISIBLE);
                    if (item instanceof TextNote) {
                        // Each supported note type builds its own text through its own method.
                        // Empty or null text hides the view instead of leaving a blank line.
                        String shortDescription = ((TextNote) item).getPreviewText(this.fragment.requireActivity());
                        sewingSupplyDescription.setText(shortDescription);
                        if (!TextUtils.isEmpty(shortDescription)) {
                            sewingSupplyDescription.setVisibility(View.VISIBLE);
                        } else {
                            sewingSupplyDescription.setVisibility(View.GONE);
                        }
                    } else if (item instanceof FabricsSewingSupply) {
                        String shortDescription = ((FabricsSewingSupply) item).getShortDescription(this.fragment.requireActivity());
                        sewingSupplyDescription.setText(shortDescription);
                        if (!TextUtils.isEmpty(shortDescription)) {
                            sewingSupplyDescription.setVisibility(View.VISIBLE);
                        } else {
                            sewingSupplyDescription.setVisibility(View.GONE);
                        }
                    } else if (item instanceof HaberdasherySewingSupply) {
                        String shortDescription = ((HaberdasherySewingSupply) item).buildSummary(this.fragment.requireActivity(), false);
                        sewingSupplyDescription.setText(shortDescription);
                        if (!TextUtils.isEmpty(shortDescription)) {
                            sewingSupplyDescription.setVisibility(View.VISIBLE);
                        } else {
                            sewingSupplyDescription.setVisibility(View.GONE);
                        }
                    } else if (item instanceof SewingPatternSewingSupply) {
                        String shortDescription = ((SewingPatternSewingSupply) item).buildDescription(this.fragment.requireActivity());
                        sewingSupplyDescription.setText(shortDescription);
                        if (!TextUtils.isEmpty(shortDescription)) {
                            sewingSupplyDescription.setVisibility(View.VISIBLE);
                        } else {
                            sewingSupplyDescription.setVisibility(View.GONE);
                        }
                    } else if (item instanceof FileSewingSupply) {
                        String shortDescription = ((FileSewingSupply) item).getDescription(this.fragment.requireActivity());
                        sewingSupplyDescription.setText(shortDescription);
                        if (!TextUtils.isEmpty(shortDescription)) {
                            sewingSupplyDescription.setVisibility(View.VISIBLE);
                        } else {
                            sewingSupplyDescription.setVisibility(View.GONE);
                        }
                    } else {
                        sewingSupplyDescription.setVisibility(View.GONE);
                    }

                    // photo
                    ImageView supplyPhoto = convertView.findViewById(R.id.sewing_supply_item_photo);
                    supplyPhoto.setVisibility(View.VISIBLE);
                    // Loading the broken-image drawable into the view starts a fresh Glide request
                    // on it, replacing the previous row's image before the real photo loads.
                    Glide.with(this.getContext()).load(R.drawable.image_broken_more_whitespace).into(supplyPhoto);
                    ImageView supplyPhotoBorder = convertView.findViewById(R.id.sewing_supply_item_photo_border);
                    supplyPhotoBorder.setVisibility(View.VISIBLE);
                    // With a main photo present, the error image stays the broken-image drawable.
                    // Without one, the error image is the mode's dummy: 5 haberdashery, 4 fabrics,
                    // 7 files, and 6 falls to the sewing-pattern dummy.
                    int photoErrorDrawableId = R.drawable.image_broken_more_whitespace;
                    if (item.getMainPhoto() == null) {
                        if(this.fragment.listMode == 1) {
                            photoErrorDrawableId = R.drawable.note_dummy;
                        } else if(this.fragment.listMode == 5) {
                            photoErrorDrawableId = R.drawable.haberdashery_dummy;
                        } else if(this.fragment.listMode == 4) {
                            photoErrorDrawableId = R.drawable.fabrics_dummy;
                        } else if(this.fragment.listMode == 7) {
                            photoErrorDrawableId = R.drawable.file_dummy;
                        } else {
                            photoErrorDrawableId = R.drawable.sewing_pattern_dummy;
                        }
                    }
                    // The placeholder uses the same mode-to-dummy mapping, but does not depend on
                    // whether a photo exists.
                    int photoPlaceholderDrawableId = R.drawable.sewing_pattern_dummy;
                    if(this.fragment.listMode == 1) {
                        photoPlaceholderDrawableId = R.drawable.note_dummy;
                    } else if(this.fragment.listMode == 5) {
                        photoPlaceholderDrawableId = R.drawable.haberdashery_dummy;
                    } else if(this.fragment.listMode == 4) {
                        photoPlaceholderDrawableId = R.drawable.fabrics_dummy;
                    } else if(this.fragment.listMode == 7) {
                        photoPlaceholderDrawableId = R.drawable.file_dummy;
                    }
                    AppUtils.getInstance().loadImage(this.fragment.requireActivity(), supplyPhoto, item.getMainPhoto(), true, false, false, true, photoErrorDrawableId, photoPlaceholderDrawableId, null, null);

                    // Mode 2 of the chooser disables tapping the photo. Otherwise the tap opens
                    // the item with action 0 when not choosing, or when the main photo exists and
                    // is already cached. For example, chooser mode 1 with an uncached photo leaves
                    // the photo inert.
                    if ((this.fragment.chooserMode != null) && this.fragment.chooserMode.equals(2)) {
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(null);
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(false);
                    } else if(
                            (this.fragment.chooserMode == null) ||

                                    ((item.getMainPhoto() != null) && (SyncManager.getInstance().isPhotoCached(item.getMainPhoto())))
                            ) {

                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(new NoteItemClickListener(this, item, 0));
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(true);
                    } else {
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(null);
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(false);
                    }
                }

                // Action 1 is attached for every note, even when the edit icon is hidden in
                // chooser mode.
                editView.setOnClickListener(new NoteItemClickListener(this, item, 1));
            } else if(NoteListFragment.NoteDirectoryTreeElement.getType(noteDirectoryTreeElement) == 1) {
                // Directories never show the note tick here; the tick is decided again further
                // down from selectedDirCounts.
                selectView.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                if (this.fragment.chooserMode == null) {
                    editView.setVisibility(View.VISIBLE);
                } else {
                    editView.setVisibility(View.GONE);
                }
                // Directory edits use action 0 of the directory listener. The icon is only visible
                // outside chooser mode.
                editView.setOnClickListener(new NoteDirectoryClickListener(this, noteDirectoryTreeElement, 0));

                if (missingAreaError != null) {
                    missingAreaError.setVisibility(View.GONE);
                }

                // The stored directory string is passed through stripPrefix before it is shown as
                // the title.
                titleView.setText(AppUtils.getInstance().stripPrefix(NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement)));

                if (this.fragment.listMode == 4 ||
                        this.fragment.listMode == 5 ||
                        this.fragment.listMode == 6 ||
                        this.fragment.listMode == 7) {

                    // description
                    TextView sewingSupplyDescription = convertView.findViewById(R.id.sewing_supply_item_description_description);
                    sewingSupplyDescription.setVisibility(View.VISIBLE);
                    // A directory row shows the fragment's count text for that directory instead
                    // of a note description.
                    sewingSupplyDescription.setText(this.fragment.buildCountText(NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement)));
                    // photo
                    ImageView supplyPhoto = convertView.findViewById(R.id.sewing_supply_item_photo);
                    // The broken-image load is replaced right away by the folder icon. The border
                    // is hidden because the icon is not a photo.
                    Glide.with(this.getContext()).load(R.drawable.image_broken_more_whitespace).into(supplyPhoto);
                    ImageView supplyPhotoBorder = convertView.findViewById(R.id.sewing_supply_item_photo_border);
                    supplyPhoto.setVisibility(View.VISIBLE);
                    Glide.with(this.getContext()).load(R.drawable.directory).into(supplyPhoto);
                    supplyPhotoBorder.setVisibility(View.GONE);

                    // Only chooser mode 2 makes a directory's photo tappable, with action 1, and
                    // only when dirsNotSelectable is null or does not contain the directory.
                    if ((this.fragment.chooserMode != null) && this.fragment.chooserMode.equals(2)) {
                        if ((this.fragment.dirsNotSelectable == null) || !DirectoryArrayUtils.contains(this.fragment.dirsNotSelectable, NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement))) {
                            convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(new NoteDirectoryClickListener(this, noteDirectoryTreeElement, 1));
                            convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(true);
                        } else {
                            convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(null);
                            convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(false);
                        }
                    } else {
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(null);
                        convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(false);
                    }
                }

                // The tick marks a directory that already has an entry in selectedDirCounts while
                // choosing in mode 2.
                if(
                        ((this.fragment.chooserMode != null) && this.fragment.chooserMode.equals(2)) &&
                                (this.fragment.selectedDirCounts != null) &&
                                this.fragment.selectedDirCounts.containsKey(NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement))
                        ) {

                    selectView.setVisibility(View.VISIBLE);
                } else {
                    selectView.setVisibility(View.GONE);
                }

                // Mirrors the note dimming: once any directory is selected in mode 2, every
                // unselected directory drops to 0.67 opacity.
                if(
                        ((this.fragment.chooserMode != null) && this.fragment.chooserMode.equals(2)) &&
                                (this.fragment.selectedDirCounts != null) &&
                                (this.fragment.selectedDirCounts.size() > 0) &&
                                !this.fragment.selectedDirCounts.containsKey(NoteListFragment.NoteDirectoryTreeElement.getDirectory(noteDirectoryTreeElement))
                        ) {

                    convertView.setAlpha(0.67f);

                } else {
                    convertView.setAlpha(1.0f);
                }
            } else if(NoteListFragment.NoteDirectoryTreeElement.getType(noteDirectoryTreeElement) == 0) {
                // A directory-up row offers neither selection nor editing, so both icons and the
                // warning are cleared.
                selectView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                if (missingAreaError != null) {
                    missingAreaError.setVisibility(View.GONE);
                }

                // The title text comes from the element itself, not from the directory path.
                titleView.setText(NoteListFragment.NoteDirectoryTreeElement.getDirectoryUpText(noteDirectoryTreeElement));

                if (this.fragment.listMode == 4 ||
                        this.fragment.listMode == 5 ||
                        this.fragment.listMode == 6 ||
                        this.fragment.listMode == 7) {

                    // description
                    TextView sewingSupplyDescription = convertView.findViewById(R.id.sewing_supply_item_description_description);
                    sewingSupplyDescription.setVisibility(View.VISIBLE);
                    // The current directory is the last path entry, so size - 2 gives its parent.
                    // For example, path [A, B, C] names B. With one entry or none, the row says it
                    // leads back to the main directory instead.
                    if ((this.fragment.directoryPath != null) && (this.fragment.directoryPath.size() > 1)) {
                        sewingSupplyDescription.setText(String.format(this.fragment.getString(R.string.my_sewing_supplies_directory_up_pre_text), this.fragment.directoryPath.get(this.fragment.directoryPath.size() - 2)));
                    } else {
                        sewingSupplyDescription.setText(this.fragment.getString(R.string.my_sewing_supplies_back_to_main_directory));
                    }
                    // photo
                    ImageView supplyPhoto = convertView.findViewById(R.id.sewing_supply_item_photo);
                    Glide.with(this.getContext()).load(R.drawable.image_broken_more_whitespace).into(supplyPhoto);
                    ImageView supplyPhotoBorder = convertView.findViewById(R.id.sewing_supply_item_photo_border);
                    supplyPhoto.setVisibility(View.VISIBLE);
                    // The up icon replaces the placeholder load, and the border is hidden as for
                    // directories.
                    Glide.with(this.getContext()).load(R.drawable.directory_up).into(supplyPhoto);
                    supplyPhotoBorder.setVisibility(View.GONE);

                    // The photo of an up row is never tappable, in any mode.
                    convertView.findViewById(R.id.sewing_supply_item_photo_container).setOnClickListener(null);
                    convertView.findViewById(R.id.sewing_supply_item_photo_container).setClickable(false);
                }

                // Tick and opacity are reset here because a recycled row may carry a dimmed or
                // selected state from an earlier item.
                selectView.setVisibility(View.GONE);
                convertView.setAlpha(1.0f);
            }
        } catch (Exception e) {
            // Any binding failure is logged and the view is returned as far as it got bound. An
            // element of a type other than 2, 1 or 0 likewise gets only its icons loaded.
            AppResourceHolder.getInstance().logException(e);
        }

        return convertView;
    }

    @Override
    public final Filter getFilter() {
        // A new NoteListFilter is made on every call; none is cached between calls.
        return new NoteListFilter(this);
    }
}
