/*
 * Fills one facts-table row for a sewing pattern. The name field shows pattern and designer
 * through a formatted string resource, and the search icon passes the pattern to the shared click
 * handler. count marks the first row, which alone shows the arrow and the name column title. The
 * row number comes from the diary's patternRows size, so the row is expected to be built before it
 * is added to that list. updateNumberVisibility follows the same rule as the fabric rows, looking
 * at fabricEntries to decide whether to keep the number's space.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.dialog.ViewClickHandler;
import app.dialog2.TouchFocusListener;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

public final class SewingPatternRow {
    public final ImageView searchIcon, arrowView;
    public final TextView searchIconWord;
    public final TextView numberView;
    @SuppressWarnings("FieldCanBeLocal")
    public final TableRow row;
    public final FactsTable diary;

    public SewingPatternRow(FactsTable diary, int count, final PatternInfo pattern, TableRow row){
        this.diary = diary;
        this.row = row;
        TableRow pRow = row.findViewById(R.id.project_diary_facts_row_sewing_pattern);
        searchIcon = row.findViewById(R.id.project_diary_facts_sewing_pattern_search_icon);
        searchIconWord = row.findViewById(R.id.project_diary_facts_sewing_pattern_search_icon_word);
        NoMultipleWhitespacesNoIllegalEditText patternName = row.
                findViewById(R.id.project_diary_facts_sewing_pattern_name);
        patternName.setAllowEmojis(true);
        patternName.setText(String.format(diary.activity.getContext().getString(R.string.project_diary_facts_pattern_by),
                pattern.getPattern().trim(), pattern.getDesigner().trim()));
        arrowView = row.findViewById(R.id.project_diary_facts_row_sewing_pattern_arrow);
        TextView patternNameTitle = row.findViewById(R.id.
                project_diary_facts_sewing_pattern_name_title);
        numberView = row.findViewById(R.id.project_diary_facts_sewing_pattern_number);

        // Every row's arrow is registered in hiddenHeaderBars, not only the first row's.
        diary.hiddenHeaderBars.add(arrowView);
        Fragment f = diary.activity;
        // Later rows use INVISIBLE rather than GONE, so the arrow and title columns keep their
        // width.
        if(count == 0){
            arrowView.setVisibility(View.VISIBLE);
            Glide.with(f.getContext()).load(R.drawable.double_arrow_left_to_right).into(arrowView);
            patternNameTitle.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
            patternNameTitle.setVisibility(View.INVISIBLE);
        }
        patternName.setOnTouchListener(new TouchFocusListener(1));
        numberView.setText(diary.patternRows.size()+1+".");
        updateNumberVisibility();
        Glide.with(f.getContext()).load(R.drawable.search_red).
                into(searchIcon);
        searchIcon.setOnClickListener(new ViewClickHandler(SewingPatternRow.this,
                17, pattern));
    }

    /**
     * patternRows must be non-null here. On narrow screens the number's space is kept only when
     * more than one fabric row exists, whatever the mode.
     */
    public final void updateNumberVisibility(){
        /*
         * The row number is shown when there are two or more sewing pattern rows, unless the screen
         * is narrow. Otherwise it only keeps its space when the fabric rows are numbered as well.
         */
        if(diary.patternRows.size() > 1){
            float dpWidth = (float)diary.activity.getResources().getDisplayMetrics().widthPixels/
                    diary.activity.getResources().getDisplayMetrics().density;
            if(dpWidth > 0){
                if(dpWidth < 400 || (dpWidth < 450 && diary.mode == 2)){
                    if(diary.fabricEntries != null && diary.fabricEntries.size() > 1){
                        this.numberView.setVisibility(View.INVISIBLE);
                    } else {
                        this.numberView.setVisibility(View.GONE);
                    }
                } else {
                    // Show the row number on large enough screens.
                    this.numberView.setVisibility(View.VISIBLE);
                }
            } else {
                this.numberView.setVisibility(View.VISIBLE);
            }
        } else {
            if(diary.fabricEntries != null && diary.fabricEntries.size() > 1){
                this.numberView.setVisibility(View.INVISIBLE);
            } else {
                this.numberView.setVisibility(View.GONE);
            }
        }
    }
}
