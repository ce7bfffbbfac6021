// Stands in for the Facebook SDK's filter of views that are never tracked: password fields.
package filtering;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

public final class ViewFilter {
    private ViewFilter() {
    }

    public static boolean isExcluded(View view) {
        if (!(view instanceof TextView)) {
            return false;
        }
        int variation = ((TextView) view).getInputType() & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }
}
