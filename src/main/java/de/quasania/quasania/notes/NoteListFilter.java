/*
 * Filters the note list shown by NoteListAdapter, reading every criterion from the adapter's
 * fragment: the built tree items, the archive mode, the list mode, the query and the search
 * widgets. performFiltering, which the Android Filter contract runs on a worker thread, takes one
 * of two paths. With no query and the search area hidden, it keeps the tree as it is, pruned only
 * by archive state. Otherwise it flattens the tree into a sorted, de-duplicated list of matching
 * notes. publishResults then swaps that list into the adapter on the UI thread and refreshes the
 * fragment's status and empty-state views; an exception in either step is logged and the current
 * list stays in place.
 */
package de.quasania.quasania.notes;

import android.text.TextUtils;
import android.widget.Filter;

import app.log.AppResourceHolder;
import de.quasania.quasania.notes.NoteListFragment.NoteDirectoryTreeElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NoteListFilter extends Filter {
    /**
     * This is the filter's only link to the list state: the source items and all criteria are read
     * through adapter.fragment each time filtering runs, so the filter holds no copy of them.
     */
    public final NoteListAdapter adapter;

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        boolean visible;
        boolean queryMatches;
        boolean include;
        // Holds notes rather than tree elements. The contains checks on it keep a note from being
        // added twice when it sits under several directories, or appears both alone and under a
        // directory.
        ArrayList matchingNotes = new ArrayList();
        // If an exception escapes before a result is set, this is returned with values still null,
        // which makes publishResults leave the list unchanged.
        Filter.FilterResults filterResults = new Filter.FilterResults();
        try {
            // Without a query and with the search area hidden, the tree is shown unfiltered apart from the archive state
            if (TextUtils.isEmpty(charSequence) && this.adapter.fragment.searchArea.getVisibility() != 0) {
                // Keeps the tree's own elements and order, unlike the search path, which returns
                // bare notes.
                ArrayList topLevelItems = new ArrayList();
                Iterator itemIterator = this.adapter.fragment.builtItems.iterator();
                while (itemIterator.hasNext()) {
                    NoteDirectoryTreeElement element = (NoteDirectoryTreeElement) itemIterator.next();
                    // Type 2 elements wrap a single note, kept only when its archived flag equals
                    // archiveMode: archive mode shows only archived notes, normal mode only
                    // unarchived ones.
                    if (NoteDirectoryTreeElement.getType(element) == 2) {
                        Note note = NoteDirectoryTreeElement.getNote(element);
                        if ((this.adapter.fragment.archiveMode && note.isArchived()) || (!this.adapter.fragment.archiveMode && !note.isArchived())) {
                            topLevelItems.add(element);
                        }
                    } else if (NoteDirectoryTreeElement.getType(element) == 1) {
                        // A directory element is kept when at least one note anywhere beneath it
                        // matches the archive state; a null or empty note list drops it.
                        ArrayList directoryNotes = element.notesInThisDirectoryAndItsSubdirectories;
                        if (directoryNotes != null && directoryNotes.size() > 0) {
                            Iterator noteIterator = directoryNotes.iterator();
                            while (noteIterator.hasNext()) {
                                Note directoryNote = (Note) noteIterator.next();
                                // The loop does not stop at the first match, so the contains check
                                // stops the same directory element from being added once per
                                // matching note.
                                if (((this.adapter.fragment.archiveMode && directoryNote.isArchived()) || (!this.adapter.fragment.archiveMode && !directoryNote.isArchived())) && !topLevelItems.contains(element)) {
                                    topLevelItems.add(element);
                                }
                            }
                        }
                    } else {
                        // Type 0 elements are kept unconditionally; elements of any other type are
                        // dropped.
                        if (NoteDirectoryTreeElement.getType(element) == 0) {
                            topLevelItems.add(element);
                        }
                    }
                }
                filterResults.values = topLevelItems;
                filterResults.count = topLevelItems.size();
                return filterResults;
            }
            // Stays null outside list mode 6 or while the search area is hidden, which turns the
            // category check below off.
            HashSet selectedTypes = null;
            if (this.adapter.fragment.listMode == 6 && this.adapter.fragment.searchArea.getVisibility() == 0) {
                HashSet types = new HashSet();
                // Keys mapped to true become the selected categories; an all-false map yields an
                // empty set, which the check below also treats as no restriction.
                for (Integer type : (Set<Integer>) this.adapter.fragment.typeSelected.keySet()) {
                    if (((Boolean) this.adapter.fragment.typeSelected.get(type)).booleanValue()) {
                        types.add(type);
                    }
                }
                selectedTypes = types;
            }
            // A null builtItems skips matching, so the result is an empty list rather than an
            // error.
            if (this.adapter.fragment.builtItems != null) {
                // Splits on single spaces, so doubled or leading spaces yield empty terms that
                // still go to matchesQuery; for example "Red  Silk" becomes red, an empty term and
                // silk. A null query gives no terms, and every visible note then passes the text
                // test.
                String[] terms = charSequence != null ? charSequence.toString().split(" ") : new String[0];
                for (int i = 0; i < terms.length; i++) {
                    // Lower-cased once here, so matchesQuery always receives lower-case terms.
                    terms[i] = terms[i].toLowerCase();
                }
                Iterator elementIterator = this.adapter.fragment.builtItems.iterator();
                while (elementIterator.hasNext()) {
                    NoteDirectoryTreeElement treeElement = (NoteDirectoryTreeElement) elementIterator.next();
                    // Candidates for one element: its single note, or every note in a directory's
                    // subtree. Type 0 elements contribute nothing, so directories never appear in
                    // the search result.
                    ArrayList candidates = new ArrayList();
                    if (NoteDirectoryTreeElement.getType(treeElement) == 2) {
                        candidates.add(NoteDirectoryTreeElement.getNote(treeElement));
                    } else if (NoteDirectoryTreeElement.getType(treeElement) == 1) {
                        ArrayList subdirectoryNotes = treeElement.notesInThisDirectoryAndItsSubdirectories;
                        if (subdirectoryNotes != null && subdirectoryNotes.size() > 0) {
                            candidates.addAll(treeElement.notesInThisDirectoryAndItsSubdirectories);
                        }
                    }
                    Iterator candidateIterator = candidates.iterator();
                    while (candidateIterator.hasNext()) {
                        Note candidate = (Note) candidateIterator.next();
                        // Same archive rule as the unfiltered path: the note's archived flag must
                        // agree with archiveMode.
                        if ((this.adapter.fragment.archiveMode && !candidate.isArchived()) || (!this.adapter.fragment.archiveMode && candidate.isArchived())) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                        // The category check applies only in list mode 6, only to
                        // SewingPatternSewingSupply notes and only when at least one category is
                        // selected; other note classes pass it untouched.
                        if (visible && this.adapter.fragment.listMode == 6 && selectedTypes != null && selectedTypes.size() > 0 && (candidate instanceof SewingPatternSewingSupply) && !selectedTypes.contains(((SewingPatternSewingSupply) candidate).getCategory())) {
                            visible = false;
                        }
                        if (visible) {
                            // With no terms, every note that is still visible is included.
                            if (terms.length <= 0) {
                                include = true;
                            } else {
                                // Either any term or all terms have to match
                                boolean matchAnyTerm;
                                try {
                                    // Any-term matching is used only in list mode 4 with the
                                    // spinner at position 1. Any other combination, or an
                                    // exception while reading the spinner, requires every term to
                                    // match. With terms red and silk, any-term keeps a note
                                    // matching only red; all-terms drops it.
                                    matchAnyTerm = this.adapter.fragment.listMode == 4 && this.adapter.fragment.filterChooserSpinner.getSelectedItemPosition() == 1;
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                    matchAnyTerm = false;
                                }
                                int termCount = terms.length;
                                if (matchAnyTerm) {
                                    queryMatches = false;
                                    for (int termIndex = 0; termIndex < termCount; termIndex++) {
                                        if (candidate.matchesQuery(terms[termIndex])) {
                                            queryMatches = true;
                                            break;
                                        }
                                    }
                                } else {
                                    queryMatches = true;
                                    for (int termIndex = 0; termIndex < termCount; termIndex++) {
                                        if (!candidate.matchesQuery(terms[termIndex])) {
                                            queryMatches = false;
                                            break;
                                        }
                                    }
                                }
                                include = queryMatches;
                            }
                        } else {
                            include = false;
                        }
                        // The extra fabric filters run only for notes already included, only in
                        // list mode 4 and only on FabricsSewingSupply notes.
                        if (include && this.adapter.fragment.listMode == 4 && (candidate instanceof FabricsSewingSupply)) {
                            FabricsSewingSupply fabricsSewingSupply = (FabricsSewingSupply) candidate;
                            // With the pre-washed box checked, only fabrics whose fabrics_washed
                            // field formats to exactly "1" stay.
                            if (this.adapter.fragment.preWashedCheckBox.isChecked() && !"1".equals(fabricsSewingSupply.getFormattedField("fabrics_washed"))) {
                                include = false;
                            }
                            if (include) {
                                // Minimum length, converted to meters
                                Double minLength = null;
                                // Blank input leaves minLength null, meaning no length limit.
                                // Commas are accepted as decimal separators, so 1,5 parses as 1.5;
                                // a parse failure also leaves minLength null.
                                if (this.adapter.fragment.minLengthView.getText().toString().trim().length() > 0) {
                                    try {
                                        minLength = Double.valueOf(Double.parseDouble(this.adapter.fragment.minLengthView.getText().toString().trim().replace(",", ".")));
                                        // unitLabels maps the spinner's shown label to a unit
                                        // code, and a code other than cm, in, ft or yd leaves the
                                        // number as entered. If the lookup yields null, hashCode
                                        // throws and the catch keeps the already parsed,
                                        // unconverted value.
                                        String lengthUnit = (String) this.adapter.fragment.unitLabels.get(this.adapter.fragment.minLengthUnitSpinner.getSelectedItem().toString());
                                        char lengthUnitIndex = 65535;
                                        // The hash value only narrows the branch and equals
                                        // confirms the code; 65535 stays as the no-match marker,
                                        // which the conversion switch skips.
                                        switch (lengthUnit.hashCode()) {
                                            case 3178:
                                                if (lengthUnit.equals("cm")) {
                                                    lengthUnitIndex = 0;
                                                    break;
                                                }
                                                break;
                                            case 3278:
                                                if (lengthUnit.equals("ft")) {
                                                    lengthUnitIndex = 2;
                                                    break;
                                                }
                                                break;
                                            case 3365:
                                                if (lengthUnit.equals("in")) {
                                                    lengthUnitIndex = 1;
                                                    break;
                                                }
                                                break;
                                            case 3851:
                                                if (lengthUnit.equals("yd")) {
                                                    lengthUnitIndex = 3;
                                                    break;
                                                }
                                                break;
                                        }
                                        // Converts to meters: for example 150 cm gives 1.5, 40 in
                                        // gives 1.016, 2 ft gives 0.6096 and 2 yd gives 1.8288.
                                        switch (lengthUnitIndex) {
                                            case 0:
                                                minLength = Double.valueOf(minLength.doubleValue() / 100.0d);
                                                break;
                                            case 1:
                                                minLength = Double.valueOf(minLength.doubleValue() * 0.0254d);
                                                break;
                                            case 2:
                                                minLength = Double.valueOf(minLength.doubleValue() * 0.3048d);
                                                break;
                                            case 3:
                                                minLength = Double.valueOf(minLength.doubleValue() * 0.9144d);
                                                break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // Minimum width, converted to meters
                                Double minWidth = null;
                                // Parsed and converted exactly like the minimum length, using the
                                // width field and the width unit spinner.
                                if (this.adapter.fragment.minWidthView.getText().toString().trim().length() > 0) {
                                    try {
                                        minWidth = Double.valueOf(Double.parseDouble(this.adapter.fragment.minWidthView.getText().toString().trim().replace(",", ".")));
                                        String widthUnit = (String) this.adapter.fragment.unitLabels.get(this.adapter.fragment.minWidthUnitSpinner.getSelectedItem().toString());
                                        char widthUnitIndex = 65535;
                                        switch (widthUnit.hashCode()) {
                                            case 3178:
                                                if (widthUnit.equals("cm")) {
                                                    widthUnitIndex = 0;
                                                    break;
                                                }
                                                break;
                                            case 3278:
                                                if (widthUnit.equals("ft")) {
                                                    widthUnitIndex = 2;
                                                    break;
                                                }
                                                break;
                                            case 3365:
                                                if (widthUnit.equals("in")) {
                                                    widthUnitIndex = 1;
                                                    break;
                                                }
                                                break;
                                            case 3851:
                                                if (widthUnit.equals("yd")) {
                                                    widthUnitIndex = 3;
                                                    break;
                                                }
                                                break;
                                        }
                                        switch (widthUnitIndex) {
                                            case 0:
                                                minWidth = Double.valueOf(minWidth.doubleValue() / 100.0d);
                                                break;
                                            case 1:
                                                minWidth = Double.valueOf(minWidth.doubleValue() * 0.0254d);
                                                break;
                                            case 2:
                                                minWidth = Double.valueOf(minWidth.doubleValue() * 0.3048d);
                                                break;
                                            case 3:
                                                minWidth = Double.valueOf(minWidth.doubleValue() * 0.9144d);
                                                break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // Stored dimensions in meters. Either may be null, and in the
                                // checks below a missing dimension never by itself excludes a
                                // fabric.
                                Double lengthMeters = fabricsSewingSupply.getLengthMeters();
                                Double widthMeters = fabricsSewingSupply.getWidthMeters();
                                // When checked, the fabric may also be used rotated by 90 degrees
                                boolean isChecked = this.adapter.fragment.orientationVariableCheckBox.isChecked();
                                // Only a minimum width is set. The fabric is excluded when its
                                // width is too small, or, with rotation allowed, when both width
                                // and length are below it. With rotation allowed and no stored
                                // length, a narrow fabric is kept.
                                if (minWidth != null && minLength == null) {
                                    if (widthMeters != null && ((widthMeters.doubleValue() < minWidth.doubleValue() && !isChecked) || (isChecked && widthMeters.doubleValue() < minWidth.doubleValue() && lengthMeters != null && lengthMeters.doubleValue() < minWidth.doubleValue()))) {
                                        include = false;
                                    }
                                } else if (minWidth == null && minLength != null) {
                                    // Only a minimum length is set: the mirror image of the
                                    // width-only case, with length and width swapped.
                                    if (lengthMeters != null && ((lengthMeters.doubleValue() < minLength.doubleValue() && !isChecked) || (isChecked && lengthMeters.doubleValue() < minLength.doubleValue() && widthMeters != null && widthMeters.doubleValue() < minLength.doubleValue()))) {
                                        include = false;
                                    }
                                } else if (minWidth != null && minLength != null) {
                                    // Both minimums are set. This branch covers a known width, or
                                    // both dimensions unknown; when both are unknown the fabric is
                                    // kept.
                                    if (widthMeters != null || lengthMeters == null) {
                                        if (widthMeters != null && lengthMeters == null) {
                                            // Width known, length unknown: excluded when the width
                                            // is below the minimum width, or, with rotation
                                            // allowed, when it is below both minimums.
                                            if ((widthMeters.doubleValue() < minWidth.doubleValue() && !isChecked) || (isChecked && widthMeters.doubleValue() < minWidth.doubleValue() && widthMeters.doubleValue() < minLength.doubleValue())) {
                                                include = false;
                                            }
                                        } else if (widthMeters != null && lengthMeters != null && ((!isChecked && (widthMeters.doubleValue() < minWidth.doubleValue() || lengthMeters.doubleValue() < minLength.doubleValue())) || (isChecked && (widthMeters.doubleValue() < minWidth.doubleValue() || lengthMeters.doubleValue() < minLength.doubleValue()) && (widthMeters.doubleValue() < minLength.doubleValue() || lengthMeters.doubleValue() < minWidth.doubleValue())))) {
                                            // Both dimensions known. Without rotation, either
                                            // shortfall excludes the fabric; with rotation, it is
                                            // excluded only when both orientations fail. For
                                            // example, 1.4 m wide by 3 m long against a minimum
                                            // width of 2 and length of 1.2 fails upright but
                                            // passes rotated, since 1.4 ≥ 1.2 and 3 ≥ 2.
                                            include = false;
                                        }
                                    } else if ((lengthMeters.doubleValue() < minLength.doubleValue() && !isChecked) || (isChecked && lengthMeters.doubleValue() < minLength.doubleValue() && lengthMeters.doubleValue() < minWidth.doubleValue())) {
                                        // Width unknown, length known: excluded when the length is
                                        // below the minimum length, or, with rotation allowed,
                                        // when it is below both minimums.
                                        include = false;
                                    }
                                }
                            }
                        }
                        // A note reached through several elements is added only once.
                        if (include && !matchingNotes.contains(candidate)) {
                            matchingNotes.add(candidate);
                        }
                    }
                }
            }
            // Relies on Note's natural ordering, so the search result order does not follow the
            // tree order.
            Collections.sort(matchingNotes);
            ArrayList filteredElements = new ArrayList();
            Iterator sortedIterator = matchingNotes.iterator();
            while (sortedIterator.hasNext()) {
                // Each note gets its own new element, so the filtered list is flat and holds no
                // directory elements.
                filteredElements.add(new NoteDirectoryTreeElement((Note) sortedIterator.next()));
            }
            filterResults.values = filteredElements;
            filterResults.count = filteredElements.size();
            return filterResults;
        } catch (Exception e) {
            // values is still null here, since it is set only just before each successful return,
            // so publishResults keeps the current list.
            AppResourceHolder.getInstance().logException(e);
            return filterResults;
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        try {
            // Null values come from a failed filtering run; returning early keeps the displayed
            // list unchanged.
            if (filterResults.values == null) {
                return;
            }
            // Turned off so that clear and addAll do not each notify; a single
            // notifyDataSetChanged follows the full swap.
            this.adapter.setNotifyOnChange(false);
            this.adapter.clear();
            this.adapter.addAll((ArrayList) filterResults.values);
            this.adapter.notifyDataSetChanged();
            // Status text and empty state are refreshed only after the adapter holds the new list.
            this.adapter.fragment.updateStatusText();
            this.adapter.fragment.updateEmptyState();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public NoteListFilter(NoteListAdapter noteListAdapter) {
        this.adapter = noteListAdapter;
    }
}
