/*
 * Reacts to edits of one text field in one of two setups, chosen by the constructor. For a
 * NoteWithPhotosFragment (mode 0) it turns a one-letter shortcut into a full format suggestion and
 * derives the fragment's patternType letter from a known suggestion. It then refreshes field
 * visibility, and it clears any other text. For a ProjectSectionView (mode 1) it copies the
 * trimmed text into the section's name view and title. value holds the last text seen in mode 0
 * and the project fragment in mode 1.
 */
package de.quasania.quasania.notes;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.ProjectFragment;
import de.quasania.quasania.projects.ProjectSectionView;

public final class PatternFormatWatcher implements TextWatcher {
    public final int mode;
    public final Object owner;
    public Object value;

    /**
     * value starts empty, so the first edit with any text runs the mapping.
     */
    public PatternFormatWatcher(@NonNull final NoteWithPhotosFragment fragment) {
        this.mode = 0;
        this.owner = fragment;
        this.value = "";
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        switch (this.mode) {
            case 0 -> {
                // The code acts only when the text differs from the last recorded value. The cast
                // holds because value is always a String in mode 0.
                if(!s.toString().equals((String) value)){
                    // A lone p, b, e or m is replaced by the matching suggestion text, and
                    // patternType takes that letter. For example, typing b fills in the book
                    // suggestion and sets patternType to b.
                    if(s.toString().equals("p")) {
                        ((NoteWithPhotosFragment)owner).formatInput.setText(R.string.sewing_pattern_format_suggestions_paper_cut_pattern);
                        ((NoteWithPhotosFragment)owner).patternType = "p";
                    }
                    else if(s.toString().equals("b")) {
                        ((NoteWithPhotosFragment)owner).formatInput.setText(R.string.sewing_pattern_format_suggestions_book);
                        ((NoteWithPhotosFragment)owner).patternType = "b";
                    }
                    else if(s.toString().equals("e")) {
                        ((NoteWithPhotosFragment)owner).formatInput.setText(R.string.sewing_pattern_format_suggestions_ebook);
                        ((NoteWithPhotosFragment)owner).patternType = "e";
                    }
                    else if(s.toString().equals("m")) {
                        ((NoteWithPhotosFragment)owner).formatInput.setText(R.string.sewing_pattern_format_suggestions_magazine);
                        ((NoteWithPhotosFragment)owner).patternType = "m";
                    }
                    else if("".equals(s.toString()) || ((NoteWithPhotosFragment) owner).magazineFormatSuggestions.contains(s.toString()) || ((NoteWithPhotosFragment) owner).bookFormatSuggestions.contains(s.toString()) || ((NoteWithPhotosFragment) owner).ebookFormatSuggestions.contains(s.toString()) || ((NoteWithPhotosFragment) owner).paperPatternFormatSuggestions.contains(s.toString())) {
                        ((NoteWithPhotosFragment) owner).patternType = s.toString();
                        // patternType starts as the raw text and is then mapped to a letter by
                        // whichever list contains it. The paper check tests the text, but the
                        // later checks test patternType. Once one check has turned it into a
                        // letter, the following ones test that letter instead.
                        if (((NoteWithPhotosFragment) owner).paperPatternFormatSuggestions.contains(s.toString())) {
                            ((NoteWithPhotosFragment) owner).patternType = "p";
                        }
                        if (((NoteWithPhotosFragment) owner).bookFormatSuggestions.contains(((NoteWithPhotosFragment) owner).patternType)) {
                            ((NoteWithPhotosFragment) owner).patternType = "b";
                        }
                        if (((NoteWithPhotosFragment) owner).ebookFormatSuggestions.contains(((NoteWithPhotosFragment) owner).patternType)) {
                            ((NoteWithPhotosFragment) owner).patternType = "e";
                        }
                        if (((NoteWithPhotosFragment) owner).magazineFormatSuggestions.contains(((NoteWithPhotosFragment) owner).patternType)) {
                            ((NoteWithPhotosFragment) owner).patternType = "m";
                        }
                        ((NoteWithPhotosFragment) owner).updateFieldVisibility();
                    }
                    else{
                        ((NoteWithPhotosFragment) owner).formatInput.setText("");
                    }
                }
                // The value is recorded after every pass, including after the field was rewritten
                // or cleared above. The next call therefore compares against what the field now
                // holds.
                value = ((NoteWithPhotosFragment) owner).formatInput.getText().toString();
            }

            // The trimmed text is shown in nameView and stored as the title; value (the fragment)
            // is not read here.
            default -> {
                ((ProjectSectionView) owner).nameView.setText(s.toString().trim());
                ((ProjectSectionView) owner).title = s.toString().trim();
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s){

    }

    /**
     * In mode 1, value keeps the project fragment instead of a text.
     */
    public PatternFormatWatcher(@NonNull final ProjectSectionView view, @NonNull final ProjectFragment fragment) {
        this.mode = 1;
        this.owner = view;
        this.value = fragment;
    }
}
