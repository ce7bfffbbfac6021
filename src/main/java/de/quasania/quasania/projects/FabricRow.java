/*
 * Builds and manages one fabric entry of the project facts table, spread over three table rows:
 * type, material, and a size/weight row. The constructor wires the views, suggestion adapters and
 * listeners. It numbers the row from the diary's current fabricEntries count, so it expects to run
 * before the row is added to that list. buildSizeText turns the raw length, width and weight
 * strings and units held in the public fields into display text for the size and weight inputs,
 * and writes normalised values back to those fields. updateNumberVisibility and isBlank read the
 * row's state on demand.
 */
package de.quasania.quasania.projects;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.dialog.ViewClickHandler;
import app.dialog2.ClickDispatcher;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.views.FontSpinnerAdapter;
import app.views.SpaceTokenizer;
import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;

import java.text.DecimalFormat;

public final class FabricRow {
    public final TextView numberView, titleView;
    public final ImageView arrowView, addButton, wizardButton;
    public final TextView addButtonWord, wizardButtonWord;
    public final EditText sizeInput, weightInput;
    public final FontedMultiAutoCompleteTextView typeInput;
    public final FontedMultiAutoCompleteTextView materialInput;
    public final TableRow materialRow, sizeRow, typeRow;
    public final String fabricKey;
    public final String fabricId;
    public final FactsTable diary;
    /**
     * Raw values and unit codes read by buildSizeText. The value strings may be rewritten there:
     * the weight is truncated to its integer part, and decimal commas in length and width become
     * dots.
     */
    public String lengthUnit, widthUnit;
    public String widthValue;
    public String lengthValue;
    public String weightValue;
    public String weightUnit;

    public boolean dirty;

    /**
     * rowKey is only handed to the add button's click handler. allowFocus, together with the
     * fragment type, decides whether the wizard button appears.
     */
    public FabricRow(FactsTable diary, TableRow typeRow, TableRow materialRow, TableRow sizeRow,
                     boolean allowFocus, String rowKey, String fabricId, String fabricKey){
        this.diary = diary;
        this.dirty = false;
        this.typeRow = typeRow;
        this.materialRow = materialRow;
        this.sizeRow = sizeRow;
        this.fabricId = fabricId;
        this.fabricKey = fabricKey;

        titleView = typeRow.findViewById(R.id.project_diary_facts_fabrics_title);
        numberView = typeRow.findViewById(R.id.project_diary_facts_fabrics_number);
        typeInput = typeRow.findViewById(R.id.project_diary_facts_fabrics_type);
        this.typeInput.setAllowEmojis(true);
        materialInput = materialRow.findViewById(R.id.project_diary_facts_fabrics_material);
        this.materialInput.setAllowEmojis(true);
        sizeInput = sizeRow.findViewById(R.id.project_diary_facts_row_fabrics_size);
        weightInput = sizeRow.findViewById(R.id.project_diary_facts_row_fabrics_weight);
        addButton = sizeRow.findViewById(R.id.project_diary_facts_fabrics_add_new);
        addButtonWord = sizeRow.findViewById(R.id.project_diary_facts_fabrics_add_new_word);
        arrowView = typeRow.findViewById(R.id.project_diary_facts_arrow);
        wizardButton = typeRow.findViewById(R.id.project_diary_facts_fabrics_wizard_icon);
        wizardButtonWord = typeRow.findViewById(R.id.project_diary_facts_fabrics_wizard_icon_word);

        // diary.activity is a Fragment; its context and resources serve the suggestion adapters
        // and every Glide load below.
        Fragment f = diary.activity;

        // set suggested fabric types and materials for auto complete fields
        typeInput.setAdapter(new FontSpinnerAdapter(f.getContext(), f.getResources().getStringArray(R.array.fabric_type_suggestions), 5));
        // With a SpaceTokenizer, completion works per space-separated word, so suggestions keep
        // coming after the first word typed in the field.
        typeInput.setTokenizer(new SpaceTokenizer());
        materialInput.setAdapter(new FontSpinnerAdapter(f.getContext(), f.getResources().getStringArray(R.array.fabrics_material_suggestions), 5));
        materialInput.setTokenizer(new SpaceTokenizer());

        // set other touch listeners
        typeInput.setOnTouchListener(diary.touchBlocker);
        materialInput.setOnTouchListener(diary.touchBlocker);

        // The wizard needs a ProjectFragment whose summarySection exists. The instanceof check
        // comes before the cast, so other fragments simply hide the button and its label.
        if(!allowFocus || !(f instanceof ProjectFragment) || ((ProjectFragment)f).summarySection == null){
            wizardButton.setVisibility(View.GONE);
            wizardButtonWord.setVisibility(View.GONE);
        } else {
            wizardButton.setOnClickListener(new ClickDispatcher(11, FabricRow.this));
            Glide.with(f.getContext()).load(R.drawable.magic_wand).into(wizardButton);
            wizardButton.setVisibility(View.VISIBLE);
            wizardButtonWord.setVisibility(View.VISIBLE);
        }

        // One shared listener handles touches on both size and weight. Both fields are made
        // non-focusable, so they are not typed into directly and their text is set by code such as
        // buildSizeText.
        ProjectDiaryTouchListener fm = new ProjectDiaryTouchListener(FabricRow.this, 1);
        weightInput.setFocusable(false);
        weightInput.setOnTouchListener(fm);
        sizeInput.setFocusable(false);
        sizeInput.setOnTouchListener(fm);

        // Checked with size() == 0 because this row is not yet in fabricEntries, which makes it
        // the first row. Later rows hide title and arrow with INVISIBLE, so the columns keep the
        // same width as in the first row.
        if(diary.fabricEntries.size() == 0) {
            androidx.activity.e_2.p(R.drawable.double_arrow_left_to_right, Glide.with(f.getContext()),
                    arrowView);
        }
        Glide.with(f.getContext()).load(R.drawable.plus_big).into(addButton);
        if(diary.fabricEntries.size() > 0) {
            titleView.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
        }
        // Example: with two rows already listed, this row shows "3.".
        numberView.setText(diary.fabricEntries.size()+1+".");
        updateNumberVisibility();
        addButton.setOnClickListener(new ViewClickHandler(FabricRow.this, 16, rowKey));
        // The add button is wired in every mode but is only shown when diary.mode is 2.
        if(diary.mode == 2){
            addButton.setVisibility(View.VISIBLE);
            addButtonWord.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            addButtonWord.setVisibility(View.GONE);
        }
    }

    /**
     * The result depends on the sizes of both fabricEntries and patternRows, so it goes stale when
     * either list changes.
     */
    public final void updateNumberVisibility(){
        /*
         * The row number is shown when there are two or more fabric rows, unless the screen is
         * narrow. Otherwise it only keeps its space when other rows are numbered as well.
         */
        if(diary.fabricEntries.size() > 1){
            // Width in dp is pixels divided by density. For example, 1080 px at density 2.75 gives
            // about 393 dp, which is narrow in any mode. 1080 px at 2.625 gives about 411 dp,
            // which is narrow only when mode is 2.
            float dpWidth = (float)diary.activity.getResources().getDisplayMetrics().widthPixels/diary.activity.getResources().
                    getDisplayMetrics().density;
            if(dpWidth > 0){
                if(dpWidth < 400 || (dpWidth < 450 && diary.mode == 2)){
                    // On narrow screens INVISIBLE hides the number but keeps its column when
                    // pattern rows are numbered or mode is 2; otherwise GONE frees the space.
                    if((diary.patternRows != null && diary.patternRows.size() > 1) ||
                            diary.mode == 2){
                        this.numberView.setVisibility(View.INVISIBLE);
                    } else {
                        this.numberView.setVisibility(View.GONE);
                    }
                } else {
                    // Show the row number on large enough screens.
                    this.numberView.setVisibility(View.VISIBLE);
                }
            } else {
                // A width that is not positive falls back to showing the number.
                this.numberView.setVisibility(View.VISIBLE);
            }
        } else {
            // Keep the space of the row number when the sewing pattern rows are numbered.
            if(diary.patternRows != null && diary.patternRows.size() > 1){
                this.numberView.setVisibility(View.INVISIBLE);
            } else {
                this.numberView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, and given the row explicitly. The weight part and the size part run in separate try
     * blocks, so a bad weight string cannot stop the size text from being built.
     */
    public static void buildSizeText(FabricRow fr){
        // Build detailed fabric length x width text
        String sizeString = null;
        final EditText sizeInput = fr.sizeInput;
        final EditText weightInput = fr.weightInput;
        final FactsTable diary = fr.diary;
        try{
            // Also build detailed weight text
            if(!TextUtils.isEmpty(fr.weightValue)){
                // cut off decimal places of the weight value
                String weightValue = fr.weightValue;
                // Only the integer part is kept, with either "." or "," as separator. For example,
                // "250.7" becomes "250", and the truncated string is stored back in
                // fr.weightValue.
                if(weightValue.contains(".")){
                    weightValue = weightValue.substring(0, weightValue.indexOf("."));
                    fr.weightValue = weightValue;
                }
                if(weightValue.contains(",")){
                    weightValue = weightValue.substring(0, weightValue.indexOf(","));
                    fr.weightValue = weightValue;
                }
                // Integer.valueOf also drops leading zeros, so "007" shows as "7". A non-numeric
                // string throws and lands in the catch, which clears the field and logs the
                // exception.
                String weightDetails = String.valueOf(Integer.valueOf(weightValue));
                weightInput.setText(weightDetails);
                if(!TextUtils.isEmpty(fr.weightUnit)){
                    // The displayed unit is the unitLabels key whose value equals weightUnit. With
                    // no match, the number is shown without a unit.
                    for(String materialName: diary.unitLabels.keySet()){
                        if(diary.unitLabels.get(materialName).equals(fr.weightUnit)){
                            weightInput.setText(weightInput.getText()+" "+materialName);
                            break;
                        }
                    }
                } else {
                    // Clear the weight if no unit is set.
                    weightInput.setText("");
                }
            } else {
                weightInput.setText("");
            }
        } catch(Exception e){
            weightInput.setText("");
            AppResourceHolder.getInstance().logException(e);
        }

        try{
            // Then also build detailed fabric dimensions text (if the necessary information is available)
            String lengthUnit = fr.lengthUnit;
            String widthUnit = fr.widthUnit;
            boolean consolidateWidth = false;
            boolean consolidateLength = false;
            // Units are merged only for the m/cm pair, and the centimetre side is divided by 100
            // below. For example, length 2.5 m with width 140 cm becomes 2.5 x 1.4 in metres.
            // Other differing units stay as they are, and if either unit is null nothing is
            // merged.
            if(lengthUnit != null && widthUnit != null){
                if(!lengthUnit.equals(widthUnit)){
                    // Convert the centimetre value to metres when the other unit is metres.
                    if(lengthUnit.equals("m") && widthUnit.equals("cm")){
                        consolidateWidth = true;
                        lengthUnit = "m";
                        widthUnit = "m";
                    } else if(widthUnit.equals("m") && lengthUnit.equals("cm")){
                        consolidateLength = true;
                        lengthUnit = "m";
                        widthUnit = "m";
                    }
                } else {
                    widthUnit = lengthUnit;
                }
            }
            String lengthEntry = null;
            String widthEntry = null;
            String unitName = null;
            String widthUnitName = null;
            // Look up the labels of the units.
            if(!TextUtils.isEmpty(fr.lengthValue)){
                // A decimal comma becomes a dot so Double.valueOf can parse the value, and the
                // normalised string is written back to fr.lengthValue. A non-numeric value throws,
                // so the whole size text is skipped.
                if(fr.lengthValue.contains(",")){
                    fr.lengthValue = fr.lengthValue.replace(",",".");
                }
                Double lengthValue = Double.valueOf(fr.lengthValue);
                if(consolidateLength){
                    lengthValue = lengthValue/100.0;
                }
                // The value is formatted to two places, then trailing zeros and a trailing
                // separator are stripped: 2.50 gives 2.5, 10.00 gives 10, and 0.00 gives 0.
                lengthEntry = new DecimalFormat("#0.00").format(lengthValue);
                lengthEntry = AppUtils.getInstance().localizeDecimal(lengthEntry);
                while(lengthEntry.endsWith("0")){
                    lengthEntry = lengthEntry.substring(0, lengthEntry.length()-1);
                }
                if(lengthEntry.endsWith(",") || lengthEntry.endsWith(".")){
                    lengthEntry = lengthEntry.substring(0, lengthEntry.length()-1);
                }
                if(lengthEntry.length() == 0){
                    lengthEntry = "0";
                }
                if(!TextUtils.isEmpty(lengthUnit)){
                    // The length label is the materialMap key whose value is the length unit. It
                    // is only appended when no width is shown.
                    for(String materialName: diary.materialMap.keySet()){
                        if(diary.materialMap.get(materialName).equals(lengthUnit)){
                            unitName = materialName;
                            break;
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(fr.widthValue)){
                if(fr.widthValue.contains(",")){
                    fr.widthValue = fr.widthValue.replace(",",".");
                }
                Double widthValue = Double.valueOf(fr.widthValue);
                if(consolidateWidth){
                    widthValue = widthValue/100.0;
                }
                String formattedWidth = new DecimalFormat("#0.00").format(widthValue);
                widthEntry = AppUtils.getInstance().localizeDecimal(formattedWidth);
                while(widthEntry.endsWith("0")){
                    widthEntry = widthEntry.substring(0, widthEntry.length()-1);
                }
                if(widthEntry.endsWith(",") || widthEntry.endsWith(".")){
                    widthEntry = widthEntry.substring(0, widthEntry.length()-1);
                }
                if(widthEntry.length() == 0){
                    widthEntry = "0";
                }
                if(!TextUtils.isEmpty(widthUnit)){
                    for(String materialName: diary.materialMap.keySet()){
                        if(diary.materialMap.get(materialName).equals(widthUnit)){
                            widthUnitName = materialName;
                            break;
                        }
                    }
                }
            }

            // Length alone gives "2.5 <length label>" and width alone gives "1.4 <width label>".
            // Both together give "2.5 x 1.4 <width label>", so only the width's label appears.
            sizeString = "";
            if(!TextUtils.isEmpty(lengthEntry)){
                sizeString = sizeString+lengthEntry+" ";
            }
            if(!TextUtils.isEmpty(widthEntry)){
                if(!TextUtils.isEmpty(sizeString)){
                    sizeString = sizeString + "x ";
                }
                if(!TextUtils.isEmpty(widthEntry)){
                    sizeString = sizeString+widthEntry+" ";
                }
                if(!TextUtils.isEmpty(widthUnitName)){
                    sizeString = sizeString+widthUnitName;
                }
            } else if(!TextUtils.isEmpty(unitName)){
                sizeString = sizeString+unitName;
            }
        } catch(Exception e){
            AppResourceHolder.getInstance().logException(e);
        }
        // sizeString is still null when parsing failed above, so in that case the field keeps its
        // previous text instead of being cleared.
        if(sizeString != null){
            sizeInput.setText(sizeString.trim());
        }
    }

    /**
     * Type, material and size count as blank when they hold only whitespace. The weight text is
     * not trimmed, so whitespace there makes the row non-blank.
     */
    public final boolean isBlank(){
        return TextUtils.isEmpty(this.typeInput.getText().toString().trim()) &&
                TextUtils.isEmpty(this.materialInput.getText().toString().trim()) &&
                TextUtils.isEmpty(this.sizeInput.getText().toString().trim()) &&
                TextUtils.isEmpty(this.weightInput.getText().toString());
    }
}
