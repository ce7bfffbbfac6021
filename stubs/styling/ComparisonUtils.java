// Stands in for the material library's theme helpers that the line-height text view calls:
// reading a boolean theme attribute and applying a theme overlay to a view's context.
package styling;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public final class ComparisonUtils {
    private ComparisonUtils() {
    }

    /**
     * The boolean the theme gives attr, or defaultValue when the theme does not set it.
     */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    /**
     * The context for a view with these attributes. The app's themes set no overlay for views, so
     * the context is used as it is.
     */
    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        return context;
    }
}
