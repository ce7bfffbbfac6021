/*
 * Dialog fragment that asks for a month and a year with two number pickers and gives both pickers
 * to the listener on its OK button. maxYear and calendar are fixed when the fragment is
 * constructed, so the year range ends at that year and the defaults come from that moment.
 * selectedMonth and selectedYear, when set before creation, preselect values.
 */
package app.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.ProjectDialogClickListener;

import app.dialog.AlertDialogBuilder;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment implements PreloadDefaults {

    public final int maxYear;
    public final static int DEFAULT_VALUE = 0;

    public DatePickerDialog.OnDateSetListener dateSetListener;
    public final Calendar calendar = Calendar.getInstance();

    public Integer selectedMonth;
    public Integer selectedYear;

    public MonthYearPickerDialog() {
        super();
        this.maxYear = calendar.get(Calendar.YEAR);
    }


    /**
     * Finds NumberPicker's private mSelectionDivider field by reflection and replaces it with a
     * solid drawable of the given color; without that field the picker is left unchanged, and
     * access errors are logged.
     */
    public static void tintDivider(NumberPicker picker, int color) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for(Field pf : pickerFields){
            if(pf.getName().equals("mSelectionDivider")){
                pf.setAccessible(true);
                try {
                    pf.set(picker,new ColorDrawable(color));
                } catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.month_picker_dialog, null);
        final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.picker_year);

        try {
            // These lookups return the same views as monthPicker and yearPicker; a failure while
            // tinting is logged and the dialog is still built.
            NumberPicker monthText = (NumberPicker) dialog.findViewById(R.id.picker_month);
            tintDivider(monthText, this.getResources().getColor(R.color.colorPrimary));
            NumberPicker yearText = (NumberPicker) dialog.findViewById(R.id.picker_year);
            tintDivider(yearText, this.getResources().getColor(R.color.colorPrimary));
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // Ranges are set before the values because NumberPicker clamps setValue to its current
        // range.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        if(this.selectedMonth!=null) {
            monthPicker.setValue(this.selectedMonth);
        }
        else {
            // Calendar months start at 0, so adding 1 maps them onto the picker's 1 to 12, e.g.
            // March, 2, shows as 3.
            monthPicker.setValue(this.calendar.get(Calendar.MONTH) + 1);
        }
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(maxYear);

        if(this.selectedYear!=null) {
            yearPicker.setValue(this.selectedYear);
        }
        else {
            yearPicker.setValue(this.calendar.get(Calendar.YEAR));
        }

        builder.setView(dialog);
        // The positive listener receives this fragment and both pickers; the negative one receives
        // this fragment only.
        builder.setPositiveButton(R.string.ok_button, new ProjectDialogClickListener(this, yearPicker, monthPicker, 3));
        builder.setNegativeButton(R.string.cancel_button, new com.facebook.login.d_2(12,this));
        return builder.create();
    }
}
