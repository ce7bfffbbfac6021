// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login, an AAR).
// Sign-in is not available here: a login opens no screen and ends cancelled (on the main
// thread, as a closed login screen would), and there is never a current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {

    private static volatile LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** The callback is told how each login ends; a later registration for the same manager replaces it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        synchronized (callbacks) {
            callbacks.put(callbackManager, callback);
        }
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        synchronized (callbacks) {
            callbacks.remove(callbackManager);
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mainHandler.post(() -> {
            FacebookCallback<?>[] registered;
            synchronized (callbacks) {
                registered = callbacks.values().toArray(new FacebookCallback<?>[0]);
            }
            for (FacebookCallback<?> callback : registered) {
                callback.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
