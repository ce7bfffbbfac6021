/*
 * Ends a CleanUpProjectActivity on click and hands a result back to its caller. Mode 0 cancels,
 * passing on a doNotSave flag when the launching intent set it to true. Any other mode returns the
 * activity's sections with RESULT_OK.
 */
package de.quasania.quasania.projects;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class CleanUpClickListener implements View.OnClickListener {

    public final int setFlag;

    public final CleanUpProjectActivity activity;

    public CleanUpClickListener(CleanUpProjectActivity activity, int mode) {
        this.setFlag = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (setFlag) {
        case 0:
            // Both checks must hold, so an extra that is present but false falls through to a
            // plain cancel that carries no data.
            if (activity.getIntent().hasExtra("doNotSave") && activity.getIntent().getBooleanExtra("doNotSave", false)) {
                // pass on that the project is not to be saved
                final Intent i2 = new Intent();
                i2.putExtra("doNotSave", true);
                activity.setResult(Activity.RESULT_CANCELED, i2);
                break;
            }

            activity.setResult(Activity.RESULT_CANCELED);
            break;
        default:
            // return the cleaned up sections
            final Intent i = new Intent();
            i.putExtra("sections", activity.sections);
            activity.setResult(Activity.RESULT_OK, i);
            break;
        }
        // Runs after setResult in every branch, so the result is in place before the activity
        // closes.
        activity.finish();
    }
}
