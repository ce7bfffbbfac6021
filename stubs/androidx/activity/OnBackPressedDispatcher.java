// Stand-in for androidx.activity's OnBackPressedDispatcher (AAR only): hands a back press on. No
// back callback is registered anywhere in this build, so a back press always takes the fallback
// (only the members the project calls).
package androidx.activity;

public final class OnBackPressedDispatcher {

    private final Runnable mFallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        mFallbackOnBackPressed = fallbackOnBackPressed;
    }

    /** Runs the fallback, when there is one. */
    public void onBackPressed() {
        if (mFallbackOnBackPressed != null) {
            mFallbackOnBackPressed.run();
        }
    }
}
