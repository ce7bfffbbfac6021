package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.core.PreloadDefaults;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FontSpinnerAdapter;
import app.views.PagerLockListener;
import app.views.SpaceTokenizer;

import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Shows or edits one purchase list note. isNewNote doubles as the edit-mode flag: true shows the
 * name input, add button and hints, while false shows the stored note read-only.
 */
public class PurchaseListNoteFragment extends Fragment implements PreloadDefaults {

	// Condition: is a new note or is being edited
	public boolean isNewNote = true;
	// Prevent double calls in some cases
	public boolean hasResumed = false;
	/**
	 * Set only from the "noteId" argument. While it is null, closing in display mode sends no
	 * result back.
	 */
	public String noteIdentifier;

	// The activity that started this fragment
	public PagerLockListener swipeLocker;

	// GUI elements
	public TextView headerView;
	public FontedMultiAutoCompleteTextView nameInput;
	public NoMultipleWhitespacesNoIllegalEditText noteTextField;
	public TextView latestUpdateView;
	public ImageView editImage;
	public TextView editImageWord;
	public TableLayout itemTable;
	public Button addItemButton;

	// List for the rows in the item table
	public ArrayList<TableRow> itemRows;

	// Fixed units
	public LinkedHashMap<String, String> unitMap;

	// This only holds the given note on creation, it should be null if this note
	// is to be created!
	public PurchaseListNote note;

	/**
	 * A list containing all focusable input fields, for easy clear focus calls
	 */
	public final ArrayList focusableFields = new ArrayList<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement PagerLockListener, otherwise attaching throws and this fragment
		// cannot be used in any other activity.
		if (context instanceof PagerLockListener) {
			swipeLocker = (PagerLockListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement SometimesNotSwipableViewPager.UsesSometimesNotSwipableViewPager");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {

			// Inflate the layout for this fragment
			View fragmentView = inflater.inflate(R.layout.fragment_purchase_list_note, container, false);

			// Get name & text and handle them as new or existing note
			headerView = fragmentView.findViewById(R.id.purchase_list_note_header);
			latestUpdateView = fragmentView.findViewById(R.id.purchase_list_latest_update);
			editImage = fragmentView.findViewById(R.id.purchase_list_notes_edit);
			editImageWord = fragmentView.findViewById(R.id.purchase_list_notes_edit_word);

			// Display-mode icon. updateEditMode switches it to the check icon while editing.
			Glide.with(getContext()).load(R.drawable.pencil_red).into(editImage);

			nameInput = fragmentView.findViewById(R.id.purchase_list_name_input);

			// Set autocompletion
			nameInput.setAllowEmojis(true);
			String[] nameSuggestions = getResources().getStringArray(R.array.note_name_suggestions_purchase_list);
			FontSpinnerAdapter nameAdapter = new FontSpinnerAdapter(getActivity(), nameSuggestions, 5);

			nameInput.setAdapter(nameAdapter);
			// With a SpaceTokenizer, suggestions apply to each space-separated word instead of the
			// whole input.
			nameInput.setTokenizer(new SpaceTokenizer());

			// Get a possible name suggestion if there
			try {
				// A failure here is only logged, so a bad or missing suggestion never stops the
				// view from being built.
				if (getActivity().getIntent().hasExtra("nameSuggestion")) {
					nameInput.setText(getActivity().getIntent().getStringExtra("nameSuggestion"));
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			noteTextField = fragmentView.findViewById(R.id.purchase_list_text_field);
			noteTextField.setAllowEmojis(true);
			noteTextField.setDisableWhiteSpaceChecks(true);

			itemTable = fragmentView.findViewById(R.id.purchase_list_list);

			addItemButton = (Button) fragmentView.findViewById(R.id.purchase_list_add_button);
			addItemButton.setOnClickListener(new PurchaseListSaveListener(this, 0));

			// Must exist before the first addItemRow call, which appends every new row to this
			// list.
			itemRows = new ArrayList();

			// Fill unit spinner
			unitMap = new LinkedHashMap();
			// Keys are the localized labels shown in the spinner, values are the stored unit
			// codes. Insertion order is kept, so spinner position i is the i-th entry here.
			unitMap.put(getString(R.string.unit_m), "m");
			unitMap.put(getString(R.string.unit_cm), "cm");
			unitMap.put(getString(R.string.unit_pieces), "pieces");

			// Load and display data if there is an existing note

			/**
			 * LOAD DATA FROM DATABASE
			 */
			if (getArguments().containsKey("noteId")) {

				// Set the note identifier (required always)
				noteIdentifier = getArguments().getString("noteId");

				// This is not a new note
				isNewNote = false;

				// Existing notes open in display mode, which allows pager swiping until editing
				// starts.
				if (swipeLocker != null) {
					swipeLocker.setSwipeEnabled(true);
				}

				// If the id is unknown this is null and the next call throws, ending in the catch
				// that finishes the activity.
				Note dbNote = (Note) SyncManager.getInstance().getNotes().get(noteIdentifier);

				// Get the text
				if (dbNote.getText() != null) {

					noteTextField.setText(dbNote.getText());

				} else {
					noteTextField.setText("");
				}

				if (dbNote instanceof PurchaseListNote) {
					PurchaseListNote note = (PurchaseListNote) dbNote;
					this.note = note;
					nameInput.setText(dbNote.getName());
					headerView.setText(note.getName() + ((this.note != null && this.note.isArchived()) ? " " + getString(R.string.archived_mark) : ""));
				} else {
					// Any other note type is rejected, which also finishes the activity.
					throw new Exception("This is not a purchase list!");
				}

				// A note without items still gets one empty row, so the table is never empty on
				// load.
				ArrayList<PurchaseListItem> listItemRows = ((PurchaseListNote) dbNote).getItems();
				if (listItemRows != null && listItemRows.size() > 0) {
					for (PurchaseListItem item : listItemRows) {
						addItemRow(item);
					}
				} else {
					addItemRow(null);
				}

				// Load latest update from database and display
				updateLatestUpdate();

				// Remove editimage if the note is archived
				if (dbNote.isArchived()) {
					// Without the edit icon an archived note cannot be switched to edit mode.
					editImage.setVisibility(View.GONE);
					editImageWord.setVisibility(View.GONE);
				}

			} else {

				// Create first row
				addItemRow(null);

			}

			// Action 1 is the edit/save toggle. The add button uses action 0.
			editImage.setOnClickListener(new PurchaseListSaveListener(this, 1));

			// Disable accidental touches on the notefield
			noteTextField.setOnTouchListener(new EditableTouchListener(this, 0));

			// Runs here and once more on the first onResume.
			updateEditMode();

			return fragmentView;

		} catch (Exception e) {
			// Missing arguments, an unknown id or a wrong note type all end here. The hosting
			// activity is finished and no view is returned.
			AppResourceHolder.getInstance().logException(e);
			// Something is wrong, destroy this "not note"
			getActivity().finish();
			return null;
		}
	}

	@Override
	public void onDetach() {
		// Dropping the host reference makes later swipe-lock calls skip through their null checks.
		super.onDetach();

		// Notify swipe locker, the fragment is destroyed
		swipeLocker = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume redraws the edit mode, so later resumes keep the current state.
		if (!hasResumed) {
			hasResumed = true;
			updateEditMode();
		}
	}

	/**
	 * Adds a row with an empty item
	 * 
	 * @param item
	 *            If not null, the item data are inserted into the columns,
	 *            otherwise the columns are left empty
	 */
	public void addItemRow(PurchaseListItem item) {

		try {

			TableRow itemRow = (TableRow) getLayoutInflater().inflate(R.layout.purchase_list_add_item, itemTable, false);
			final EditText amountField = (EditText) itemRow.findViewById(R.id.purchase_list_add_item_amount);
			final AppCompatSpinner unitSpinner = (AppCompatSpinner) itemRow.findViewById(R.id.purchase_list_add_item_unit);
			final NoMultipleWhitespacesNoIllegalEditText itemNameField = (NoMultipleWhitespacesNoIllegalEditText) itemRow.findViewById(R.id.purchase_list_add_item_item_name);
			itemNameField.setAllowEmojis(true);
			final NoMultipleWhitespacesNoIllegalEditText itemPropertiesField = (NoMultipleWhitespacesNoIllegalEditText) itemRow.findViewById(R.id.purchase_list_add_item_item_properties);
			itemPropertiesField.setAllowEmojis(true);

			// List of all input views of the row
			ArrayList editTextOfRow = new ArrayList<>();
			// Every input of the row, the spinner included, gets the same touch listener (action
			// 1).
			editTextOfRow.add(amountField);
			editTextOfRow.add(itemNameField);
			editTextOfRow.add(itemPropertiesField);
			// The spinner is kept out of focusableFields because every loop over that list casts
			// its entries to EditText.
			editTextOfRow.add(unitSpinner);

			// Set the touch listener on all input views of the row
			for (Iterator n = editTextOfRow.iterator(); n.hasNext();) {
				((View) n.next()).setOnTouchListener(new EditableTouchListener(this, 1));
			}

			// Add all those new to a list for cleaner clearing focus calls
			focusableFields.add(amountField);
			focusableFields.add(itemNameField);
			focusableFields.add(itemPropertiesField);

			// Spinner entries follow unitMap order, which the position search below relies on.
			ArrayAdapter spinnerAdapter = new FontSpinnerAdapter(getActivity(), (String[]) unitMap.keySet().toArray(new String[unitMap.size()]));
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unitSpinner.setAdapter(spinnerAdapter);

			if (item != null) {
				itemPropertiesField.setText(item.getProperties());
				itemNameField.setText(item.getName());
				// With a null unit the spinner stays on the first entry and the amount field is
				// left untouched.
				if (item.getUnit() != null) {
					String selectedUnit = item.getUnit();
					// Falls back to the first unit if the unit is unknown
					int itemPosition = 0;
					int index = 0;
					// Matches the stored code against the map values. For example, "cm" gives
					// position 1, and an unknown code keeps 0.
					for (Iterator n = unitMap.keySet().iterator(); n.hasNext();) {
						String unitText = (String) n.next();
						if (((String) unitMap.get(unitText)).equals(selectedUnit)) {
							itemPosition = index;
							break;
						}
						index++;
					}
					unitSpinner.setSelection(itemPosition);

					if (item.getAmount() != null) {
						// Piece counts are shown as whole numbers by truncation: 3.0 shows "3" and
						// 2.5 shows "2". Other units are shown as localized decimals.
						if (item.getUnit().equals("pieces")) {
							amountField.setText(String.valueOf(item.getAmount().intValue()));
						} else {
							amountField.setText(AppUtils.getInstance().localizeDecimal(String.valueOf(item.getAmount())));
						}
					} else {
						amountField.setText("");
					}

				}
			}

			// itemRows and the table are kept in the same order, and updateEditMode removes empty
			// rows from both.
			itemRows.add(itemRow);
			itemTable.addView(itemRow);

			// Leaves no field focused after a row is added, including fields of earlier rows.
			try {
				for (Iterator n = focusableFields.iterator(); n.hasNext();) {
					EditText e = (EditText) n.next();
					if (e.hasFocus()) {
						e.clearFocus();
					}
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

		} catch (Exception e) {
			// On any failure the row is not added and the error is only logged.
			AppResourceHolder.getInstance().logException(e);
		}

	}

	/**
	 * Before closing this, it should check, if there are unsaved changes, and
	 * if so, let the user confirm the exiting
	 * 
	 * @throws Exception
	 *             if there is no activity
	 */
	public void requestClose() throws Exception {

		// If still on no activity
		if (getActivity() == null) {
			// Callers must handle the detached case, since every branch below needs the activity.
			throw new Exception();
		}

		// In edit mode the user must confirm leaving. The dialog has no cancel path, and the
		// No/Yes buttons use actions 0 and 1.
		if (isNewNote) {

			AlertDialogBuilder editWarningDialogBuilder = new AlertDialogBuilder(getContext());
			editWarningDialogBuilder.setTitle(R.string.purchase_list_editing_warning_title);
			editWarningDialogBuilder.setMessage(R.string.purchase_list_editing_warning);
			editWarningDialogBuilder.setCancelable(false);
			editWarningDialogBuilder.setNegativeButton(R.string.no_button, new NoteDialogClickListener(this, 0));
			editWarningDialogBuilder.setPositiveButton(R.string.yes_button, new NoteDialogClickListener(this, 1));
			editWarningDialogBuilder.show();

		} else {

			// Tell the activity to redisplay this
			if (noteIdentifier != null) {
				// Lets the calling activity redisplay this note under the "identifier" extra.
				Intent result = new Intent();
				result.putExtra("identifier", noteIdentifier);
				getActivity().setResult(Activity.RESULT_OK, result);
			}
			getActivity().finish();

		}

	}

	public void updateLatestUpdate() {
		try {

			// A null note throws and is caught, which hides the view. A value of 0 or less also
			// hides it.
			if (note.getUpdated() > 0L) {
				// Stored in seconds and converted to milliseconds, so 90 becomes 90000.
				Date updateTime = new Date(note.getUpdated() * 1000l);
				
				// The date pattern follows the month-first setting. The time uses its own pattern,
				// and both use the default locale.
				SimpleDateFormat formatDate = new SimpleDateFormat(
						getString(AppUtils.getInstance().isMonthFirst() ? R.string.date_format_date_only_month_first : R.string.date_format_date_only), Locale.getDefault());
				SimpleDateFormat formatTime = new SimpleDateFormat(getString(R.string.latest_update_time_format), Locale.getDefault());

				latestUpdateView.setText(String.format(getString(R.string.latest_update_format), formatDate.format(updateTime), formatTime.format(updateTime)));
				latestUpdateView.setVisibility(View.VISIBLE);

			} else {
				latestUpdateView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			latestUpdateView.setVisibility(View.GONE);
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * Applies the layout for the current isNewNote state and clears focus from every field.
	 */
	public void updateEditMode() {
		// Handle edit layout

		if (isNewNote) {

			// Set the check icon
			Glide.with(getContext()).load(R.drawable.check_red).into(editImage);
			editImageWord.setText(R.string.save_button);

			headerView.setText(R.string.purchase_list_note_header_no_name);

			// Name is just editable in the beginning
			nameInput.setVisibility(View.VISIBLE);

			// Make button for adding rows enabled
			addItemButton.setVisibility(View.VISIBLE);

			// Show the hint in the text field
			noteTextField.setHint(R.string.text_note_text_field_hint);

		} else {

			Glide.with(getContext()).load(R.drawable.pencil_red).into(editImage);
			editImageWord.setText(R.string.edit);
			// Built from the name input rather than the stored note, so a just-saved name shows at
			// once.
			headerView.setText(nameInput.getText().toString() + ((this.note != null && this.note.isArchived()) ? " " + getString(R.string.archived_mark) : ""));
			nameInput.setVisibility(View.INVISIBLE);
			addItemButton.setVisibility(View.GONE);

			// Remove the hints of all focusable fields
			for (Iterator n = focusableFields.iterator(); n.hasNext();) {
				EditText field = (EditText) n.next();
				try {
					field.setHint("");
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
			}
			noteTextField.setHint("");

			// Clear empty rows
			if (itemRows != null && itemRows.size() > 0) {
				// Display mode drops rows with empty name, amount and properties, whatever unit
				// they show. The iterator's remove keeps the loop valid while the list shrinks.
				for (Iterator n = itemRows.iterator(); n.hasNext();) {
					try {
						View row = (TableRow) n.next();
						String itemName = ((EditText) row.findViewById(R.id.purchase_list_add_item_item_name)).getText().toString().trim();
						String itemAmount = ((EditText) row.findViewById(R.id.purchase_list_add_item_amount)).getText().toString().trim();
						String itemProperties = ((EditText) row.findViewById(R.id.purchase_list_add_item_item_properties)).getText().toString().trim();

						if (itemName.length() == 0 && itemAmount.length() == 0 && itemProperties.length() == 0) {
							itemTable.removeView(row);
							n.remove();
						}

					} catch (Exception e) {
						AppResourceHolder.getInstance().logException(e);
					}
				}
			}
		}

		if (focusableFields != null) {

			for (Iterator n = focusableFields.iterator(); n.hasNext();) {
				EditText e = (EditText) n.next();
				try {
					e.clearFocus();
				} catch (Exception ex) {
					AppResourceHolder.getInstance().logException(ex);
				}
			}

		}

		try {
			noteTextField.clearFocus();
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

	}

	public PurchaseListNoteFragment() {
		super();
	}

}
