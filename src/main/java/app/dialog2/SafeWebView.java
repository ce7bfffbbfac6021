/*
 * WebView subclass whose only change is that a NullPointerException thrown during the framework's
 * window-focus handling is caught and dropped instead of propagating.
 */
package app.dialog2;

import android.content.Context;
import android.webkit.WebView;

public final class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {

        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException ignored) {
            // a NullPointerException from the framework is ignored
        }
    }
}
