/*
 * Routes clicks from the note screen's controls, where each control gets its own listener carrying
 * an integer action code that picks one branch of onClick. Every branch reads or changes state
 * held on the owning NoteWithPhotosFragment, such as editModeFlag, chosenItems, imageFiles,
 * mainImageFile, fabricsAmountRows and noteId. It then opens a dialog whose buttons get further
 * listeners, starts another activity, or calls back into the fragment. Most branches split on
 * editModeFlag: in edit mode they open choosers, and in view mode they show information or open
 * content. Action 4 toggles between the modes, and when leaving edit mode it validates the form in
 * a fixed order before starting a BackgroundTask. Action 7 hands off to searchFabrics, which picks
 * how to search by how many fabric rows exist.
 */
package de.quasania.quasania.notes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.auth.BackgroundTask;
import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * One class serves many buttons. Instances differ only in their two final fields, so the same
 * listener type can be attached to many views without extra setup.
 */
public final class NoteClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Codes 0 to 7 each have a case, and any other value falls to
     * the default, which appends an empty fabrics row.
     */
    public final int action;
    /**
     * Fragment whose public fields and methods every branch reads and writes. The listener keeps a
     * reference to it for as long as the view holding this listener lives.
     */
    public final NoteWithPhotosFragment owner;

    public NoteClickListener(NoteWithPhotosFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Local copy of the field, so the branches below all refer to the same fragment.
        NoteWithPhotosFragment owner = this.owner;
        switch (action) {
            // Only active in edit mode; in view mode a click does nothing. Builds a category
            // picker from a custom layout, with nine category rows plus cancel and
            // remove-selection buttons.
            case 0:
                if(owner.editModeFlag){
                    // create dialog layout
                    LayoutInflater inflater = owner.getLayoutInflater();
                    // Inflated with a null parent, so the layout root's own layout parameters are
                    // not applied. The width is set on the dialog window after it is shown.
                    View promptView = inflater.inflate(R.layout.dialog_choose_gender_category, null);

                    // get button views from layout
                    LinearLayout dialogWoman = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_woman);
                    LinearLayout dialogMan = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_man);
                    LinearLayout dialogGirl = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_girl);
                    LinearLayout dialogBoy = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_boy);
                    LinearLayout dialogAdults = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_adults);
                    LinearLayout dialogChildren = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_children);
                    LinearLayout dialogFemale = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_female);
                    LinearLayout dialogMale = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_male);
                    LinearLayout dialogAll = (LinearLayout)promptView.findViewById(R.id.choose_gender_category_all);

                    // images
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_woman_img)));
                    // Glide.with(owner) ties each image load to the fragment's lifecycle. The
                    // grouped categories get two or four images, which is why several of these
                    // lines load into a single row.
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_man_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_girl_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_boy_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_adults_woman_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_adults_man_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_children_woman_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_children_man_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_female_woman_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_female_woman2_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_male_man_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_male_man2_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_all_woman_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_all_man_img)));
                    Glide.with(owner).load(R.drawable.woman_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_all_woman2_img)));
                    Glide.with(owner).load(R.drawable.man_red).into(((ImageView)promptView.findViewById(R.id.choose_gender_category_all_man2_img)));

                    // Looked up before the dialog exists; their listeners are attached after
                    // create() so that they can receive the dialog instance.
                    final Button dialogCancel = (Button) promptView.findViewById(R.id.choose_gender_category_cancel_button);
                    final Button dialogRemoveSelection = (Button) promptView.findViewById(R.id.choose_gender_category_remove_selection_button);

                    // open dialog
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(owner.getActivity());

                    dialogBuilder.setView(promptView);
                    dialogBuilder.setOnCancelListener(null);
                    // Not cancelable, so the back key and outside taps do not close it. Closing is
                    // left to the listeners that receive the dialog.
                    dialogBuilder.setCancelable(false);

                    // Created before any listener is attached because each listener below is
                    // constructed with this dialog.
                    final AlertDialog dialog = dialogBuilder.create();

                    // Categories use codes 8 and 10 to 17, and remove-selection uses 9. The
                    // pattern-type dialog in case 2 uses 0 to 7, so both dialogs share
                    // ModeChoiceClickListener without their codes overlapping.
                    dialogWoman.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 8));
                    dialogMan.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 10));
                    dialogGirl.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 11));
                    dialogBoy.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 12));
                    dialogAdults.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 13));
                    dialogChildren.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 14));
                    dialogFemale.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 15));
                    dialogMale.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 16));
                    dialogAll.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 17));
                    // Cancel gets code 21 here, while the cancel button in case 2 gets 20.
                    dialogCancel.setOnClickListener(new DialogDismissClickListener(dialog, 21));
                    dialogRemoveSelection.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 9));

                    // The window exists only after show(), so the 300dp width is applied
                    // afterwards. If that call fails, the exception is swallowed and the dialog
                    // keeps its default width.
                    dialog.show();

                    try {
                        // fixed dialog width of 300dp
                        dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception e) {
                        // intentionally empty
                    }
                }
                break;
            // In edit mode this opens the care-instruction chooser, unless the gate below applies.
            // In view mode it shows the text of the tapped care image.
            case 1:
                if(owner.editModeFlag){
                    // advertising
                    if(! SyncManager.getInstance().isFtsEnabled3() && SyncManager.getInstance().getBooleanPref("us_cid", false)){
                        if(owner.chosenItems == null || owner.chosenItems.size() <= 0){
                            AlertDialogBuilder resultDialog = new AlertDialogBuilder(owner.getActivity());
                            resultDialog.setTitle(R.string.notes_fabrics_care_instructions_special_dialog_title);
                            resultDialog.setMessage(R.string.notes_fabrics_care_instructions_special_dialog_text);
                            // Learn-more is handled by NoteDialogActionListener with code 9, and
                            // the negative button only closes the dialog.
                            resultDialog.setPositiveButton(R.string.learn_more, new NoteDialogActionListener(owner, 9));
                            resultDialog.setNegativeButton(R.string.cancel_button, null);
                            resultDialog.setCancelable(true);
                            resultDialog.show();
                            // Leaves the whole switch, so the chooser below is not opened.
                            break;
                        }
                    }
                    // open intent to choose items
                    Intent intent = new Intent(owner.getContext(), CareInstructionChooser.class);
                    // Passes the current selection as zero-based positions. For example, items
                    // numbered 3 and 7 become "2,6". With no selection, no extra is sent.
                    if(owner.chosenItems != null && owner.chosenItems.size() > 0){
                        ArrayList<Integer> positions = new ArrayList<>();
                        for(FabricCareEntry item : owner.chosenItems){
                            positions.add(item.number - 1);
                        }
                        intent.putExtra("chosenItems", AppUtils.getInstance().joinWithSeparator(positions, ","));
                    }
                    // The chosen items come back through the fragment's activity-result handling
                    // under requestChooseItems.
                    owner.startActivityForResult(intent, owner.requestChooseItems);
                }else{
                    // show info toast with instruction
                    try{
                        // Finds the index of the tapped view in careImages and shows the chosen
                        // item with the same index. For example, tapping the image at index 2
                        // shows a toast only if at least 3 items are chosen.
                        for(int i=0; i<owner.careImages.length; i++){
                            if(owner.careImages[i] == view){
                                try{
                                    // The size check skips images that have no matching chosen
                                    // item. The inner catch logs a failure for one index and lets
                                    // the loop continue.
                                    if(owner.chosenItems.size() >= i + 1){
                                        Toast.makeText(owner.getContext(), owner.chosenItems.get(i).text, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The outer catch covers failures of the loop itself, such as a null
                        // careImages array. It logs the exception plus a marker exception.
                        AppResourceHolder.getInstance().logException(e);
                        AppResourceHolder.getInstance().logException(new Exception("BugSearch #4"));
                    }
                }
                break;
            // Same structure as case 0, but it shows eight pattern types mapped to
            // ModeChoiceClickListener codes 0 to 7, and it has no remove-selection button.
            case 2:
                if(owner.editModeFlag){
                    // create dialog layout
                    LayoutInflater inflater = owner.getLayoutInflater();
                    View promptView = inflater.inflate(R.layout.dialog_choose_sewing_pattern_category, null);

                    // get button views from layout
                    LinearLayout dialogTop = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_top);
                    LinearLayout dialogJacket = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_jacket);
                    LinearLayout dialogPants = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_pants);
                    LinearLayout dialogSkirt = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_skirt);
                    LinearLayout dialogDress = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_dress);
                    LinearLayout dialogBaby = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_baby);
                    LinearLayout dialogAccessoire = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_accessoire);
                    LinearLayout dialogOther = (LinearLayout) promptView.findViewById(R.id.choose_sewing_pattern_type_other);

                    // images
                    Glide.with(owner).load(R.drawable.sewing_piece_type_top).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_top_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_jacket).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_jacket_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_pants).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_pants_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_skirt).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_skirt_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_dress).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_dress_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_baby).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_baby_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_accessoire).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_accessoire_img)));
                    Glide.with(owner).load(R.drawable.sewing_piece_type_other).into(((ImageView) promptView.findViewById(R.id.choose_sewing_pattern_type_other_img)));

                    final Button dialogCancel = (Button) promptView.findViewById(R.id.choose_sewing_pattern_cancel_button);

                    // open dialog
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(owner.getActivity());

                    dialogBuilder.setView(promptView);
                    dialogBuilder.setOnCancelListener(null);
                    dialogBuilder.setCancelable(false);

                    final AlertDialog dialog = dialogBuilder.create();

                    dialogTop.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 0));
                    dialogJacket.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 1));
                    dialogPants.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 2));
                    dialogSkirt.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 3));
                    dialogDress.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 4));
                    dialogBaby.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 5));
                    dialogAccessoire.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 6));
                    dialogOther.setOnClickListener(new ModeChoiceClickListener(owner, dialog, 7));
                    // Dismiss code 20 distinguishes this cancel button from the one in case 0,
                    // which uses 21.
                    dialogCancel.setOnClickListener(new DialogDismissClickListener(dialog, 20));

                    dialog.show();

                    try {
                        // fixed dialog width of 300dp
                        dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception e) {
                        // intentionally empty
                    }
                }
                break;
            // In edit mode each click advances the main image to the next slot, wrapping around.
            // In view mode it opens the gallery on all locally present images.
            case 3:
                if(owner.editModeFlag){
                    // cycle through the images
                   if(owner.mainImageFile != null && owner.mainImageFile.exists()){
                        // The count of selected images is used as the number of occupied slots.
                        // For a count of 3, a main image at index 1 moves to index 2, and one at
                        // index 2 wraps to index 0.
                        int currentPosition = owner.countSelectedImages();
                        boolean foundFile = false;
                        try{
                            CYCLING:
                            for(int i=0; i<owner.imageFiles.length; i++){
                                if(owner.mainImageFile.equals(owner.imageFiles[i])){
                                    foundFile = true;
                                    if(i < currentPosition - 1){
                                        // another image exists on the right
                                        owner.updateMainImage(owner.imageFiles[i + 1]);
                                    }else{
                                        // loop
                                        owner.updateMainImage(owner.imageFiles[0]);
                                    }
                                    // Stops at the first slot equal to the main image, so each
                                    // click advances exactly one step.
                                    break CYCLING;
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            AppResourceHolder.getInstance().logException(new Exception("BugSearch #1"));
                        }
                        // If the main image was not found in imageFiles, or the loop failed before
                        // a match, the main image is cleared.
                        if(! foundFile){
                            owner.updateMainImage(null);
                        }
                    }else{
                        // A main image that is unset or whose file no longer exists on disk is
                        // also cleared.
                        owner.updateMainImage(null);
                    }
                }else{
                    // download images if necessary
                    try{
                        // Null slots are ignored. The first non-null file missing on disk is
                        // enough to trigger one reload of all note images.
                        boolean imagesMissing = false;
                        CHECK_IMAGES:
                        for(File file : owner.imageFiles){
                            if(file != null){
                                // does local file exist
                                if(! file.exists()){
                                    imagesMissing = true;
                                    break CHECK_IMAGES;
                                }
                            }
                        }
                        // The reload needs a loaded note, so a note without one opens the gallery
                        // with whatever files exist.
                        if(owner.note != null && imagesMissing){
                            owner.loadNoteImages(owner.note, false);
                        }
                        // Defaults to 0 when there is no main image or it is not found in
                        // imageFiles. Otherwise it holds the main image's index in imageFiles.
                        int position = 0;
                        try {
                            for(int i=0; i<owner.imageFiles.length; i++){
                                if(owner.mainImageFile != null && owner.mainImageFile.equals(owner.imageFiles[i])){
                                    position = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            AppResourceHolder.getInstance().logException(new Exception("BugSearch #2"));
                        }
                        // open image gallery
                        File[] files = new File[owner.countSelectedImages()];
                        // Compacts the existing files into an array sized by
                        // countSelectedImages(). Null slots and files missing at this moment are
                        // left out.
                        int pos = 0;
                        for(File imageFile : owner.imageFiles){
                            if(imageFile != null && imageFile.exists()){
                                files[pos] = imageFile;
                                pos++;
                            }
                        }
                        Intent intent = new Intent(owner.getContext(), ImageGalleryActivity.class);
                        // SINGLE_TOP reuses a gallery already at the top of the task instead of
                        // stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // File implements Serializable, so the array travels through the intent as
                        // a Serializable extra.
                        intent.putExtra("files", files);
                        intent.putExtra("position", position);
                        intent.putExtra("download", true);
                        owner.startActivity(intent);
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // In view mode this switches to edit mode. In edit mode it validates in this order:
            // unit fields, fabrics amounts, name, URL, then fabric rows. Each stage runs only if
            // the earlier ones passed.
            case 4:
                boolean hasError = false;

                LinkedList<TableRow> rows = owner.fabricsAmountRows;

                if(owner.editModeFlag){
                    // validate numeric fields
                    for(EditText editText : owner.unitFieldsByKey.values()){
                        // Each field is first rewritten with its trimmed, localized text, so the
                        // normalized value stays visible even when validation fails. Commas are
                        // then read as decimal points; for example, "1,5" parses as 1.5.
                        editText.setText(AppUtils.getInstance().localizeDecimal(editText.getText().toString().trim()));
                        if(! TextUtils.isEmpty(editText.getText().toString())){
                            try{
                                Double.valueOf(editText.getText().toString().replace(",", "."));
                            } catch (Exception e) {
                                // not a number
                                editText.requestFocus();
                                Toast.makeText(owner.getContext(), R.string.note_error_not_a_value, Toast.LENGTH_LONG).show();
                                hasError = true;
                                // Stops at the first non-numeric field, which receives focus, so
                                // only one error toast is shown.
                                break;
                            }
                        }
                    }
                    // Fabrics amount fields are checked only in mode 6, and only if every unit
                    // field passed.
                    if(! hasError && owner.mode == 6){
                        for(EditText editText : owner.fabricsAmountFieldSet){
                            editText.setText(AppUtils.getInstance().localizeDecimal(editText.getText().toString().trim()));
                            if(! TextUtils.isEmpty(editText.getText().toString())){
                                try{
                                    Double.valueOf(editText.getText().toString().replace(",", "."));
                                } catch (Exception e) {
                                    // not a number
                                    editText.requestFocus();
                                    Toast.makeText(owner.getContext(), R.string.note_error_not_a_value, Toast.LENGTH_LONG).show();
                                    hasError = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(! hasError){
                        // do not allow to save the same title multiple times
                        boolean nameValid = true;
                        // The name is trimmed before the empty check, so a name of only spaces is
                        // rejected.
                        String name = owner.nameInput.getText().toString().trim();
                        if(TextUtils.isEmpty(name)){
                            nameValid = false;
                            Toast.makeText(owner.getContext(), R.string.note_error_not_a_name, Toast.LENGTH_LONG).show();
                            owner.nameInput.requestFocus();
                        }else{
                            // Keeps an existing 16-character id. A missing id, or one of any other
                            // length, is replaced by a new random 16-character string before the
                            // lookup and the save.
                            if(owner.noteId == null || owner.noteId.length() != 16){
                                owner.noteId = AppUtils.getInstance().randomString(16, false);
                            }
                            // Uses the name, mode and id together. A non-null result blocks saving
                            // and shows a non-cancelable warning whose text depends on whether the
                            // match is archived. Its OK button goes to NoteDialogActionListener
                            // code 8.
                            Note note = SyncManager.getInstance().findNote(name, owner.mode, owner.noteId);
                            if(note != null){
                                nameValid = false;
                                AlertDialogBuilder sameNameAlert = new AlertDialogBuilder(owner.getActivity());
                                sameNameAlert.setTitle(R.string.note_same_name_warning_title);
                                sameNameAlert.setMessage(note.isArchived() ? R.string.note_same_name_warning_message_archived : R.string.note_same_name_warning_message);
                                sameNameAlert.setCancelable(false);
                                sameNameAlert.setPositiveButton(R.string.ok_button, new NoteDialogActionListener(owner, 8));
                                sameNameAlert.show();
                            }
                        }
                        // A rejected name leaves hasError false, but the save below is nested
                        // inside this check, so it cannot run.
                        if(nameValid){
                            // check urls
                            boolean urlsValid = true;
                            // The URL is checked only when it is non-empty, and only modes 4 to 7
                            // reject text that Patterns.WEB_URL does not match. Other modes accept
                            // any text.
                            if(owner.urlInput.getText().toString().trim().length() > 0){
                                if(! Patterns.WEB_URL.matcher(owner.urlInput.getText().toString().trim()).matches()
                                        && (owner.mode == 4 || owner.mode == 5 || owner.mode == 6 || owner.mode == 7)){
                                    urlsValid = false;
                                    hasError = true;
                                    Toast.makeText(owner.getContext(), R.string.sewing_supply_url_wrong, Toast.LENGTH_LONG).show();
                                    owner.urlInput.requestFocus();
                                }
                            }

                            // check fabrics - name must be set and unique
                            HashSet<String> uniqueNames = new HashSet<>();
                            // Fabric rows are checked only if the URL passed. Rows with name,
                            // length and width all empty are skipped.
                            if(urlsValid){
                                for(TableRow row : rows){
                                    String fabricsName = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_name)).getText().toString().trim();
                                    String fabricsLength = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_length)).getText().toString().trim();
                                    String fabricsWidth = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_width)).getText().toString().trim();
                                    // check only rows with at least one field filled
                                    if(fabricsName.length() > 0 || fabricsLength.length() > 0 || fabricsWidth.length() > 0){
                                        // did user give a name?
                                        if(fabricsName.length() == 0){
                                            // A row with a length or width but no name fails here,
                                            // and that row's name field receives focus.
                                            hasError = true;
                                            row.findViewById(R.id.sewing_pattern_required_fabrics_entry_name).requestFocus();
                                            Toast.makeText(owner.getContext(), R.string.sewing_supply_sewing_pattern_required_fabrics_message_missing_name, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        // name must be unique
                                        if(uniqueNames.contains(fabricsName)){
                                            // Names are compared exactly after trimming, so
                                            // "Lining" and "lining" both pass. The second row with
                                            // the same exact name fails.
                                            hasError = true;
                                            row.findViewById(R.id.sewing_pattern_required_fabrics_entry_name).requestFocus();
                                            Toast.makeText(owner.getContext(), R.string.sewing_supply_sewing_pattern_required_fabrics_message_duplicate_name, Toast.LENGTH_LONG).show();
                                            break;
                                        }else{
                                            uniqueNames.add(fabricsName);
                                        }
                                    }
                                }
                            }
                            // Reached only when every earlier stage passed. The non-cancelable
                            // progress dialog is handed to the BackgroundTask along with the
                            // fragment.
                            if(! hasError){
                                ProgressDialog progressDialog = new ProgressDialog(owner.getActivity(), R.style.ProgressDialogStyle);
                                progressDialog.setMessage(owner.getString(R.string.processing_data_text));
                                progressDialog.setTitle(R.string.processing_data_title);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                BackgroundTask backgroundTask = new BackgroundTask(owner, progressDialog);
                                backgroundTask.execute();
                            }
                        }
                    }
                }else{
                    // Entering edit mode skips all validation; the ordering below prepares the
                    // form.
                    owner.editModeFlag = true;
                    if(owner.l != null){
                        owner.l.setSwipeEnabled(false);
                    }
                    // add an empty row for easier data input
                    if(owner.mode == 6 && rows.size() == 0){
                        owner.addFabricsAmountRow(null);
                    }
                    // Called after the flag is set and the row is added, so the fields are filled
                    // in with edit mode already on.
                    owner.populateFields();

                    // download images if necessary
                    try{
                        // Same missing-image check as the view-mode branch of case 3, but here the
                        // gallery is not opened afterwards.
                        boolean imagesMissing = false;
                        CHECK_IMAGES:
                        for(File file : owner.imageFiles){
                            if(file != null){
                                // does local file exist
                                if(! file.exists()){
                                    imagesMissing = true;
                                    break CHECK_IMAGES;
                                }
                            }
                        }
                        if(owner.note != null && imagesMissing){
                            owner.loadNoteImages(owner.note, false);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                break;
            // Not tied to edit mode. If isFtsVisible() is false and no initial directory is set,
            // it shows an info dialog whose learn-more button uses code 6. Otherwise it opens the
            // directory chooser.
            case 5:
                if(! SyncManager.getInstance().isFtsVisible() && TextUtils.isEmpty(owner.initialDir)){
                    // advertising
                    AlertDialogBuilder directoryDialog = new AlertDialogBuilder(owner.getActivity());
                    directoryDialog.setTitle(R.string.sewing_supply_directory_management_supporter_special_dialog_title);
                    directoryDialog.setMessage(R.string.sewing_supply_directory_management_supporter_special_dialog_text);
                    directoryDialog.setPositiveButton(R.string.learn_more, new NoteDialogActionListener(owner, 6));
                    directoryDialog.setNegativeButton(R.string.cancel_button, null);
                    directoryDialog.setCancelable(true);
                    directoryDialog.show();
                }else{
                    Intent intent = new Intent(owner.getActivity(), ChooseOrCreateDirectoryActivity.class);
                    // A null initialDir is sent as an empty string, so the receiver always gets a
                    // non-null preset.
                    intent.putExtra("presetDir", (owner.initialDir == null ? "" : owner.initialDir));
                    intent.putExtra("noteType", owner.mode);
                    // The chosen directory comes back to the fragment under request code 6372.
                    owner.startActivityForResult(intent, 6372);
                }
                break;
            // The whole case is wrapped in one catch that logs failures, so a failing dialog or
            // launch does nothing visible.
            case 6:
                try{
                    if(owner.editModeFlag){
                        // check enabled sync
                        if(SyncManager.getInstance().isFtsEnabled()
                                || owner.fileUri != null){ // unlink option
                            // An existing link is checked first, so the unlink confirmation (code
                            // 2) appears even when isFtsEnabled() is false. Without a link,
                            // enabled sync offers two services (codes 3 and 4), and otherwise the
                            // info dialog with code 5 is shown.
                            if(owner.fileUri != null){
                                // unlink note
                                AlertDialogBuilder dialog = new AlertDialogBuilder(owner.getActivity());
                                dialog.setTitle(R.string.sewing_supply_cloud_unlink_dialog_title);
                                // The message includes fileName when it is known, and uses a
                                // generic text when fileName is null or empty.
                                dialog.setMessage(TextUtils.isEmpty(owner.fileName) ? owner.getString(R.string.sewing_supply_cloud_unlink_dialog_text_name_unknown) : String.format(owner.getString(R.string.sewing_supply_cloud_unlink_dialog_text), owner.fileName));
                                dialog.setPositiveButton(R.string.yes_button, new NoteDialogActionListener(owner, 2));
                                dialog.setNegativeButton(R.string.no_button, null);
                                dialog.setCancelable(true);
                                dialog.show();
                            }else{
                                // choose note
                                AlertDialogBuilder dialog = new AlertDialogBuilder(owner.getActivity());
                                dialog.setTitle(R.string.sewing_supply_cloud_file_choose_dialog_title);
                                dialog.setMessage(R.string.sewing_supply_cloud_file_choose_dialog_text);
                                dialog.setPositiveButton(R.string.sewing_supply_cloud_file_choose_dialog_button_dropbox, new NoteDialogActionListener(owner, 3));
                                dialog.setNegativeButton(R.string.sewing_supply_cloud_file_choose_dialog_button_onedrive, new NoteDialogActionListener(owner, 4));
                                dialog.setNeutralButton(R.string.cancel_button, null);
                                dialog.setCancelable(true);
                                dialog.show();
                            }
                        }else{
                            // advertising
                            AlertDialogBuilder fileManagementDialog = new AlertDialogBuilder(owner.getActivity());
                            fileManagementDialog.setTitle(R.string.sewing_supply_cloud_supporter_special_dialog_title);
                            fileManagementDialog.setMessage(R.string.sewing_supply_cloud_supporter_special_dialog_text);
                            fileManagementDialog.setPositiveButton(R.string.learn_more, new NoteDialogActionListener(owner, 5));
                            fileManagementDialog.setNegativeButton(R.string.cancel_button, null);
                            fileManagementDialog.setCancelable(true);
                            fileManagementDialog.show();
                        }
                    }else{
                        // open note
                        try{
                            // Source types 1 and 2 target their matching app package when it is
                            // installed. Any other case, including a missing package, uses a plain
                            // ACTION_VIEW intent that the system resolves.
                            if(owner.fileSourceType == 1 && AppUtils.getInstance().isPackageInstalled("com.dropbox.android")){
                                Intent intent = new Intent(Intent.ACTION_VIEW, owner.fileUri);
                                intent.setPackage("com.dropbox.android");
                                owner.startActivity(intent);
                            }else if(owner.fileSourceType == 2 && AppUtils.getInstance().isPackageInstalled("com.microsoft.skydrive")){
                                Intent intent = new Intent(Intent.ACTION_VIEW, owner.fileUri);
                                intent.setPackage("com.microsoft.skydrive");
                                owner.startActivity(intent);
                            }else{
                                owner.startActivity(new Intent(Intent.ACTION_VIEW, owner.fileUri));
                            }
                        } catch (Exception e) {
                            // fallback
                            try{
                                // If the targeted launch throws, the plain ACTION_VIEW intent is
                                // tried once more. A second failure is only logged.
                                owner.startActivity(new Intent(Intent.ACTION_VIEW, owner.fileUri));
                            } catch (Exception ee) {
                                AppResourceHolder.getInstance().logException(ee);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 7:
                // Kept in its own method; the route it takes depends on the number of fabric rows.
                searchFabrics();
                break;
            default:
                // Covers every code not listed above. It appends an empty row regardless of edit
                // mode.
                owner.addFabricsAmountRow(null);
        }
    }

    /**
     * Zero or one fabric rows open the supplies search directly. With more rows, the user first
     * picks a fabric in a single-choice dialog whose choice goes to NoteDialogActionListener code
     * 7.
     */
    private void searchFabrics(){
        NoteWithPhotosFragment owner = this.owner;
        // Set to true in both direct-launch branches before it is put into the intent. The dialog
        // branch does not pass it.
        boolean searchFabricsUseOrFilter = false;
        LinkedList<TableRow> rows = owner.fabricsAmountRows;

        // decide how to fill the supply list
        try{
                // With no rows, only the trimmed material advice text is sent, and only when it is
                // non-empty.
                if(rows.size() == 0){
                    // normal search
                    Intent intent = new Intent(owner.getContext(), SewingSuppliesActivity.class);
                    intent.putExtra("specialFunction", "searchFabrics");
                    if(! TextUtils.isEmpty(owner.materialAdviceInput.getText().toString().trim())){
                        intent.putExtra("searchTerm", owner.materialAdviceInput.getText().toString().trim());
                    }
                    searchFabricsUseOrFilter = true;
                    intent.putExtra("searchFabricsUseOrFilter", searchFabricsUseOrFilter);
                    owner.startActivity(intent);
                }else if(rows.size() == 1){
                    // pre-filter by values from 'required fabrics'
                    Intent intent = new Intent(owner.getContext(), SewingSuppliesActivity.class);
                    intent.putExtra("specialFunction", "searchFabrics");
                    if(! TextUtils.isEmpty(owner.materialAdviceInput.getText().toString().trim())){
                        intent.putExtra("searchTerm", owner.materialAdviceInput.getText().toString().trim());
                    }
                    // search parameters
                    AppCompatSpinner unit;
                    EditText length;
                    EditText width;
                    // A single row fills the search from its own fields. For example, length "2"
                    // with an empty width sends the length and the unit but no width.
                    TableRow row = rows.get(0);
                    unit = row.findViewById(R.id.sewing_pattern_required_fabrics_entry_unit);
                    length = row.findViewById(R.id.sewing_pattern_required_fabrics_entry_length);
                    width = row.findViewById(R.id.sewing_pattern_required_fabrics_entry_width);

                    if(! TextUtils.isEmpty(length.getText().toString().trim())){
                        intent.putExtra("searchFabricsLength", length.getText().toString().trim());
                    }
                    if(! TextUtils.isEmpty(width.getText().toString().trim())){
                        intent.putExtra("searchFabricsWidth", width.getText().toString().trim());
                    }
                    if(! TextUtils.isEmpty(length.getText().toString().trim()) || ! TextUtils.isEmpty(width.getText().toString().trim())){
                        // The unit is sent only when a length or width is present, and it is
                        // mapped through unitLabels using the spinner's selected text.
                        intent.putExtra("searchFabricsUnit", owner.unitLabels.get(unit.getSelectedItem().toString()));
                    }
                    searchFabricsUseOrFilter = true;
                    intent.putExtra("searchFabricsUseOrFilter", searchFabricsUseOrFilter);
                    owner.startActivity(intent);
                }else{
                    // a sewing pattern with multiple suggested fabrics - ask which one to sew next
                    String[] fabricsList = new String[rows.size()];
                    // Index into fabricsList, kept in step with the row order.
                    int i = 0;
                    for(TableRow row : rows){
                        try{
                            // Newlines become spaces, then one pass replaces double spaces with
                            // single ones, then the result is trimmed. For example, "Main\nfabric"
                            // becomes "Main fabric", while four spaces in a row shrink to two.
                            fabricsList[i] = ((EditText)row.findViewById(R.id.sewing_pattern_required_fabrics_entry_name))
                                    .getText().toString().replace("\n", " ").replace("  ", " ").trim();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        // Incremented even when reading a row fails, so each list index still
                        // matches its row position. A failed slot stays null.
                        i++;
                    }
                    AlertDialogBuilder dialog = new AlertDialogBuilder(owner.getActivity());
                    dialog.setTitle(R.string.sewing_supply_sewing_pattern_search_fabrics_which_one_to_sew);
                    // single choice list without preselected item
                    // -1 means no item is preselected. The choice goes to action 7.
                    dialog.setSingleChoiceItems(fabricsList, -1, new NoteDialogActionListener(owner, 7));
                    // create() is called explicitly here, unlike the other dialogs in this class,
                    // which use show() on the builder directly.
                    dialog.create().show();
                }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
