package app.ui.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import de.quasania.quasania.marketfinder.MarketFinderActivity;

/**
 * OK of the market notification dialog: stores whether notifications are on, and whether and with
 * which value they are limited by days and by distance, then closes the dialog. The seek bar's
 * progress is the distance minus 1, as the dialog sets it up.
 */
public final class SectionDialogListener implements View.OnClickListener {

    public final CheckBox filterA;
    public final CheckBox filterB;
    public final CheckBox filterC;
    public final EditText inputField;
    public final SeekBar rangeBar;
    public final AlertDialog dialog;
    public final MarketFinderActivity parentRef;

    public SectionDialogListener(CheckBox filterA, CheckBox filterB, CheckBox filterC, EditText inputField,
                                 SeekBar rangeBar, AlertDialog dialog, MarketFinderActivity parentRef) {
        this.filterA = filterA;
        this.filterB = filterB;
        this.filterC = filterC;
        this.inputField = inputField;
        this.rangeBar = rangeBar;
        this.dialog = dialog;
        this.parentRef = parentRef;
    }

    @Override
    public void onClick(View view) {
        try {
            SyncManager sync = SyncManager.getInstance();
            sync.putPrefForUser(filterA.isChecked(), "us_fabricsMarketNotifyEnable");
            sync.putPrefForUser(filterB.isChecked(), "us_fabricsMarketDaysNotify");
            sync.putPrefForUser(filterC.isChecked(), "us_fabricsMarketDistanceNotify");
            String days = inputField.getText().toString().trim();
            if (TextUtils.isDigitsOnly(days) && !days.isEmpty()) {
                sync.putPrefForUser(Integer.parseInt(days), "us_fabricsMarketDaysNotifyValue");
            }
            sync.putPrefForUser(rangeBar.getProgress() + 1, "us_fabricsMarketDistanceNotifyValue");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        dialog.dismiss();
    }
}
