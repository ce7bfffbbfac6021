/*
 * At class load, builds an int table sized to the number of LoginTargetApp constants, with slot 1
 * set to 1 and every other slot left at 0.
 */
package app.dialog2;

import com.facebook.login.LoginTargetApp;

// Switch table for LoginTargetApp values
public abstract class LoginTargetAppSwitchMap {
    public static final int[] $SwitchMap$com$facebook$login$LoginTargetApp;

    static {
        int[] mapping = new int[LoginTargetApp.values().length];
        LoginTargetApp app = LoginTargetApp.FACEBOOK;
        mapping[1] = 1;
        $SwitchMap$com$facebook$login$LoginTargetApp = mapping;
    }
}
