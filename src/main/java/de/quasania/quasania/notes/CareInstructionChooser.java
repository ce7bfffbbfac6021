/*
 * Shows a screen of 45 tappable care-instruction rows split into five groups, and wires every row,
 * group header and button to a click listener that receives this activity. onCreate inflates the
 * layout, caches the five group containers and their chosen-image views, and stores each row and
 * its text view at the row's index in rows and texts. It then fills the five per-group index
 * arrays while attaching a FabricSwatchClickListener to every row. Header outlines and the cancel
 * and OK buttons all use CareInstructionClickListener, told apart only by the integer code passed
 * in. Only after all listeners are in place does it replay a selection handed in through the
 * intent, by clicking the listed rows in code.
 */
package de.quasania.quasania.notes;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import base.ActivityHost;
import de.quasania.quasania.R;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import de.quasania.quasania.views.RegularFontTextView;

import java.util.ArrayList;

public class CareInstructionChooser extends ActivityHost {

    public static final int NONE = 0;

    /**
     * Codes handed to CareInstructionClickListener for the five group header outlines. They leave
     * out 1 and 2, which onCreate passes to the same listener class for cancel and OK, so each of
     * the seven codes belongs to one control. These are not the 0 to 4 group numbers given to
     * FabricSwatchClickListener: bleach, for example, is 3 here but 1 for its rows.
     */
    private static final int GROUP_WASHING = 0;
    private static final int GROUP_BLEACH = 3;
    private static final int GROUP_IRON = 4;
    private static final int GROUP_PROFESSIONAL_TEXTILE_CARE = 5;
    private static final int GROUP_DRY = 6;

    /**
     * Zero-based positions in rows and texts. ROW_nn is nn minus 1, so ROW_01 is 0 and ROW_45 is
     * 44, matching the 45-slot arrays and the two-digit suffix of each layout id looked up in
     * onCreate.
     */
    private static final int ROW_01 = 0;
    private static final int ROW_02 = 1;
    private static final int ROW_03 = 2;
    private static final int ROW_04 = 3;
    private static final int ROW_05 = 4;
    private static final int ROW_06 = 5;
    private static final int ROW_07 = 6;
    private static final int ROW_08 = 7;
    private static final int ROW_09 = 8;
    private static final int ROW_10 = 9;
    private static final int ROW_11 = 10;
    private static final int ROW_12 = 11;
    private static final int ROW_13 = 12;
    private static final int ROW_14 = 13;
    private static final int ROW_15 = 14;
    private static final int ROW_16 = 15;
    private static final int ROW_17 = 16;
    private static final int ROW_18 = 17;
    private static final int ROW_19 = 18;
    private static final int ROW_20 = 19;
    private static final int ROW_21 = 20;
    private static final int ROW_22 = 21;
    private static final int ROW_23 = 22;
    private static final int ROW_24 = 23;
    private static final int ROW_25 = 24;
    private static final int ROW_26 = 25;
    private static final int ROW_27 = 26;
    private static final int ROW_28 = 27;
    private static final int ROW_29 = 28;
    private static final int ROW_30 = 29;
    private static final int ROW_31 = 30;
    private static final int ROW_32 = 31;
    private static final int ROW_33 = 32;
    private static final int ROW_34 = 33;
    private static final int ROW_35 = 34;
    private static final int ROW_36 = 35;
    private static final int ROW_37 = 36;
    private static final int ROW_38 = 37;
    private static final int ROW_39 = 38;
    private static final int ROW_40 = 39;
    private static final int ROW_41 = 40;
    private static final int ROW_42 = 41;
    private static final int ROW_43 = 42;
    private static final int ROW_44 = 43;
    private static final int ROW_45 = 44;

    /**
     * Marker images and containers for the five groups, looked up once in onCreate and not
     * otherwise used in this class; being public, any code holding the activity can reach them.
     */
    public ImageView washingChosenImage;
    public ImageView bleachChosenImage;
    public ImageView ironChosenImage;
    public ImageView professionalTextileCareChosenImage;
    public ImageView dryChosenImage;

    public LinearLayout washingGroup;
    public LinearLayout bleachGroup;
    public LinearLayout ironGroup;
    public LinearLayout professionalTextileCareGroup;
    public LinearLayout dryGroup;

    /**
     * Row containers indexed by the ROW_ constants. Every slot is filled in onCreate before any
     * listener is attached, and the restore step clicks rows through this array, so an index
     * outside 0 to 44 throws there.
     */
    public final RelativeLayout[] rows = new RelativeLayout[45];

    /**
     * Row indices belonging to each group, filled in order in onCreate. The lengths 14, 3, 12, 6
     * and 10 add up to 45 and set how many consecutive rows each loop claims, so changing one
     * length without moving the next group's start constant makes groups overlap or leaves rows
     * without a listener.
     */
    public final Integer[] washingIndices = new Integer[14];
    public final Integer[] bleachIndices = new Integer[3];
    public final Integer[] ironIndices = new Integer[12];
    public final Integer[] professionalTextileCareIndices = new Integer[6];
    public final Integer[] dryIndices = new Integer[10];

    /**
     * Text view of each row, stored at the same index as its row in rows.
     */
    public final RegularFontTextView[] texts = new RegularFontTextView[45];
    /**
     * Starts empty for each new activity instance, and nothing in this class adds to it; the
     * restore step in onCreate only clicks rows and never writes here directly.
     */
    public final ArrayList<Integer> chosenItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Outer guard for the whole setup: a failed lookup or cast, such as a view whose type
        // differs from the cast, is logged and the rest of onCreate is skipped, while the activity
        // stays open with whatever had been wired up before that point.
        try {

            super.onCreate(savedInstanceState);

            // Must precede every findViewById below; without the inflated layout each lookup
            // returns null and the first setOnClickListener call throws.
            setContentView(R.layout.activity_care_instruction_chooser);

            this.washingChosenImage = (ImageView) findViewById(R.id.care_instructions_group_washing_chosen_image);
            this.bleachChosenImage = (ImageView) findViewById(R.id.care_instructions_group_bleach_chosen_image);
            this.ironChosenImage = (ImageView) findViewById(R.id.care_instructions_group_iron_chosen_image);
            this.professionalTextileCareChosenImage = (ImageView) findViewById(R.id.care_instructions_group_professional_textile_care_chosen_image);
            this.dryChosenImage = (ImageView) findViewById(R.id.care_instructions_group_dry_chosen_image);

            this.washingGroup = (LinearLayout) findViewById(R.id.care_instructions_group_washing);
            this.bleachGroup = (LinearLayout) findViewById(R.id.care_instructions_group_bleach);
            this.ironGroup = (LinearLayout) findViewById(R.id.care_instructions_group_iron);
            this.professionalTextileCareGroup = (LinearLayout) findViewById(R.id.care_instructions_group_professional_textile_care);
            this.dryGroup = (LinearLayout) findViewById(R.id.care_instructions_group_dry);

            // Each group header outline gets its own listener carrying that group's GROUP_ code;
            // the outline views are kept only as locals, so nothing else in this class refers to
            // them.
            RelativeLayout washingGroupOutline = (RelativeLayout) findViewById(R.id.care_instructions_group_washing_outline);
            washingGroupOutline.setOnClickListener(new CareInstructionClickListener(this, GROUP_WASHING));

            RelativeLayout bleachGroupOutline = (RelativeLayout) findViewById(R.id.care_instructions_group_bleach_outline);
            bleachGroupOutline.setOnClickListener(new CareInstructionClickListener(this, GROUP_BLEACH));

            RelativeLayout ironGroupOutline = (RelativeLayout) findViewById(R.id.care_instructions_group_iron_outline);
            ironGroupOutline.setOnClickListener(new CareInstructionClickListener(this, GROUP_IRON));

            RelativeLayout professionalTextileCareGroupOutline = (RelativeLayout) findViewById(R.id.care_instructions_group_professional_textile_care_outline);
            professionalTextileCareGroupOutline.setOnClickListener(new CareInstructionClickListener(this, GROUP_PROFESSIONAL_TEXTILE_CARE));

            RelativeLayout dryGroupOutline = (RelativeLayout) findViewById(R.id.care_instructions_group_dry_outline);
            dryGroupOutline.setOnClickListener(new CareInstructionClickListener(this, GROUP_DRY));

            // The 45 blocks below pair the layout ids care_instructions_row_nn and
            // care_instructions_text_nn with slot ROW_nn. The loops further down call
            // setOnClickListener on rows[txtIdx] for all 45 indices, so an id absent from the
            // layout leaves a null slot and stops setup at that row.
            RelativeLayout row01 = (RelativeLayout) findViewById(R.id.care_instructions_row_01);
            this.rows[ROW_01] = row01;
            RegularFontTextView text01 = (RegularFontTextView) findViewById(R.id.care_instructions_text_01);
            this.texts[ROW_01] = text01;

            RelativeLayout row02 = (RelativeLayout) findViewById(R.id.care_instructions_row_02);
            this.rows[ROW_02] = row02;
            RegularFontTextView text02 = (RegularFontTextView) findViewById(R.id.care_instructions_text_02);
            this.texts[ROW_02] = text02;

            RelativeLayout row03 = (RelativeLayout) findViewById(R.id.care_instructions_row_03);
            this.rows[ROW_03] = row03;
            RegularFontTextView text03 = (RegularFontTextView) findViewById(R.id.care_instructions_text_03);
            this.texts[ROW_03] = text03;

            RelativeLayout row04 = (RelativeLayout) findViewById(R.id.care_instructions_row_04);
            this.rows[ROW_04] = row04;
            RegularFontTextView text04 = (RegularFontTextView) findViewById(R.id.care_instructions_text_04);
            this.texts[ROW_04] = text04;

            RelativeLayout row05 = (RelativeLayout) findViewById(R.id.care_instructions_row_05);
            this.rows[ROW_05] = row05;
            RegularFontTextView text05 = (RegularFontTextView) findViewById(R.id.care_instructions_text_05);
            this.texts[ROW_05] = text05;

            RelativeLayout row06 = (RelativeLayout) findViewById(R.id.care_instructions_row_06);
            this.rows[ROW_06] = row06;
            RegularFontTextView text06 = (RegularFontTextView) findViewById(R.id.care_instructions_text_06);
            this.texts[ROW_06] = text06;

            RelativeLayout row07 = (RelativeLayout) findViewById(R.id.care_instructions_row_07);
            this.rows[ROW_07] = row07;
            RegularFontTextView text07 = (RegularFontTextView) findViewById(R.id.care_instructions_text_07);
            this.texts[ROW_07] = text07;

            RelativeLayout row08 = (RelativeLayout) findViewById(R.id.care_instructions_row_08);
            this.rows[ROW_08] = row08;
            RegularFontTextView text08 = (RegularFontTextView) findViewById(R.id.care_instructions_text_08);
            this.texts[ROW_08] = text08;

            RelativeLayout row09 = (RelativeLayout) findViewById(R.id.care_instructions_row_09);
            this.rows[ROW_09] = row09;
            RegularFontTextView text09 = (RegularFontTextView) findViewById(R.id.care_instructions_text_09);
            this.texts[ROW_09] = text09;

            RelativeLayout row10 = (RelativeLayout) findViewById(R.id.care_instructions_row_10);
            this.rows[ROW_10] = row10;
            RegularFontTextView text10 = (RegularFontTextView) findViewById(R.id.care_instructions_text_10);
            this.texts[ROW_10] = text10;

            RelativeLayout row11 = (RelativeLayout) findViewById(R.id.care_instructions_row_11);
            this.rows[ROW_11] = row11;
            RegularFontTextView text11 = (RegularFontTextView) findViewById(R.id.care_instructions_text_11);
            this.texts[ROW_11] = text11;

            RelativeLayout row12 = (RelativeLayout) findViewById(R.id.care_instructions_row_12);
            this.rows[ROW_12] = row12;
            RegularFontTextView text12 = (RegularFontTextView) findViewById(R.id.care_instructions_text_12);
            this.texts[ROW_12] = text12;

            RelativeLayout row13 = (RelativeLayout) findViewById(R.id.care_instructions_row_13);
            this.rows[ROW_13] = row13;
            RegularFontTextView text13 = (RegularFontTextView) findViewById(R.id.care_instructions_text_13);
            this.texts[ROW_13] = text13;

            RelativeLayout row14 = (RelativeLayout) findViewById(R.id.care_instructions_row_14);
            this.rows[ROW_14] = row14;
            RegularFontTextView text14 = (RegularFontTextView) findViewById(R.id.care_instructions_text_14);
            this.texts[ROW_14] = text14;

            RelativeLayout row15 = (RelativeLayout) findViewById(R.id.care_instructions_row_15);
            this.rows[ROW_15] = row15;
            RegularFontTextView text15 = (RegularFontTextView) findViewById(R.id.care_instructions_text_15);
            this.texts[ROW_15] = text15;

            RelativeLayout row16 = (RelativeLayout) findViewById(R.id.care_instructions_row_16);
            this.rows[ROW_16] = row16;
            RegularFontTextView text16 = (RegularFontTextView) findViewById(R.id.care_instructions_text_16);
            this.texts[ROW_16] = text16;

            RelativeLayout row17 = (RelativeLayout) findViewById(R.id.care_instructions_row_17);
            this.rows[ROW_17] = row17;
            RegularFontTextView text17 = (RegularFontTextView) findViewById(R.id.care_instructions_text_17);
            this.texts[ROW_17] = text17;

            RelativeLayout row18 = (RelativeLayout) findViewById(R.id.care_instructions_row_18);
            this.rows[ROW_18] = row18;
            RegularFontTextView text18 = (RegularFontTextView) findViewById(R.id.care_instructions_text_18);
            this.texts[ROW_18] = text18;

            RelativeLayout row19 = (RelativeLayout) findViewById(R.id.care_instructions_row_19);
            this.rows[ROW_19] = row19;
            RegularFontTextView text19 = (RegularFontTextView) findViewById(R.id.care_instructions_text_19);
            this.texts[ROW_19] = text19;

            RelativeLayout row20 = (RelativeLayout) findViewById(R.id.care_instructions_row_20);
            this.rows[ROW_20] = row20;
            RegularFontTextView text20 = (RegularFontTextView) findViewById(R.id.care_instructions_text_20);
            this.texts[ROW_20] = text20;

            RelativeLayout row21 = (RelativeLayout) findViewById(R.id.care_instructions_row_21);
            this.rows[ROW_21] = row21;
            RegularFontTextView text21 = (RegularFontTextView) findViewById(R.id.care_instructions_text_21);
            this.texts[ROW_21] = text21;

            RelativeLayout row22 = (RelativeLayout) findViewById(R.id.care_instructions_row_22);
            this.rows[ROW_22] = row22;
            RegularFontTextView text22 = (RegularFontTextView) findViewById(R.id.care_instructions_text_22);
            this.texts[ROW_22] = text22;

            RelativeLayout row23 = (RelativeLayout) findViewById(R.id.care_instructions_row_23);
            this.rows[ROW_23] = row23;
            RegularFontTextView text23 = (RegularFontTextView) findViewById(R.id.care_instructions_text_23);
            this.texts[ROW_23] = text23;

            RelativeLayout row24 = (RelativeLayout) findViewById(R.id.care_instructions_row_24);
            this.rows[ROW_24] = row24;
            RegularFontTextView text24 = (RegularFontTextView) findViewById(R.id.care_instructions_text_24);
            this.texts[ROW_24] = text24;

            RelativeLayout row25 = (RelativeLayout) findViewById(R.id.care_instructions_row_25);
            this.rows[ROW_25] = row25;
            RegularFontTextView text25 = (RegularFontTextView) findViewById(R.id.care_instructions_text_25);
            this.texts[ROW_25] = text25;

            RelativeLayout row26 = (RelativeLayout) findViewById(R.id.care_instructions_row_26);
            this.rows[ROW_26] = row26;
            RegularFontTextView text26 = (RegularFontTextView) findViewById(R.id.care_instructions_text_26);
            this.texts[ROW_26] = text26;

            RelativeLayout row27 = (RelativeLayout) findViewById(R.id.care_instructions_row_27);
            this.rows[ROW_27] = row27;
            RegularFontTextView text27 = (RegularFontTextView) findViewById(R.id.care_instructions_text_27);
            this.texts[ROW_27] = text27;

            RelativeLayout row28 = (RelativeLayout) findViewById(R.id.care_instructions_row_28);
            this.rows[ROW_28] = row28;
            RegularFontTextView text28 = (RegularFontTextView) findViewById(R.id.care_instructions_text_28);
            this.texts[ROW_28] = text28;

            RelativeLayout row29 = (RelativeLayout) findViewById(R.id.care_instructions_row_29);
            this.rows[ROW_29] = row29;
            RegularFontTextView text29 = (RegularFontTextView) findViewById(R.id.care_instructions_text_29);
            this.texts[ROW_29] = text29;

            RelativeLayout row30 = (RelativeLayout) findViewById(R.id.care_instructions_row_30);
            this.rows[ROW_30] = row30;
            RegularFontTextView text30 = (RegularFontTextView) findViewById(R.id.care_instructions_text_30);
            this.texts[ROW_30] = text30;

            RelativeLayout row31 = (RelativeLayout) findViewById(R.id.care_instructions_row_31);
            this.rows[ROW_31] = row31;
            RegularFontTextView text31 = (RegularFontTextView) findViewById(R.id.care_instructions_text_31);
            this.texts[ROW_31] = text31;

            RelativeLayout row32 = (RelativeLayout) findViewById(R.id.care_instructions_row_32);
            this.rows[ROW_32] = row32;
            RegularFontTextView text32 = (RegularFontTextView) findViewById(R.id.care_instructions_text_32);
            this.texts[ROW_32] = text32;

            RelativeLayout row33 = (RelativeLayout) findViewById(R.id.care_instructions_row_33);
            this.rows[ROW_33] = row33;
            RegularFontTextView text33 = (RegularFontTextView) findViewById(R.id.care_instructions_text_33);
            this.texts[ROW_33] = text33;

            RelativeLayout row34 = (RelativeLayout) findViewById(R.id.care_instructions_row_34);
            this.rows[ROW_34] = row34;
            RegularFontTextView text34 = (RegularFontTextView) findViewById(R.id.care_instructions_text_34);
            this.texts[ROW_34] = text34;

            RelativeLayout row35 = (RelativeLayout) findViewById(R.id.care_instructions_row_35);
            this.rows[ROW_35] = row35;
            RegularFontTextView text35 = (RegularFontTextView) findViewById(R.id.care_instructions_text_35);
            this.texts[ROW_35] = text35;

            RelativeLayout row36 = (RelativeLayout) findViewById(R.id.care_instructions_row_36);
            this.rows[ROW_36] = row36;
            RegularFontTextView text36 = (RegularFontTextView) findViewById(R.id.care_instructions_text_36);
            this.texts[ROW_36] = text36;

            RelativeLayout row37 = (RelativeLayout) findViewById(R.id.care_instructions_row_37);
            this.rows[ROW_37] = row37;
            RegularFontTextView text37 = (RegularFontTextView) findViewById(R.id.care_instructions_text_37);
            this.texts[ROW_37] = text37;

            RelativeLayout row38 = (RelativeLayout) findViewById(R.id.care_instructions_row_38);
            this.rows[ROW_38] = row38;
            RegularFontTextView text38 = (RegularFontTextView) findViewById(R.id.care_instructions_text_38);
            this.texts[ROW_38] = text38;

            RelativeLayout row39 = (RelativeLayout) findViewById(R.id.care_instructions_row_39);
            this.rows[ROW_39] = row39;
            RegularFontTextView text39 = (RegularFontTextView) findViewById(R.id.care_instructions_text_39);
            this.texts[ROW_39] = text39;

            RelativeLayout row40 = (RelativeLayout) findViewById(R.id.care_instructions_row_40);
            this.rows[ROW_40] = row40;
            RegularFontTextView text40 = (RegularFontTextView) findViewById(R.id.care_instructions_text_40);
            this.texts[ROW_40] = text40;

            RelativeLayout row41 = (RelativeLayout) findViewById(R.id.care_instructions_row_41);
            this.rows[ROW_41] = row41;
            RegularFontTextView text41 = (RegularFontTextView) findViewById(R.id.care_instructions_text_41);
            this.texts[ROW_41] = text41;

            RelativeLayout row42 = (RelativeLayout) findViewById(R.id.care_instructions_row_42);
            this.rows[ROW_42] = row42;
            RegularFontTextView text42 = (RegularFontTextView) findViewById(R.id.care_instructions_text_42);
            this.texts[ROW_42] = text42;

            RelativeLayout row43 = (RelativeLayout) findViewById(R.id.care_instructions_row_43);
            this.rows[ROW_43] = row43;
            RegularFontTextView text43 = (RegularFontTextView) findViewById(R.id.care_instructions_text_43);
            this.texts[ROW_43] = text43;

            RelativeLayout row44 = (RelativeLayout) findViewById(R.id.care_instructions_row_44);
            this.rows[ROW_44] = row44;
            RegularFontTextView text44 = (RegularFontTextView) findViewById(R.id.care_instructions_text_44);
            this.texts[ROW_44] = text44;

            RelativeLayout row45 = (RelativeLayout) findViewById(R.id.care_instructions_row_45);
            this.rows[ROW_45] = row45;
            RegularFontTextView text45 = (RegularFontTextView) findViewById(R.id.care_instructions_text_45);
            this.texts[ROW_45] = text45;

            // Each listener gets the row index and the number of its group (0 to 4).
            int txtIdx = ROW_01;
            // Washing rows are the first 14, indices 0 through 13. txtIdx is both the value stored
            // in washingIndices and the index the listener keeps; it keeps counting past the loop,
            // but each later group resets it to its own start constant.
            for (int i = 0; i < washingIndices.length; i++) {
                washingIndices[i] = txtIdx;
                rows[txtIdx].setOnClickListener(new FabricSwatchClickListener(this, txtIdx, 0));
                txtIdx++;
            }

            // Bleach starts at ROW_15, index 14, right after washing's last row 13, and covers 14
            // to 16 with listener group number 1.
            txtIdx = ROW_15;
            for (int i = 0; i < bleachIndices.length; i++) {
                bleachIndices[i] = txtIdx;
                rows[txtIdx].setOnClickListener(new FabricSwatchClickListener(this, txtIdx, 1));
                txtIdx++;
            }

            // Iron starts at ROW_18, index 17, one past bleach's last row 14 + 3 - 1 = 16, and its
            // 12 rows run to 28.
            txtIdx = ROW_18;
            for (int i = 0; i < ironIndices.length; i++) {
                ironIndices[i] = txtIdx;
                rows[txtIdx].setOnClickListener(new FabricSwatchClickListener(this, txtIdx, 2));
                txtIdx++;
            }

            // Professional care starts at index 29, one past iron's last row 17 + 12 - 1 = 28, and
            // covers 29 to 34.
            txtIdx = ROW_30;
            for (int i = 0; i < professionalTextileCareIndices.length; i++) {
                professionalTextileCareIndices[i] = txtIdx;
                rows[txtIdx].setOnClickListener(new FabricSwatchClickListener(this, txtIdx, 3));
                txtIdx++;
            }

            // Drying starts at index 35 and runs 10 rows to 44, the last slot of rows, so the five
            // ranges together cover all 45 rows exactly once.
            txtIdx = ROW_36;
            for (int i = 0; i < dryIndices.length; i++) {
                dryIndices[i] = txtIdx;
                rows[txtIdx].setOnClickListener(new FabricSwatchClickListener(this, txtIdx, 4));
                txtIdx++;
            }

            // Cancel and OK share the listener class with the group headers and are distinguished
            // only by the codes 1 and 2.
            Button cancelButton = (Button) findViewById(R.id.care_instructions_button_cancel);
            cancelButton.setOnClickListener(new CareInstructionClickListener(this, 1));

            Button okButton = (Button) findViewById(R.id.care_instructions_button_ok);
            okButton.setOnClickListener(new CareInstructionClickListener(this, 2));

            // Runs after every row listener is attached: performClick only calls a listener that
            // is already set, so replaying any earlier would select nothing.
            try {

                // Select again the rows passed as comma-separated indices.
                if (getIntent() != null && getIntent().getStringExtra("chosenItems") != null) {

                    // The extra holds zero-based row indices separated by commas; for example
                    // "0,15,36" clicks washing row 0, bleach row 15 and drying row 36 in that
                    // order.
                    String indices = getIntent().getStringExtra("chosenItems");
                    String[] indicesArr = indices.split(",");

                    for (String index : indicesArr) {
                        // Each token is handled on its own. A token that is not a plain integer,
                        // such as "" or " 3" with a space, or one outside 0 to 44, throws, is
                        // logged, and the remaining tokens are still processed. An empty extra
                        // splits into one empty token and selects nothing.
                        try {
                            rows[Integer.valueOf(index)].performClick();
                        } catch (Exception e1) {
                            AppResourceHolder.getInstance().logException(e1);
                        }
                    }
                }
            } catch (Exception e2) {
                // Catches failures while reading the intent itself, so a restore problem is logged
                // here and never reaches the outer catch.
                AppResourceHolder.getInstance().logException(e2);
            }
        } catch (Exception e3) {
            AppResourceHolder.getInstance().logException(e3);
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        try {

            // Hands this activity to the shared AppUtils instance on every resume, including
            // returns from other screens, not only on first start; an exception there is logged
            // and the resume continues.
            AppUtils.getInstance().setActivity(this);
        } catch (Exception e1) {
            AppResourceHolder.getInstance().logException(e1);
        }
    }
}
