package de.quasania.quasania.projects;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.dialog.ViewClickHandler;
import drag.DragHandleTouchListener;
import drag.DraggableItem;
import input.commit.HolderRunnable;
import app.log.AppResourceHolder;
import app.views.FontSpinnerAdapter;
import app.views.SpaceTokenizer;

import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Controller class for project sections of type "Progress Tracking". See {@link ProjectFragment} for full insight.
 */
public final class ProgressTrackingSection {

	/**
	 * Root of the inflated section layout. It is created with attachToRoot false, so the caller
	 * adds it to the parent layout.
	 */
	public final View rootView;
	public final TextView progressText;
	public final CircularProgressBar progressBar;
	public final DragLinearLayout checkpointsLayout;
	/**
	 * Every row created by _addItem is appended here. refreshItems removes rows from this list and
	 * from checkpointsLayout together, so the two stay in step.
	 */
	public final ArrayList<ProjectItemHolder> items;
	public final Button addButton;
	public final TextView descriptionText;
	public final ProjectFragment host;
	public final ImageView enlargeButton;
	public final LinearLayout expandedInformation;
	public final ImageView removeButton;
	public final TextView removeButtonWord;

	/**
	 * Constructs an empty ({@code arrangeByDate == false}) or pre-populated ({@code arrangeByDate == true}) section of type "Progress Tracking" and adds it to the {@link LinearLayout}
	 *
	 * @param context       the {@link ProjectFragment} hosting the section
	 * @param layout        the parent {@link LinearLayout} that hosts the section
	 * @param isExpanded    defines whether the section should be expanded or not
	 * @param arrangeByDate defines whether the {@link ProgressTrackingSection} is pre-populated or empty
	 */
	public ProgressTrackingSection(ProjectFragment context, LinearLayout layout, boolean isExpanded, boolean arrangeByDate) {

		// Setting the context
		host = context;

		// Initializing the items ArrayList
		items = new ArrayList<ProjectItemHolder>();

		// Inflate section into layout
		rootView = host.getActivity().getLayoutInflater().inflate(R.layout.project_section_progress_tracking, layout, false);

		// Import progress bar
		progressBar = rootView.findViewById(R.id.project_section_progress_tracking_progress_bar);

		// Import progress bar text
		progressText = rootView.findViewById(R.id.project_section_progress_tracking_progress_bar_text);

		// Import checkpoint layout
		checkpointsLayout = rootView.findViewById(R.id.project_section_progress_checkpoints);

		// Import description text
		descriptionText = rootView.findViewById(R.id.project_section_progress_tracking_header_description_description);

		// Import add checkpoints button and set up listener
		addButton = rootView.findViewById(R.id.project_section_progress_checkpoints_add);

		// Import enlarge button and set up listener
		enlargeButton = rootView.findViewById(R.id.project_section_progress_button_enlarge_collapse);

		// Set up enlarge button
		Glide.with(host.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);

		expandedInformation = (LinearLayout) rootView.findViewById(R.id.project_section_progress_tracking_expanded_information);

		removeButton = rootView.findViewById(R.id.project_section_progress_tracking_header_description_remove);
		removeButtonWord = rootView.findViewById(R.id.project_section_progress_tracking_header_description_remove_word);

		e_2.p(R.drawable.trash_small, Glide.with(host.getContext()), removeButton);

		// Expanded sections keep expandedInformation visible. Collapsed ones hide it before the
		// section is ever shown.
		if (isExpanded) {

			e_2.p(R.drawable.section_collapse1, Glide.with(host.getContext()), enlargeButton);
		} else {
			expandedInformation.setVisibility(View.GONE);

			Glide.with(host.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);
		}

		// One listener type serves the enlarge button (0), a tap on the whole section (1) and the
		// add button (2). The three are told apart only by the second argument.
		enlargeButton.setOnClickListener(new CollapsibleSectionClickListener(this, 0));
		rootView.setOnClickListener(new CollapsibleSectionClickListener(this, 1));

		// Populate with pre placed items or not
		if (arrangeByDate) {
			// Insert pre placed items
			this._addItem(host.getString(R.string.project_section_add_information_progress_tracking_prechosen_item_1), false);
			// If these rows are added, they all start unchecked, so the section shows 0% with four
			// items left.
			this._addItem(host.getString(R.string.project_section_add_information_progress_tracking_prechosen_item_2), false);
			this._addItem(host.getString(R.string.project_section_add_information_progress_tracking_prechosen_item_3), false);
			this._addItem(host.getString(R.string.project_section_add_information_progress_tracking_prechosen_item_4), false);
		}

		// Set up add checkpoints button
		addButton.setOnClickListener(new CollapsibleSectionClickListener(this, 2));

		removeButton.setOnClickListener(new ViewClickHandler(this, 13, layout));
	}

	/**
	 * Applies the edit mode given by host.isNewProject: the remove, add, thumbnail and more
	 * controls are visible only while it is true. Also drops rows whose trimmed text repeats an
	 * earlier row, and, outside edit mode, rows with empty text. Example: rows "Cut", " Cut ", ""
	 * keep only the first "Cut". The text match is case-sensitive. In edit mode one empty row
	 * survives, and any later empty row is dropped as a repeat.
	 */
	public static void refreshItems(ProgressTrackingSection instance) {

		ProjectFragment host = instance.host;
		int arrangeByDate = host.isNewProject ? View.VISIBLE : View.GONE;
		instance.removeButton.setVisibility(arrangeByDate);
		instance.removeButtonWord.setVisibility(arrangeByDate);

		arrangeByDate = host.isNewProject ? View.VISIBLE : View.GONE;
		instance.addButton.setVisibility(arrangeByDate);

		// Removal happens in a second loop. Removing from items inside the for-each above would
		// throw ConcurrentModificationException.
		ArrayList<ProjectItemHolder> deleteQueue = new ArrayList<>();
		HashSet<String> uniqueStrings = new HashSet<>();

		for (ProjectItemHolder item : instance.items) {

			arrangeByDate = host.isNewProject ? View.VISIBLE : View.GONE;
			item.thumbnail.setVisibility(arrangeByDate);

			arrangeByDate = host.isNewProject ? View.VISIBLE : View.GONE;
			item.moreButton.setVisibility(arrangeByDate);
			item.container.findViewById(R.id.project_section_progress_tracking_item_remove_word).setVisibility(arrangeByDate);

			boolean alreadyContained = uniqueStrings.contains(item.tagInput.getText().toString().trim());

			boolean isSurplus = !host.isNewProject && TextUtils.isEmpty(item.tagInput.getText().toString().trim());

			if (alreadyContained || isSurplus) {
				deleteQueue.add(item);
			} else {
				// Only kept rows enter the set, so the first row with a given text always
				// survives.
				uniqueStrings.add(item.tagInput.getText().toString().trim());
			}
		}

		// Remove all redundant rows/surplus rows
		for (ProjectItemHolder row : deleteQueue) {
			RelativeLayout layout = row.container;
			instance.checkpointsLayout.removeView(layout);
			instance.items.remove(row);
		}

		// Update progress bar since some rows got removed if any were removed
		if (deleteQueue.size() > 0) {
			instance.updateProgress();
		}
	}

	/**
	 * Appends one checkpoint row with the given text and checked state, registers it in items and
	 * refreshes the progress. Does nothing at all if no inflater is available.
	 */
	public final void _addItem(String text, boolean checked) {

		Fragment host = this.host;

		LayoutInflater inflater = host.getLayoutInflater();

		if (inflater != null) {

			// Inflate layout for new item
			DragLinearLayout checkpointsLayout = this.checkpointsLayout;
			RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.project_section_progress_tracking_item, checkpointsLayout, false);

			// Import autocomplete input field and set up spinner adapter with every suggestion and descriptive tokenizer for spaces
			FontedMultiAutoCompleteTextView item = container.findViewById(R.id.project_section_progress_tracking_item_text);
			// Suggestions come from project_progress_step_suggestions. The space tokenizer lets
			// each word be completed separately.
			item.setAdapter(new FontSpinnerAdapter(host.getContext(), host.getResources().getStringArray(R.array.project_progress_step_suggestions), 5));
			item.setTokenizer(new SpaceTokenizer());
			item.setText(text);

			// Import checkbox for new item
			CheckBox checkBox = container.findViewById(R.id.project_section_progress_tracking_item_checkbox);
			checkBox.setChecked(checked);

			// Import remove button for new item
			ImageView removeButton = container.findViewById(R.id.project_section_progress_tracking_item_remove);

			// Set up remove button icon
			Glide.with(host.getContext()).load(R.drawable.trash_small).into(removeButton);

			// Import drag handle for new item
			ImageView moveButton = container.findViewById(R.id.project_section_progress_tracking_item_drag);

			// Set up drag handle icon
			Glide.with(host.getContext()).load(R.drawable.up_and_down).into(moveButton);

			// The row must be a child before the drag setup. The parent check and indexOfChild
			// below both depend on it.
			checkpointsLayout.addView(container);

			// Set up drag functionality
			if (checkpointsLayout == container.getParent()) {
				moveButton.setOnTouchListener(new DragHandleTouchListener(checkpointsLayout, container));
				checkpointsLayout.draggableChildren.put(checkpointsLayout.indexOfChild(container), new DraggableItem());
			} else {
				Log.e("DragLinearLayout", container + " is not a child, cannot make draggable.");
			}

			// Set up listener for updating the progress bar
			checkpointsLayout.setOnViewSwapListener(new HolderRunnable(16, this));

			ProjectItemHolder row = new ProjectItemHolder(this, item, checkBox, removeButton, moveButton, container);
			items.add(row);
			updateProgress();
		}
	}

	/**
	 * Collapses the section
	 */
	public final void collapse() {
		// Only hides the details and swaps the icon. Rows and progress are left untouched.
		expandedInformation.setVisibility(View.GONE);
		Glide.with(host.getContext()).load(R.drawable.section_enlarge1).into(enlargeButton);
	}

	/**
	 * @return {@code true} if the fields of all items are empty, {@code false} otherwise
	 */
	@SuppressWarnings("RedundantIfStatement")
	public final boolean isEmpty() {
		// Whitespace-only text counts as empty, and a section with no rows is empty too.
		boolean isEmpty = true;
		for (ProjectItemHolder row : items) {
			if (!TextUtils.isEmpty(row.tagInput.getText().toString().trim())) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	/**
	 * Is called to update the progress bar and its description in case of a finished or added checkpoint
	 */
	public final void updateProgress() {

		try {

			int numCheckpoints = items.size();

			// No rows counts as complete: 100% and the "no item left" text. Returning here also
			// avoids dividing by zero.
			if (numCheckpoints == 0) {
				progressBar.setProgress(100f);
				progressText.setText("100%");
				descriptionText.setText(R.string.project_section_add_information_progress_no_item_left);
				return;
			}

			// Counter for checked boxes
			int checkedItems = 0;

			// Counter for progress remaining
			int remainingItems = 0;

			// Get absolute amount of checked boxes
			for (ProjectItemHolder item : items) {
				if (item.checkBox.isChecked()) {
					checkedItems++;
				} else {
					remainingItems++;
				}
			}

			// Update the progress bar according to its type
			float progress = (float) checkedItems / (float) numCheckpoints * 100f;
			// Example: 1 of 3 checked gives 33.33…, shown as "33%" because the int cast truncates.
			// 2 of 3 shows "66%".
			progressBar.setProgress(progress);

			progressText.setText(((int) progress) + "%");

			// The description follows the unchecked rows: none, exactly one, or the count
			// formatted into the plural string.
			if (remainingItems == 0) {
				descriptionText.setText(R.string.project_section_add_information_progress_no_item_left);
			} else if (remainingItems == 1) {
				descriptionText.setText(R.string.project_section_add_information_progress_one_item_left);
			} else {
				descriptionText.setText(String.format(host.getString(R.string.project_section_add_information_progress_multiple_items_left), remainingItems));
			}
		} catch (Exception exception) {
			// Failures are logged and not rethrown, so the bar and texts may be left partly
			// updated.
			AppResourceHolder.getInstance().logException(exception);
		}
	}

	// ============================================================================================
	//
	//	GETTERS
	//
	// ============================================================================================

	/**
	 * @return the section's root {@link View}
	 */
	public static View getRootView(ProgressTrackingSection section) { return section.rootView; }

	/**
	 * Collapses the given section
	 */
	public static void collapseSection(ProgressTrackingSection section) {
		section.collapse();
	}
}
