/*
 * Shows and edits one body-measurement note inside a host activity that must implement
 * PagerLockListener. onCreateView inflates the layout and collects the measurement inputs into
 * sizeFields, keyed by the same names the note uses for its sizes. It also builds three maps from
 * each input to its table row, one per section, plus a map of tappable how-to labels. When a
 * noteId argument is present, it loads that note from SyncManager, fills the inputs and switches
 * to display mode. updateFieldVisibility then hides or shows rows according to isNewNote and the
 * current input text, so it must run after the inputs are filled. finishWithConfirmation ends the
 * activity, asking first when the note is new.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import de.quasania.quasania.views.RegularFontTextView;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.views.PagerLockListener;
import app.account2.SyncSession;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * The public fields are handed, together with this fragment, to the listener classes created
 * below.
 */
public class SizeNoteFragment extends Fragment implements PreloadDefaults {

    /**
     * Name input; it is shown only while isNewNote is true and is hidden (INVISIBLE) in display
     * mode, where its text is still used for the header.
     */
    public NoMultipleWhitespacesNoIllegalEditText nameInput;
    public NoMultipleWhitespacesNoIllegalEditText noteTextField;
    public ImageView editButton;
    public TextView editButtonWord;
    /**
     * Chooses between the editable layout (true) and the read-only layout (false) in
     * updateFieldVisibility; it stays true unless a noteId argument is supplied.
     */
    public boolean isNewNote = true;
    /**
     * Id of the loaded note, taken from the "noteId" argument; finishWithConfirmation returns it
     * as the "identifier" result extra.
     */
    public String noteId;
    /**
     * Set only when the loaded note is a SizeNote; it stays null for a new note, which is why the
     * header and date code check it or catch errors.
     */
    public SizeNote sizeNote;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    public PagerLockListener host;

    /**
     * Maps each measurement key, such as "waist_circumference", to its input; the same keys are
     * passed to SizeNote.getSize, so a key must match the note's stored name exactly.
     */
    public HashMap<String, NoMultipleWhitespacesNoIllegalEditText> sizeFields;
    /**
     * Maps a how-to key to its label view; each label gets a NoteNavigationClickListener built
     * with its key.
     */
    public HashMap howtoTexts;

    /**
     * Each of these three maps pairs an input view (the key) with the table row holding it, so
     * updateFieldVisibility can hide a row based on its input's text.
     */
    public HashMap upperBodyRows;
    public HashMap lowerBodyRows;
    public HashMap clothingRows;

    /**
     * Measurement unit, either "cm" or "in", taken from the preference for a new note or from the
     * note's own "unit" entry for an existing one.
     */
    public String unit;

    /**
     * Section header rows, hidden in display mode when none of their measurement rows has a value.
     */
    public TableRow upperBodyRow;
    public TableRow lowerBodyRow;
    public TableRow clothingRow;

    public TextView headerText;
    public TextView latestUpdateText;

    public static final int NO_FLAGS = 0;

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * PagerLockListener, so host is never a wrong type afterwards.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PagerLockListener) {
            host = (PagerLockListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SometimesNotSwipableViewPager.UsesSometimesNotSwipableViewPager");
        }
    }

    /**
     * Any exception in this method, including a missing note or a note of the wrong type, lands in
     * the outer catch, which logs it, finishes the activity and returns null.
     */
    @Override
    public final View onCreateView(LayoutInflater lf, ViewGroup g, Bundle args) {
        try {
            View v = lf.inflate(
                    R.layout.fragment_size_note,
                    g,
                    false
            );

            // Start from centimetres and switch to inches only when the "us_useImperialUnits"
            // preference is true; an existing note overrides this choice further down.
            unit = "cm";

            if (SyncManager.getInstance().getBooleanPref("us_useImperialUnits",
                    false)) {
                unit = "in";
            }

            // The maps are recreated on each view creation, so they never hold views from an
            // earlier, destroyed layout.
            sizeFields = new HashMap<>();
            howtoTexts = new HashMap<>();

            upperBodyRows = new HashMap<>();
            lowerBodyRows = new HashMap<>();
            clothingRows = new HashMap<>();

            headerText = (TextView) v.findViewById(R.id.size_note_header);
            latestUpdateText = (TextView) v.findViewById(R.id.sizes_latest_update);
            editButton = (ImageView) v.findViewById(R.id.notes_size_notes_edit);
            editButtonWord = (TextView) v.findViewById(R.id.notes_size_notes_edit_word);
            // Shows the pencil icon at first; updateFieldVisibility swaps it for a check icon in
            // editing mode.
            Glide.with(getContext()).load(R.drawable.pencil_red).into(editButton);
            nameInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_name_input);
            nameInput.setAllowEmojis(true);
            noteTextField = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_text_field);
            noteTextField.setAllowEmojis(true);
            // The free-text field accepts emojis and skips the whitespace checks, while the name
            // input keeps those checks.
            noteTextField.setDisableWhiteSpaceChecks(true);

            upperBodyRow = (TableRow) v.findViewById(R.id.sizes_part_upper_body);
            lowerBodyRow = (TableRow) v.findViewById(R.id.sizes_part_lower_body);
            clothingRow = (TableRow) v.findViewById(R.id.sizes_part_clothing_sizes);

            // findViewById returns the same view instances that are used as keys in the row maps
            // below, so sizeFields and those maps refer to the same inputs.
            sizeFields.put("head_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_head_circumference)
            );
            sizeFields.put("shoulder_width",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_shoulder_width)
            );
            sizeFields.put("chest_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_chest_circumference)
            );
            sizeFields.put("chest_depth",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_chest_depth)
            );
            sizeFields.put("back_width",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_back_width)
            );
            // "back_lengh" is the key that getSize is called with for this input, so the text
            // stored in the note must use exactly this spelling.
            sizeFields.put("back_lengh",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_back_length)
            );
            sizeFields.put("upper_arm_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_upper_arm_circumference)
            );
            sizeFields.put("arm_length",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_arm_length)
            );
            sizeFields.put("arm_length_3_4",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_arm_length_3_4)
            );
            sizeFields.put("waist_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_waist_circumference)
            );
            sizeFields.put("waist_length",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_waist_length)
            );
            sizeFields.put("belly_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_belly_circumference)
            );
            sizeFields.put("hip_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_hip_circumference)
            );
            sizeFields.put("thighs_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_thighs_circumference)
            );
            sizeFields.put("calf_circumference",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_calf_circumference)
            );
            sizeFields.put("side_length",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_side_length)
            );
            sizeFields.put("thigh_length_1_2",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_thigh_length_1_2)
            );
            sizeFields.put("leg_length_to_knee",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_side_length_to_knee)
            );
            sizeFields.put("side_length_3_4",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_side_length_3_4)
            );
            sizeFields.put("inner_leg_length",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_inner_leg_length)
            );
            sizeFields.put("top",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_top)
            );
            sizeFields.put("trousers_skirt",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_trousers_skirt)
            );
            sizeFields.put("shoe_size",
                    (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.size_note_field_shoe_size)
            );

            // How-to labels exist only for the twenty length measurements; the three clothing-size
            // inputs have none.
            howtoTexts.put("field_head_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_head_circumference_howto));
            howtoTexts.put("field_shoulder_width_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_shoulder_width_howto));
            howtoTexts.put("field_chest_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_chest_circumference_howto));
            howtoTexts.put("field_chest_depth_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_chest_depth_howto));
            howtoTexts.put("field_back_width_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_back_width_howto));
            howtoTexts.put("field_back_lengh_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_back_length_howto));
            howtoTexts.put("field_waist_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_waist_circumference_howto));
            howtoTexts.put("field_waist_length_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_waist_length_howto));
            howtoTexts.put("field_belly_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_belly_circumference_howto));
            howtoTexts.put("field_upper_arm_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_upper_arm_circumference_howto));
            howtoTexts.put("field_arm_length_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_arm_length_howto));
            howtoTexts.put("field_arm_length_3_4_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_arm_length_3_4_howto));
            howtoTexts.put("field_hip_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_hip_circumference_howto));
            howtoTexts.put("field_thighs_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_thighs_circumference_howto));
            howtoTexts.put("field_calf_circumference_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_calf_circumference_howto));
            howtoTexts.put("field_side_length_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_side_length_howto));
            howtoTexts.put("field_thigh_length_1_2_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_thigh_length_1_2_howto));
            howtoTexts.put("field_side_length_to_knee_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_side_length_to_knee_howto));
            howtoTexts.put("field_side_length_3_4_howto", (RegularFontTextView) v.findViewById(R.id.size_note_field_side_length_3_4_howto));
            howtoTexts.put("field_inner_leg_length", (RegularFontTextView) v.findViewById(R.id.size_note_field_inner_leg_length_howto));

            // Hip circumference is grouped with the upper-body section here, so its value alone is
            // enough to keep that section visible.
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_head_circumference),
                    v.findViewById(R.id.size_note_row_head_circumference)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_shoulder_width),
                    v.findViewById(R.id.size_note_row_shoulder_width)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_chest_circumference),
                    v.findViewById(R.id.size_note_row_chest_circumference)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_chest_depth),
                    v.findViewById(R.id.size_note_row_chest_depth)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_back_width),
                    v.findViewById(R.id.size_note_row_back_width)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_back_length),
                    v.findViewById(R.id.size_note_row_back_length)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_waist_circumference),
                    v.findViewById(R.id.size_note_row_waist_circumference)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_waist_length),
                    v.findViewById(R.id.size_note_row_waist_length)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_belly_circumference),
                    v.findViewById(R.id.size_note_row_belly_circumference)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_upper_arm_circumference),
                    v.findViewById(R.id.size_note_row_upper_arm_circumference)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_arm_length),
                    v.findViewById(R.id.size_note_row_arm_length)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_arm_length_3_4),
                    v.findViewById(R.id.size_note_row_arm_length_3_4)
            );
            upperBodyRows.put(
                    v.findViewById(R.id.size_note_field_hip_circumference),
                    v.findViewById(R.id.size_note_row_hip_circumference)
            );

            // Lower-body rows; updateFieldVisibility evaluates this section separately from the
            // upper-body and clothing sections.
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_thighs_circumference),
                    v.findViewById(R.id.size_note_row_thighs_circumference)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_calf_circumference),
                    v.findViewById(R.id.size_note_row_calf_circumference)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_side_length),
                    v.findViewById(R.id.size_note_row_side_length)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_thigh_length_1_2),
                    v.findViewById(R.id.size_note_row_thigh_length_1_2)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_side_length_to_knee),
                    v.findViewById(R.id.size_note_row_side_length_to_knee)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_side_length_3_4),
                    v.findViewById(R.id.size_note_row_side_length_3_4)
            );
            lowerBodyRows.put(
                    v.findViewById(R.id.size_note_field_inner_leg_length),
                    v.findViewById(R.id.size_note_row_inner_leg_length)
            );

            // Clothing rows for top, trousers or skirt, and shoe size, which take sizes rather
            // than measured lengths.
            clothingRows.put(
                    v.findViewById(R.id.size_note_field_top),
                    v.findViewById(R.id.size_note_row_top)
            );
            clothingRows.put(
                    v.findViewById(R.id.size_note_field_trousers_skirt),
                    v.findViewById(R.id.size_note_row_trousers_skirt)
            );
            clothingRows.put(
                    v.findViewById(R.id.size_note_field_shoe_size),
                    v.findViewById(R.id.size_note_row_shoe_size)
            );

            // The raw map is cast to Set<String>; every key put above is a String, so the cast
            // holds.
            for (String fieldName : (Set<String>)howtoTexts.keySet()) {
                ((TextView) howtoTexts.get(fieldName)).setOnClickListener(
                        new NoteNavigationClickListener(this, fieldName, 2)
                );
            }

            v.findViewById(R.id.notes_size_notes_edit).setOnClickListener(
                    new NoteActionClickListener(
                            this,
                            0
                    )
            );

            // An existing note opens in display mode, which allows pager swiping on the host, if one is attached.
            if (this.getArguments().containsKey("noteId")) {
                noteId = getArguments().getString("noteId");
                isNewNote = false;
                if (host != null) {
                    host.setSwipeEnabled(true);
                }
                // A missing id makes n null, and the n.getText() call below then throws into the
                // outer catch, which closes the activity.
                Note n = SyncManager.getInstance().getNotes().get(noteId);
                if (n.getText() != null) {
                    noteTextField.setText(n.getText());
                } else {
                    noteTextField.setText("");
                }

                // The text field is filled before this type check, but a wrong type still throws
                // and ends the activity through the outer catch.
                if (!(n instanceof SizeNote)) {
                    throw new Exception("This is not a size note!");
                }
                sizeNote = (SizeNote)n;

                nameInput.setText(n.getName());

                // Only non-empty stored values are written, so fields without a stored size keep
                // their layout hints.
                for (String fieldName : (Set<String>) sizeFields.keySet()) {
                    if (!TextUtils.isEmpty(sizeNote.getSize(fieldName))) {
                        ((NoMultipleWhitespacesNoIllegalEditText) sizeFields.get(fieldName)).setText(
                                sizeNote.getSize(fieldName)
                        );
                    }
                }

                // This header is built from the note's name; in display mode,
                // updateFieldVisibility at the end of this method rebuilds it from nameInput,
                // which holds the same name.
                headerText.setText(
                        String.format(
                                getString(R.string.size_note_header),
                                sizeNote.getName()
                        ) + (
                                (sizeNote != null && sizeNote.isArchived())
                                        ? " " + getString(R.string.archived_mark)
                                        : ""
                        )
                );

                // The note's own unit takes precedence over the preference, so a note saved in
                // inches still shows inches after the preference changes; a note without a unit
                // falls back to "cm".
                if (sizeNote.hasUnit()) {
                    unit = sizeNote.getSize("unit");
                } else {
                    unit = "cm";
                }

                // Must follow the sizeNote assignment, because updateLatestUpdateText reads
                // sizeNote.getUpdated().
                updateLatestUpdateText();

                // Archived notes lose both the edit icon and its label, so the user has no way to
                // leave display mode for them.
                if (n.isArchived()) {
                    editButton.setVisibility(View.GONE);
                    editButtonWord.setVisibility(View.GONE);
                }
            }
            // Runs after the note is loaded, so the unit label switch uses the note's unit rather
            // than only the preference; with "cm", the label text from the layout is left as it
            // is.
            if ("in".equals(unit)) {
                try {
                    // Lists the unit labels of all twenty length inputs; the clothing inputs have
                    // no unit label and are not in this list.
                    Integer[] unitViewList = {
                            R.id.size_note_field_head_circumference_unit,
                            R.id.size_note_field_shoulder_width_unit,
                            R.id.size_note_field_chest_circumference_unit,
                            R.id.size_note_field_chest_depth_unit,
                            R.id.size_note_field_back_width_unit,
                            R.id.size_note_field_back_length_unit,
                            R.id.size_note_field_waist_circumference_unit,
                            R.id.size_note_field_waist_length_unit,
                            R.id.size_note_field_belly_circumference_unit,
                            R.id.size_note_field_upper_arm_circumference_unit,
                            R.id.size_note_field_arm_length_unit,
                            R.id.size_note_field_arm_length_3_4_unit,
                            R.id.size_note_field_hip_circumference_unit,
                            R.id.size_note_field_thighs_circumference_unit,
                            R.id.size_note_field_calf_circumference_unit,
                            R.id.size_note_field_side_length_unit,
                            R.id.size_note_field_thigh_length_1_2_unit,
                            R.id.size_note_field_side_length_to_knee_unit,
                            R.id.size_note_field_side_length_3_4_unit,
                            R.id.size_note_field_inner_leg_length_unit
                    };
                    // The loop unboxes each Integer id to int for findViewById.
                    for (int viewId : unitViewList) {
                        ((TextView) v.findViewById(viewId)).setText(
                                R.string.unit_in);
                    }
                } catch (Exception e) {
                    // A failure while relabelling units is logged but does not stop view creation,
                    // unlike failures in the outer try.
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            // setOnClickListener keeps only one listener per view, so after this call editButton
            // reacts through the listener created here.
            editButton.setOnClickListener(
                    new NoteActionClickListener(
                            this,
                            1
                    )
            );

            // The same kind of touch listener is attached to each measurement input, to the text
            // field and to the scroll view, each with a different int argument.
            for (NoMultipleWhitespacesNoIllegalEditText field : (Collection<NoMultipleWhitespacesNoIllegalEditText>) sizeFields.values()) {
                field.setOnTouchListener(
                        new KeyboardHideTouchListener(
                                this,
                                0
                        )
                );
            }
            noteTextField.setOnTouchListener(
                    new KeyboardHideTouchListener(
                            this,
                            1
                    )
            );

            // Must come after the inputs are filled, because display mode hides each row whose
            // input is still empty; for a new note all rows are shown.
            updateFieldVisibility();
            v.findViewById(R.id.size_note_scrollview).setOnTouchListener(
                    new KeyboardHideTouchListener(
                            this,
                            2
                    )
            );

            return v;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
            return null;
        }
    }

    /**
     * Clearing host prevents a detached fragment from keeping a reference to its activity.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Exceptions from initContext are swallowed, so a failed session setup never blocks resuming.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            SyncSession.getLoginSession().initContext(getActivity());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Throws when the fragment is detached, because both branches need the activity or its
     * context.
     */
    public final void finishWithConfirmation() throws Exception {
        if (getActivity() == null) {
            throw new Exception();
        }
        // New notes ask for confirmation in a dialog whose yes and no buttons each get a
        // NoteNavigationClickListener2 with a different int argument; existing notes finish at
        // once.
        if (isNewNote) {
            AlertDialogBuilder noIdeaWhatToDoDialog = new AlertDialogBuilder(
                    getContext()
            );

            noIdeaWhatToDoDialog.setTitle(R.string.size_note_editing_warning_title);
            noIdeaWhatToDoDialog.setMessage(
                    R.string.size_note_editing_warning
            );

            // Non-cancelable, so back presses or outside taps cannot dismiss the dialog; only its
            // two buttons close it.
            noIdeaWhatToDoDialog.setCancelable(false);

            noIdeaWhatToDoDialog.setNegativeButton(
                    R.string.no_button,
                    new NoteNavigationClickListener2(
                            this,
                            0
                    )
            );
            noIdeaWhatToDoDialog.setPositiveButton(
                    R.string.yes_button,
                    new NoteNavigationClickListener2(
                            this,
                            1
                    )
            );
            noIdeaWhatToDoDialog.show();
        } else {
            // With a null noteId the activity finishes without an explicit result, and the caller
            // receives the default result.
            if (noteId != null) {
                Intent i = new Intent();
                i.putExtra("identifier", noteId);
                getActivity().setResult(
                        Activity.RESULT_OK,
                        i
                );
            }
            // Existing notes finish without a dialog, whether or not a result was set.
            getActivity().finish();
        }
    }

    /**
     * Builds the "latest update" line from sizeNote's updated timestamp using separate date and
     * time formats; any exception, such as a null sizeNote, hides the line and is logged.
     */
    public final void updateLatestUpdateText() {
        try {
            // A timestamp of zero or less means there is no update to show, so the line is hidden.
            if (sizeNote.getUpdated() > 0) {
                // getUpdated is treated as seconds and multiplied by 1000 to get the milliseconds
                // that Date expects; for example 1500 becomes 1,500,000 ms after the epoch.
                Date latestUpdate = new Date(
                        sizeNote.getUpdated() * 1000
                );
                // The date pattern comes from a string resource, with the month-first variant
                // chosen when AppUtils reports a month-first convention.
                DateFormat sd = new SimpleDateFormat(
                        getString(
                                (
                                        AppUtils.getInstance().isMonthFirst()
                                                ? R.string.date_format_date_only_month_first
                                                : R.string.date_format_date_only
                                )
                        ),
                        Locale.getDefault()
                );
                DateFormat st = new SimpleDateFormat(
                        getString(R.string.latest_update_time_format),
                        Locale.getDefault()
                );
                // The date and time strings fill, in that order, the two placeholders of the
                // latest_update_format resource.
                latestUpdateText.setText(
                        String.format(
                                getString(R.string.latest_update_format),
                                sd.format(latestUpdate),
                                st.format(latestUpdate)
                        )
                );
                latestUpdateText.setVisibility(View.VISIBLE);
            } else {
                latestUpdateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            latestUpdateText.setVisibility(View.GONE);
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Applies the current mode to the whole screen, and in display mode it also decides visibility
     * from what the inputs hold right now, so callers should run it after changing isNewNote or
     * the field contents.
     */
    public final void updateFieldVisibility() {
        // Editing mode shows every section, row and how-to label, so the user can fill in any
        // measurement.
        if (this.isNewNote) {
            lowerBodyRow.setVisibility(View.VISIBLE);
            upperBodyRow.setVisibility(View.VISIBLE);
            clothingRow.setVisibility(View.VISIBLE);

            for (View row : (Collection<View>) upperBodyRows.values()) {
                row.setVisibility(View.VISIBLE);
            }
            for (View row : (Collection<View>) lowerBodyRows.values()) {
                row.setVisibility(View.VISIBLE);
            }
            for (View row : (Collection<View>) clothingRows.values()) {
                row.setVisibility(View.VISIBLE);
            }
            for (TextView howto : (Collection<TextView>) howtoTexts.values()) {
                howto.setVisibility(View.VISIBLE);
            }

            // The check icon and save label replace the pencil and edit label while editing.
            Glide
                    .with(getContext())
                    .load(R.drawable.check_red)
                    .into(editButton);
            editButtonWord.setText(R.string.save_button);
            headerText.setText(R.string.size_note_header_no_name);

            // The name input is shown only while editing; display mode makes it INVISIBLE and
            // shows the name in the header instead.
            nameInput.setVisibility(View.VISIBLE);
            noteTextField.setHint(R.string.size_note_text_field_hint);
        } else {
            // Only rows with a value are shown, and a section only if one of its rows is
            boolean rowVisible = false;
            // A row counts as filled only when its trimmed text is non-empty; for example, if only
            // waist circumference holds "70", the upper-body section shows that one row and the
            // other two sections are hidden.
            for (Object ro : upperBodyRows.keySet()) {
                NoMultipleWhitespacesNoIllegalEditText edit = (NoMultipleWhitespacesNoIllegalEditText)ro;
                // trim() makes a value made only of spaces count as empty, so its row is hidden.
                if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
                    ((View) upperBodyRows.get(ro)).setVisibility(View.VISIBLE);
                    rowVisible = true;
                } else {
                    ((View) upperBodyRows.get(ro)).setVisibility(View.GONE);
                }
            }
            if (rowVisible) {
                upperBodyRow.setVisibility(View.VISIBLE);
            } else {
                upperBodyRow.setVisibility(View.GONE);
            }
            // The flag is reset before each section so that one filled section cannot keep another
            // section visible.
            rowVisible = false;
            for (Object ro : lowerBodyRows.keySet()) {
                NoMultipleWhitespacesNoIllegalEditText edit = (NoMultipleWhitespacesNoIllegalEditText)ro;
                if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
                    ((View) lowerBodyRows.get(ro)).setVisibility(View.VISIBLE);
                    rowVisible = true;
                } else {
                    ((View) lowerBodyRows.get(ro)).setVisibility(View.GONE);
                }
            }
            if (rowVisible) {
                lowerBodyRow.setVisibility(View.VISIBLE);
            } else {
                lowerBodyRow.setVisibility(View.GONE);
            }
            rowVisible = false;
            for (Object ro : clothingRows.keySet()) {
                NoMultipleWhitespacesNoIllegalEditText edit = (NoMultipleWhitespacesNoIllegalEditText)ro;
                if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
                    ((View) clothingRows.get(ro)).setVisibility(View.VISIBLE);
                    rowVisible = true;
                } else {
                    ((View) clothingRows.get(ro)).setVisibility(View.GONE);
                }
            }
            if (rowVisible) {
                clothingRow.setVisibility(View.VISIBLE);
            } else {
                clothingRow.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE hides the how-to labels while keeping the space they take
            // in the layout.
            for (TextView howto : (Collection<TextView>) howtoTexts.values()) {
                howto.setVisibility(View.INVISIBLE);
            }

            Glide
                    .with(getContext())
                    .load(R.drawable.pencil_red)
                    .into(editButton);
            editButtonWord.setText(R.string.edit);
            // The header is rebuilt from nameInput's current text, so a name typed while editing
            // shows up here, with the archived mark when the loaded note is archived.
            headerText.setText(
                    String.format(
                            getString(R.string.size_note_header),
                            nameInput.getText().toString()
                    )
                            + ((sizeNote != null && sizeNote.isArchived())
                                ? " " + getString(R.string.archived_mark)
                                : ""
                            )
            );

            // The name input is kept INVISIBLE rather than GONE, so it still holds its text for
            // the header.
            nameInput.setVisibility(View.INVISIBLE);
            // Hints are cleared so that empty inputs do not show placeholder text in display mode;
            // an exception on one field is logged and the loop continues with the next.
            for (EditText field : sizeFields.values()) {
                try {
                    field.setHint("");
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            noteTextField.setHint("");
        }

        // Focus is cleared in both modes so that no input keeps the cursor after the mode changes.
        for (EditText field : sizeFields.values()) {
            if (field.hasFocus()) {
                field.clearFocus();
            }
        }

        // Clearing focus on the free-text field is wrapped separately so that a failure is only
        // logged.
        try {
            if (noteTextField.hasFocus()) {
                noteTextField.clearFocus();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
