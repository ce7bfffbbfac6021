// Stands in for the core-compat library's wrapper of platform window insets.
package viewcompat;

import android.view.WindowInsets;

import java.util.Objects;

public class WindowInsetsWrapper {
    public final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsetsWrapper && Objects.equals(insets, ((WindowInsetsWrapper) other).insets);
    }

    @Override
    public int hashCode() {
        return insets == null ? 0 : insets.hashCode();
    }
}
