// Stand-in for the Facebook SDK's LoginTargetApp (com.facebook.android:facebook-login, an AAR):
// which app a login goes through.
package com.facebook.login;

public enum LoginTargetApp {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    private final String targetApp;

    LoginTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    @Override
    public String toString() {
        return targetApp;
    }
}
