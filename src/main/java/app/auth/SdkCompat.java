/*
 * Static helpers that each wrap one platform call: removing an account, storing a periodic flag in
 * a PersistableBundle, and ordering accessibility traversal.
 */
package app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.PersistableBundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class SdkCompat {

    @SuppressWarnings("deprecation")
    public static void removeAccount(final AccountManager accountManager, final Account account) {
        // The deprecated overload is called with no callback or handler, so its result is not
        // observed.
        accountManager.removeAccount(account, null, null, null);
    }

    public static void setPeriodicExtra(final PersistableBundle extras, final boolean isPeriodic) {
        extras.putBoolean("EXTRA_IS_PERIODIC", isPeriodic);
    }

    public static void setTraversalAfter(final View after, final AccessibilityNodeInfo info) {
        info.setTraversalAfter(after);
    }
}
