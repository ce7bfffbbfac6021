/*
 * Turns touches on the note editor's fields into taps and acts on them by mode. Mode 0 opens a
 * magazine chooser dialog, mode 1 opens a book chooser dialog, and any other mode opens the URL
 * field's link in a browser. Each instance stores the ACTION_DOWN position in downX and downY. The
 * next ACTION_UP counts as a tap only when isTap finds both moves within 200 pixels. The chooser
 * dialogs fill their auto-complete fields with suggestions gathered from every stored note. They
 * pass the nested suggestion maps to SuggestionFocusListener and YearFocusListener, which narrow
 * one field's dropdown by what the earlier field holds.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.dialog.DialogDismissClickListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FontSpinnerAdapter;
import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import androidx.appcompat.app.AlertDialog;

public final class PatternDialogTouchListener implements View.OnTouchListener {

    /**
     * These hold the position of the last ACTION_DOWN, in the view's own coordinates. They are
     * kept between events so that the following ACTION_UP can be measured against them.
     */
    public float downX;
    public float downY;
    /**
     * The same mode value picks the branch both in onTouch and in isTap.
     */
    public final int mode;

    /**
     * The fragment supplies the edit-mode flag, the current values, the input fields and the
     * context for the dialogs and intents.
     */
    public final NoteWithPhotosFragment owner;

    public PatternDialogTouchListener(NoteWithPhotosFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                // Outside edit mode the chooser field takes in every touch and ignores it.
                // Returning true keeps the view itself from handling the touch.
                if (!owner.editModeFlag) {
                    return true;
                }

                try {
                    switch (event.getAction()) {
                        // Returning true for ACTION_DOWN is what makes the view keep sending the
                        // rest of the gesture, including the ACTION_UP that opens the dialog.
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            float upX = event.getX();
                            float upY = event.getY();

                            // A drag is not a tap. For example, down at (10, 10) and up at (150,
                            // 250) gives diffY 240, which is over 200, so no dialog opens.
                            if (!isTap(downX, upX, downY, upY)) {
                                return true;
                            }

                            try {
                                // Hide keyboard before dialog is shown
                                AppUtils.getInstance().hideKeyboard(owner.getContext(), owner.magazineInput);

                                // ######### Create magazine chooser #########
                                // Get magazine chooser view
                                final LayoutInflater inflater = owner.getLayoutInflater();
                                // The view is inflated without a parent because the dialog
                                // provides its own container once setView is called.
                                final View magazineContentView = inflater.inflate(R.layout.dialog_choose_magazine, null);
                                // These views all come from the inflated dialog layout, not from
                                // the fragment's own layout.
                                final Button magazineCancelButton = (Button) magazineContentView.findViewById(R.id.edit_sewing_supply_sewing_pattern_dialog_choose_magazine_button_cancel);
                                final Button magazineOkButton = (Button) magazineContentView.findViewById(R.id.edit_sewing_supply_sewing_pattern_dialog_choose_magazine_button_ok);
                                final FontedAutoCompleteTextView magazineTitleField = (FontedAutoCompleteTextView) magazineContentView.findViewById(R.id.sewing_supply_sewing_pattern_dialog_choose_magazine);
                                final FontedAutoCompleteTextView magazineEditionField = (FontedAutoCompleteTextView) magazineContentView.findViewById(R.id.sewing_supply_sewing_pattern_dialog_choose_magazine_edition);
                                final FontedAutoCompleteTextView magazineYearField = (FontedAutoCompleteTextView) magazineContentView.findViewById(R.id.sewing_supply_sewing_pattern_dialog_choose_year);
                                // The fields start from the fragment's current values. A null or
                                // empty value becomes an empty string, so no literal "null"
                                // appears in the field.
                                magazineTitleField.setText(TextUtils.isEmpty(owner.magazineTitle) ? "" : owner.magazineTitle);
                                magazineEditionField.setText(TextUtils.isEmpty(owner.magazineEdition) ? "" : owner.magazineEdition);
                                magazineYearField.setText(TextUtils.isEmpty(owner.magazineYear) ? "" : owner.magazineYear);

                                // Create dialog
                                final AlertDialog.Builder magazineDialogBuilder = new AlertDialog.Builder(owner.getContext());
                                magazineDialogBuilder.setView(magazineContentView);
                                magazineDialogBuilder.setTitle(null);
                                // With this setting, the back button and touches outside the
                                // dialog do not dismiss it. Only the two buttons close it.
                                magazineDialogBuilder.setCancelable(false);
                                final AlertDialog magazineDialog = magazineDialogBuilder.create();

                                // If building suggestions fails, the error is logged and the
                                // dialog still opens, perhaps with only part of its suggestions
                                // set up.
                                try {
                                    // Load magazine drop down suggestions
                                    // Prepare title suggestions table with year and edition suggestions
                                    HashMap suggests = new HashMap();
                                    ArrayList titleList = new ArrayList();
                                    String[] items = owner.getResources().getStringArray(R.array.magazine_suggestions);

                                    // Add default suggestions
                                    int cnt = items.length;
                                    // Repeated entries in the resource array are kept only once.
                                    // Each one gets an empty edition map, so the note pass below
                                    // can add editions under it.
                                    for (int i = 0; i < cnt; i++) {
                                        if (!suggests.containsKey(items[i])) {
                                            suggests.put(items[i], new HashMap());
                                            titleList.add(items[i]);
                                        }
                                    }
                                    // The default titles are sorted here, apart from the note
                                    // titles, so the two groups stay separate in the final list.
                                    Collections.sort(titleList);

                                    // Parse entered items field by field
                                    ArrayList noteTitleList = new ArrayList();
                                    Collection<Note> notes = SyncManager.getInstance().getNotes().values();

                                    // Each loop pass reads one note's magazine, edition and year
                                    // fields, and fills in any level of suggests that is still
                                    // missing.
                                    for (Note note : notes) { // For each note
                                        // Only sewing pattern notes with a non-empty magazine
                                        // title add anything. A title that is also a default still
                                        // records its editions and years under the default's map.
                                        if (note instanceof SewingPatternSewingSupply && !TextUtils.isEmpty(((SewingPatternSewingSupply) note).getField("pattern_magazine"))) {
                                            if (!suggests.containsKey(((SewingPatternSewingSupply) note).getField("pattern_magazine"))) {
                                                suggests.put(((SewingPatternSewingSupply) note).getField("pattern_magazine"), new HashMap());
                                                noteTitleList.add(((SewingPatternSewingSupply) note).getField("pattern_magazine"));
                                            }
                                            // An edition entry is created the first time it is
                                            // seen. A year is added only when it is non-empty and
                                            // not already in that edition's list. So two notes
                                            // with the same title, edition and year give one year
                                            // entry.
                                            if (!TextUtils.isEmpty(((SewingPatternSewingSupply) note).getField("pattern_mag_edition"))) {
                                                if (!((HashMap) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_magazine"))).containsKey(((SewingPatternSewingSupply) note).getField("pattern_mag_edition"))) {
                                                    ((HashMap) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_magazine"))).put(((SewingPatternSewingSupply) note).getField("pattern_mag_edition"), new ArrayList());
                                                }

                                                if (!TextUtils.isEmpty(((SewingPatternSewingSupply) note).getField("pattern_mag_year")) && !((ArrayList) ((HashMap) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_magazine"))).get(((SewingPatternSewingSupply) note).getField("pattern_mag_edition"))).contains(((SewingPatternSewingSupply) note).getField("pattern_mag_year"))) {
                                                    ((ArrayList) ((HashMap) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_magazine"))).get(((SewingPatternSewingSupply) note).getField("pattern_mag_edition"))).add(((SewingPatternSewingSupply) note).getField("pattern_mag_year"));
                                                }
                                            }
                                        }
                                    }

                                    // Add note suggestions to drop down
                                    // Add suggestions
                                    if (noteTitleList.size() > 0) {
                                        // The extra click listener goes on the title field only
                                        // when the notes added titles. With defaults alone the
                                        // field keeps its normal click behavior.
                                        Collections.sort(noteTitleList);
                                        magazineTitleField.setOnClickListener(new AutoCompleteDropdownClickListener(magazineTitleField, 0));
                                    }
                                    // Note titles go in front of the defaults, and each group
                                    // stays sorted on its own. For example, defaults B, A and a
                                    // note title C give the list C, A, B.
                                    titleList.addAll(0, noteTitleList);

                                    // The title list is copied into a String array for the
                                    // adapter. The 10 is passed on as it is.
                                    magazineTitleField.setAdapter(new FontSpinnerAdapter(this.owner.getActivity(), (String[]) titleList.toArray(new String[titleList.size()]), 10));
                                    // When the edition field gains or loses focus, this listener
                                    // fills its dropdown with the sorted editions stored under the
                                    // typed title.
                                    magazineEditionField.setOnFocusChangeListener(new SuggestionFocusListener(this, magazineTitleField, suggests, magazineEditionField, 0));
                                    // The year field looks up years by both the typed title and
                                    // the typed edition, so it gets both fields and the full map.
                                    magazineYearField.setOnFocusChangeListener(new YearFocusListener(this, magazineTitleField, magazineEditionField, suggests, magazineYearField));

                                } catch (Exception e) {
                                    // Log exception
                                    AppResourceHolder.getInstance().logException(e);
                                }

                                // Add listeners
                                magazineCancelButton.setOnClickListener(new DialogDismissClickListener(magazineDialog, 22));
                                // The OK button gets all three fields and the dialog, so it reads
                                // the chosen values there rather than from this listener.
                                magazineOkButton.setOnClickListener(new NoteDialogSaveListener(this, magazineTitleField, magazineEditionField, magazineYearField, magazineDialog));

                                // Show dialog and adjust size
                                magazineDialog.show();
                                try {
                                    // Dividing pixels by density gives the screen width in dp. For
                                    // example, 1080 pixels at density 3 is 360 dp, which is not
                                    // over 400, so the dialog gets 350 dp.
                                    if (owner.getResources().getDisplayMetrics().widthPixels / owner.getResources().getDisplayMetrics().density > 400) {
                                        magazineDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(400), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        magazineDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(350), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                } catch (Exception e) {
                                    // Keep default dialog size on failure
                                }
                            } catch (Exception e) {
                                // Log exception
                                AppResourceHolder.getInstance().logException(e);
                            }

                            // The tap is consumed even if building the dialog failed and was
                            // logged.
                            return true;
                        }
                        default:
                            return true;
                    }
                } catch (Exception e) {
                    // Log exception
                    AppResourceHolder.getInstance().logException(e);
                }
                // This is reached only after an exception in the event handling was logged. The
                // touch is still reported as handled.
                return true;
            // This branch follows the magazine branch step for step, but for the book chooser,
            // where titles are narrowed by author.
            case 1:
                if (!owner.editModeFlag) {
                    return true;
                }

                try {
                    // As in mode 0, ACTION_DOWN must be consumed so that the matching ACTION_UP
                    // arrives.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            float upX = event.getX();
                            float upY = event.getY();

                            if (!isTap(downX, upX, downY, upY)) {
                                return true;
                            }

                            try {
                                // Hide keyboard before dialog is shown
                                AppUtils.getInstance().hideKeyboard(owner.getContext(), owner.bookInput);

                                // ######### Create book chooser #########
                                // Get book chooser view
                                final LayoutInflater inflater = owner.getLayoutInflater();
                                final View bookContentView = inflater.inflate(R.layout.dialog_choose_book, null);
                                final Button bookCancelButton = (Button) bookContentView.findViewById(R.id.edit_sewing_supply_sewing_pattern_dialog_choose_book_button_cancel);
                                final Button bookOkButton = (Button) bookContentView.findViewById(R.id.edit_sewing_supply_sewing_pattern_dialog_choose_book_button_ok);
                                FontedAutoCompleteTextView bookTitleField = (FontedAutoCompleteTextView) bookContentView.findViewById(R.id.sewing_supply_sewing_pattern_dialog_choose_book_title);
                                FontedAutoCompleteTextView bookAuthorField = (FontedAutoCompleteTextView) bookContentView.findViewById(R.id.sewing_supply_sewing_pattern_dialog_choose_book_author);
                                // The dialog fields start from the fragment's current book title
                                // and author, with null or empty turned into an empty string.
                                bookTitleField.setText(TextUtils.isEmpty(owner.bookTitle) ? "" : owner.bookTitle);
                                bookAuthorField.setText(TextUtils.isEmpty(owner.bookAuthor) ? "" : owner.bookAuthor);

                                // Create dialog
                                final AlertDialog.Builder bookDialogBuilder = new AlertDialog.Builder(owner.getContext());
                                bookDialogBuilder.setView(bookContentView);
                                bookDialogBuilder.setTitle(null);
                                bookDialogBuilder.setCancelable(false);
                                final AlertDialog bookDialog = bookDialogBuilder.create();

                                // A failure while building suggestions is logged, and the dialog
                                // still opens.
                                try {
                                    // Load book drop down suggestions
                                    // Prepare authors table with title suggestions
                                    HashMap suggests = new HashMap();
                                    ArrayList authorList = new ArrayList();

                                    // Parse entered items field by field
                                    Collection<Note> notes = SyncManager.getInstance().getNotes().values();

                                    for (Note note : notes) { // For each note
                                        // Only sewing pattern notes with a non-empty author add
                                        // anything. A note with an author but no title still adds
                                        // the author.
                                        if (note instanceof SewingPatternSewingSupply && !TextUtils.isEmpty(((SewingPatternSewingSupply) note).getField("pattern_book_author"))) {
                                            if (!suggests.containsKey(((SewingPatternSewingSupply) note).getField("pattern_book_author"))) {
                                                suggests.put(((SewingPatternSewingSupply) note).getField("pattern_book_author"), new ArrayList());
                                                authorList.add(((SewingPatternSewingSupply) note).getField("pattern_book_author"));
                                            }

                                            // A title is added under its author only when it is
                                            // non-empty and not already listed. This keeps each
                                            // author's list free of duplicates.
                                            if (!TextUtils.isEmpty(((SewingPatternSewingSupply) note).getField("pattern_book_title")) && !((ArrayList) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_book_author"))).contains(((SewingPatternSewingSupply) note).getField("pattern_book_title"))) {
                                                ((ArrayList) suggests.get(((SewingPatternSewingSupply) note).getField("pattern_book_author"))).add(((SewingPatternSewingSupply) note).getField("pattern_book_title"));
                                            }
                                        }
                                    }

                                    // Add note suggestions to drop down
                                    // Add suggestions
                                    if (authorList.size() > 0) {
                                        Collections.sort(authorList);
                                        // The click listener is attached only when at least one
                                        // author was found.
                                        bookAuthorField.setOnClickListener(new AutoCompleteDropdownClickListener(bookAuthorField, 1));
                                    }

                                    // With no authors found, the adapter gets an empty array, so
                                    // no dropdown entries appear.
                                    bookAuthorField.setAdapter(new FontSpinnerAdapter(this.owner.getActivity(), (String[]) authorList.toArray(new String[authorList.size()]), 10));
                                    // Mode 1 of SuggestionFocusListener sorts the typed author's
                                    // title list in place, then shows it in the title field's
                                    // dropdown.
                                    bookTitleField.setOnFocusChangeListener(new SuggestionFocusListener(this, bookAuthorField, suggests, bookTitleField, 1));

                                } catch (Exception e) {
                                    // Log exception
                                    AppResourceHolder.getInstance().logException(e);
                                }

                                // Add listeners
                                bookCancelButton.setOnClickListener(new DialogDismissClickListener(bookDialog, 23));
                                // The OK button gets both fields and the dialog, with mode 2.
                                bookOkButton.setOnClickListener(new NoteItemActionListener(this, bookTitleField, bookAuthorField, bookDialog, 2));

                                // Show dialog and adjust size
                                bookDialog.show();
                                try {
                                    if (owner.getResources().getDisplayMetrics().widthPixels / owner.getResources().getDisplayMetrics().density > 400) {
                                        bookDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(400), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        bookDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(350), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                } catch (Exception e) {
                                    // Keep default dialog size on failure
                                }
                            } catch (Exception e) {
                                // Log exception
                                AppResourceHolder.getInstance().logException(e);
                            }

                            return true;
                        }
                        default:
                            return true;
                    }
                } catch (Exception e) {
                    // Log exception
                    AppResourceHolder.getInstance().logException(e);
                }
                return true;
            // This branch works the other way round: it opens a link only when the fragment is not
            // in edit mode.
            default:
                // URL field tapped outside of edit mode
                if (owner.editModeFlag) {
                    // Returning false in edit mode lets the URL field handle the touch itself, so
                    // the text can still be edited.
                    return false;
                }

                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            // The down position is only recorded here. The method then falls
                            // through to the final return true.
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            float upX = event.getX();
                            float upY = event.getY();

                            if (!isTap(downX, upX, downY, upY)) {
                                return true;
                            }

                            // Open web link if URL field content is valid
                            String url = owner.urlInput.getText().toString().trim();

                            // Nothing happens when the text does not match the platform's web URL
                            // pattern, or when the field is empty.
                            if (Patterns.WEB_URL.matcher(url).matches()) {
                                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                                    url = "http://" + url;
                                }

                                // ACTION_VIEW with the URL as data lets the system pick an app to
                                // open it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(url));
                                owner.startActivity(browserIntent);
                            }

                            break;
                        }
                    }
                } catch (Exception e) {
                    // Errors here are logged, for example when no app can open the link, and the
                    // touch still counts as handled.
                    AppResourceHolder.getInstance().logException(e);
                }

                return true;
        }
    }

    /**
     * A touch counts as a tap when the finger moved at most 200 pixels on each axis. Exactly 200
     * still counts, but 201 on either axis does not. All three modes use the same rule.
     */
    public boolean isTap(float downX, float upX, float downY, float upY) {
        switch (mode) {
            case 0:
                float diffX = Math.abs(downX - upX);
                float diffY = Math.abs(downY - upY);

                if (diffX > 200 || diffY > 200) {
                    return false;
                }

                return true;
            case 1:
                diffX = Math.abs(downX - upX);
                diffY = Math.abs(downY - upY);

                if (diffX > 200 || diffY > 200) {
                    return false;
                }

                return true;
            default:
                diffX = Math.abs(downX - upX);
                diffY = Math.abs(downY - upY);

                if (diffX > 200 || diffY > 200) {
                    return false;
                }

                return true;
        }
    }

}
