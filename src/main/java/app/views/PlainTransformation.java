package app.views;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a field's text as it is, without the single-line or password transformation a text field
 * may otherwise get, so a URL is displayed unchanged.
 */
public final class PlainTransformation implements TransformationMethod {

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
