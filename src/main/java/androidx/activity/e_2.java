package androidx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.regex.Pattern;

import app.sync.SyncManager;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.user.ProfileClickListener;
import de.quasania.quasania.user.UserProfileFragment;

/**
 * Small shared helpers of the app: the current time, message dialogs, sync progress, image loads
 * and input checks.
 */
public final class e_2 {
    private e_2() {
    }

    /**
     * The current time in whole seconds since the epoch.
     */
    public static long b() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Gives view the profile click action index, then returns the view with id under root, so the
     * calls can be chained over a row of views.
     */
    public static View c(UserProfileFragment fragment, int index, View view, View root, int id) {
        view.setOnClickListener(new ProfileClickListener(fragment, index));
        return root.findViewById(id);
    }

    /**
     * Puts the pending load into view and starts the next load, of drawable, from the fragment's
     * context.
     */
    public static RequestBuilder d(RequestBuilder pending, ImageView view, Fragment fragment, Integer drawable) {
        pending.into(view);
        return Glide.with(fragment.getContext()).load(drawable);
    }

    public static String h(String first, String second) {
        return first + second;
    }

    /**
     * Loads the drawable into view.
     */
    public static void p(int drawable, RequestManager manager, ImageView view) {
        manager.load(Integer.valueOf(drawable)).into(view);
    }

    /**
     * Shows a message with a title and one button on the login screen.
     */
    public static void t(LoginActivity activity, int title, int message, int button, DialogInterface.OnClickListener listener) {
        showMessage(activity, title, message, button, listener);
    }

    /**
     * Shows a message with a title and one button on the sign-up screen.
     */
    public static void u(SignUpActivity activity, int title, int message, int button, DialogInterface.OnClickListener listener) {
        showMessage(activity, title, message, button, listener);
    }

    /**
     * Sends the text of the string resource as sync progress with the given status.
     */
    public static void v(SyncManager syncManager, int text, int status, Messenger messenger) {
        syncManager.sendProgress(status, messenger, syncManager.getContext().getString(text));
    }

    /**
     * Stands where a cast of value was; the callers throw right after it.
     */
    public static void w(Object value) {
    }

    /**
     * Whether the whole text matches the regular expression.
     */
    public static boolean y(CharSequence text, String regex) {
        return Pattern.matches(regex, text);
    }

    private static void showMessage(Context context, int title, int message, int button, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(button, listener);
        builder.show();
    }
}
