/*
 * Drives the app from its launcher entry through each activity it starts, then prints the texts of
 * whatever screen is showing; it reports and does not assert. start builds MainActivity with a
 * launcher intent and follows at most five handovers. shownView prefers a showing dialog's window
 * over the activity's, and texts walks that view tree for visible, non-empty text views. run does
 * all this inside the backend's lifetime, and the finally block stops the server whether the start
 * fails or succeeds.
 */
package de.quasania.quasania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the backend replacement, points the app at it, launches MainActivity
 * as the launcher does and follows the activities it starts; prints what the screen shown holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Launches MainActivity and follows each activity it hands over to; returns the one shown last. */
    static Activity start() {
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The cap of five hops bounds the walk, so screens that keep starting one another cannot
        // loop forever. After the fifth hop the last built activity is returned, even if it
        // started another.
        for (int hops = 0; hops < 5; hops++) {
            // Idling the main looper first runs posted work, so an activity that starts its
            // successor from a posted callback has done so before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A null component means nothing more was started, or an implicit intent with no class
            // to build here. Either case ends the walk.
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                // asSubclass throws ClassCastException for a class that is not an activity; it is
                // not caught here and reaches run's catch.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first and pre-order, so lines come out in layout order. A view that is not visible
     * prunes its whole subtree.
     */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View shownView(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing; if the latest dialog was dismissed, the
        // activity's own window is read instead.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    @Test
    public void run() throws Exception {
        BackendServer server = AppHost.backend();
        try {
            Activity activity;
            try {
                activity = start();
            } catch (Throwable e) {
                Throwable cause = e;
                // Walks to the innermost cause, because a failure during activity setup can arrive
                // wrapped in other exceptions. Only that root cause is printed.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("The start stopped: " + cause);
                // Returning here ends the test as a pass; the finally block still stops the
                // server.
                return;
            }
            View shown = shownView(activity);
            List<String> lines = new ArrayList<>();
            texts(shown, lines);
            System.out.println("Screen: " + activity.getClass().getSimpleName()
                    + (shown != activity.getWindow().getDecorView() ? " with a dialog" : ""));
            for (String line : lines) {
                System.out.println("  " + line);
            }
        } finally {
            server.stop();
        }
    }
}
