/*
 * Holds the app's session helpers: a sync entry point driven by intent extras, a shared
 * application context, blocking form-POST login calls, and a ViewPager page transformer whose
 * animation depends on an integer mode. handleSyncIntent first creates the login session and
 * stores the context it is given, then picks a local account and starts syncing through
 * SyncManager. The static context field is shared by initContext, hasContext and getContext, and
 * once it is set initContext never replaces it. The two login methods build requests the same way,
 * run them on the calling thread and map network failures to fixed result strings.
 */
package app.account2;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.SyncManager;

import cz.msebera.android.httpclient.ConnectionClosedException;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.conn.ConnectionShutdownException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.quasania.quasania.user.CurrentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SyncSession implements ViewPager.PageTransformer, PreloadDefaults {
  /**
   * Selects the transformPage animation: 0 gives the flip effect, and every other value gives the
   * scale-and-fade effect.
   */
  public int mode;
  /**
   * Volatile so a context cached on one thread is visible to others; filled by initContext only
   * while empty, or by getContext.
   */
  public volatile static Context appContext = null;
  /**
   * Created on the first call to getLoginSession with mode 3, which transformPage treats like any
   * non-zero mode.
   */
  public static SyncSession loginSession = null;
  public static SyncSession syncSession = null;
	
	/**
	 * Stores the mode exactly as given, with no range check.
	 */
	public SyncSession(final int mode) {
		this.mode=mode;
	}
    // Modes outside 6..18 fall back to mode 5
    public SyncSession(final int mode,int unused) {
        // For example mode 3 becomes 5 and 12 stays 12; the second argument is ignored.
        this(mode < 6 || mode > 18 ? 5 : mode);
	}
  /**
   * Entry point for a sync request, where the intent extras choose the reply Messenger, forced
   * re-init, sync mode and method.
   */
  public static void handleSyncIntent(Context context, Intent intent) {
        Bundle arguments = intent.getExtras();

        // Called only to create the login session singleton; the returned instance is discarded.
        SyncSession.getLoginSession();
        SyncSession.initContext(context);
        // A stored request to show the login dialog stops all syncing here.
        if (SyncManager.getInstance().getBooleanPref("forceLoginDialog", false) == true) {
            return;
        }
        // Proceeds when online, or when a caller passed a reply Messenger even while offline.
        if ((AppUtils.getInstance().isOnline()) || ((arguments != null) && (arguments.containsKey("msgSyncService")))) {
            CurrentUser loggedInUser = SyncManager.getInstance().getCurrentUser();
            // With no user loaded, an account of the app's account type must be chosen before
            // syncing.
            if (loggedInUser == null) {
                Account accountToLogin = null;
                Account[] accounts = SyncManager.getInstance().accountManager.getAccountsByType("de.quasania.user");
                // A single account is used without checking its name. Otherwise the account whose
                // name equals the stored userName pref is picked, and if several match, the loop
                // keeps the last one. Zero accounts leave accountToLogin null.
                if (accounts.length == 1) {
                    accountToLogin = accounts[0];
                } else {
                    int length = accounts.length;
                    for (int i = 0; i < length; i++) {
                        Account account = accounts[i];
                        if (account.name != null && account.name.equals(SyncManager.getInstance().getStringPref("userName", null))) {
                            accountToLogin = account;
                        }
                    }
                }
                // Finding no account means no sync at all.
                if (accountToLogin == null) {
                    return;
                } else {
                    SyncManager.getInstance().loadAccountUser(accountToLogin);
                }
            }

            Messenger msgSyncService = null;
            // The optional Messenger is passed to the full sync and to both sync calls below.
            if ((arguments != null) && (arguments.containsKey("msgSyncService"))) {
                msgSyncService = (Messenger) arguments.get("msgSyncService");
            }
            // forceReInit is true only when the extra exists and is set to true.
            SyncManager.getInstance().runFullSync(msgSyncService, ((arguments != null) && (arguments.containsKey("forceReInit")) && (arguments.getBoolean("forceReInit", false) == true)) ? true : false);
            // Missing extras, no syncMode, or syncMode "all" run a general sync, using the
            // optional method extra or null.
            if ((arguments == null) || (arguments.containsKey("syncMode") == false) || ((arguments.containsKey("syncMode") == true) && (arguments.getString("syncMode").equals("all")))) {
                SyncManager.getInstance().sync(false, msgSyncService, (arguments != null) && (arguments.containsKey("method")) ? arguments.getString("method") : null);
            } else if (arguments.containsKey("syncMode")) {
                // userEvents only processes pending events, and any other syncMode runs the same
                // sync call as "all".
                if ("userEvents".equals(arguments.getString("syncMode"))) {
                    SyncManager.getInstance().processPendingEvents();
                } else {
                    SyncManager.getInstance().sync(false, msgSyncService, arguments.containsKey("method") ? arguments.getString("method") : null);
                }
            }
        }
    }
	/**
	 * Returns one shared instance with mode 2, created on the first call.
	 */
	public static SyncSession getSyncSession() {
		if (SyncSession.syncSession == null) {
			SyncSession.syncSession = new SyncSession(2);
		}
		return SyncSession.syncSession;
	}
	public static SyncSession getLoginSession() {
		if (SyncSession.loginSession == null) {
			SyncSession.loginSession = new SyncSession(3);
		}
		return SyncSession.loginSession;
	}
	/**
	 * Returns the cached context, or else asks the framework's ActivityThread by reflection for
	 * the current Application and caches it. Any failure is logged and yields null, and a failure
	 * while logging is also swallowed, so the caller still gets null.
	 */
	public final Context getContext() {
		if (SyncSession.appContext != null) {
			return SyncSession.appContext;
		} else {
			try {
                Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null,
                        null);
                if (application != null) {
                    SyncSession.appContext = application;
                    return application;
                } else {
                    return null;
                }
            } catch (Exception e) {
                try {
                    AppResourceHolder.getInstance().logException(e);
                } catch (Exception e2) {
                }
                return null;
            }

		}
	}

    /**
     * Keeps only the first context stored; later calls are ignored.
     */
    public static void initContext(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }
    /**
     * True once initContext or getContext has stored a context.
     */
    public static boolean hasContext() {
        return appContext != null;
    }
    /**
     * Posts a form-encoded loginUser command to the URL in the backend.url system property, or a
     * built-in default. Returns the response body on HTTP 200, null on any other status, or a
     * fixed error string.
     */
    public static String loginUser(String addParam, String pw, Boolean privacy, Boolean terms, String language, String loc) {
        String resultExtraSize = null;
        try {
            HttpPost httPost = new HttpPost(System.getProperty("backend.url", "https://srv.backend.example/android"));
            httPost.setHeader("Accept-Encoding", "gzip");
            httPost.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("command", "loginUser"));
            // language is sent only when non-empty, while loc is always added, even if null.
            if (!TextUtils.isEmpty(language)) {
                params.add(new BasicNameValuePair("language", language));
            }
            params.add(new BasicNameValuePair("loc", loc));
            params.add(new BasicNameValuePair("password", pw));
            String lowerCase = addParam.toLowerCase();
            if (lowerCase.matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                params.add(new BasicNameValuePair("mail", addParam));
            } else {
                // Otherwise 3 to 23 letters, digits, dots, dashes or underscores make a username,
                // and anything else returns before any request is made.
                if (addParam.matches("[a-zA-Z0-9\\.\\-_]{3,23}")) {
                    params.add(new BasicNameValuePair("username", addParam));
                } else {
                    return "NO_VALID_USERNAME_OR_MAIL";
                }
            }
            // A null Boolean counts as false, and false leaves the field out instead of sending 0.
            if (privacy != null && privacy) {
                params.add(new BasicNameValuePair("privacy", "1"));
            }
            if (terms != null && terms) {
                params.add(new BasicNameValuePair("terms", "1"));
            }
            httPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            // The client is closed in finally even when execute throws, and this happens before
            // the catch blocks below run.
            CloseableHttpClient httpClient = BaseManager.createHttpClient();
            try {
                HttpResponse response = httpClient.execute(httPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    resultExtraSize = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } finally {
                httpClient.close();
            }
        } catch (ConnectionClosedException e) {
            resultExtraSize = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(e);
        } catch (ConnectionShutdownException connectionShutdownException) {
            resultExtraSize = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(connectionShutdownException);
        } catch (NoHttpResponseException e2) {
            resultExtraSize = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(e2);
        } catch (Exception e5) {
            resultExtraSize = "EXCEPTION";
            AppResourceHolder.getInstance().logException(e5);
        }
        return resultExtraSize;
    }
    /**
     * Same request flow as loginUser, with the loginUserFacebook command. fbId, fbToken, mail and
     * loc are always sent, birthday and country only when non-null, and no username or mail
     * pattern check is made.
     */
    public static String loginUserFacebook(String fbId, String fbMail, String fbToken, Boolean privacy, Boolean terms, String birthday, String country, String language, String loc) {
        String result = null;
        try {
            HttpPost httPost = new HttpPost(System.getProperty("backend.url", "https://srv.backend.example/android"));
            httPost.setHeader("Accept-Encoding", "gzip");
            httPost.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("command", "loginUserFacebook"));
            if (!TextUtils.isEmpty(language)) {
                params.add(new BasicNameValuePair("language", language));
            }
            params.add(new BasicNameValuePair("loc", loc));
            params.add(new BasicNameValuePair("fbId", fbId));
            params.add(new BasicNameValuePair("fbToken", fbToken));
            params.add(new BasicNameValuePair("mail", fbMail));
            if (privacy != null && privacy) {
                params.add(new BasicNameValuePair("privacy", "1"));
            }
            if (terms != null && terms) {
                params.add(new BasicNameValuePair("terms", "1"));
            }
            if (birthday != null) {
                params.add(new BasicNameValuePair("birthday", birthday));
            }
            if (country != null) {
                params.add(new BasicNameValuePair("country", country));
            }
            httPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            CloseableHttpClient httpClient = BaseManager.createHttpClient();
            try {
                HttpResponse response = httpClient.execute(httPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } finally {
                httpClient.close();
            }
        } catch (ConnectionClosedException e) {
            result = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(e);
        } catch (ConnectionShutdownException connectionShutdownException) {
            result = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(connectionShutdownException);
        } catch (NoHttpResponseException e2) {
            result = "SERVER_COULD_NOT_BE_REACHED";
            AppResourceHolder.getInstance().logException(e2);
        } catch (IOException e3) {
            result = "EXCEPTION";
            AppResourceHolder.getInstance().logException(e3);
        } catch (Exception e4) {
            result = "EXCEPTION";
            AppResourceHolder.getInstance().logException(e4);
        }
        return result;
    }
	@Override
	public final void transformPage(final View page, final float position) {
        switch (this.mode) {
            case 0:
                // Cancels the pager's scroll offset so all pages sit on top of each other, which
                // leaves the flip as the only movement.
                page.setTranslationX(-position * (float) page.getWidth());
                // A very large camera distance flattens the 3D perspective of the rotation.
                page.setCameraDistance(1.0E9F);
                // Only the page nearer the centre is shown, so the two halves of the flip never
                // overlap.
                if (position < 0.5D && position > -0.5D) {
                    page.setVisibility(View.VISIBLE);
                } else {
                    page.setVisibility(View.INVISIBLE);
                }
                if (position < -1.0F) {
                    page.setAlpha(0.0F);
                    return;
                } else if (position <= 0.0F) {
                    page.setAlpha(1.0F);
                    // Example: position -0.5 gives (1 - 0.5 + 1) * 180 = 270 degrees, and position
                    // 0 gives 360, which looks the same as no rotation.
                    page.setRotationX((1.0F - Math.abs(position) + 1.0F) * 180.0F);
                    return;
                } else if (position <= 1.0F) {
                    page.setAlpha(1.0F);
                    // Mirrors the left side, so position 0.5 gives -270 degrees.
                    page.setRotationX((1.0F - Math.abs(position) + 1.0F) * -180.0F);
                    return;
                } else {
                    page.setAlpha(0.0F);
                    return;
                }
            default:
                if (position < -1.0F) {
                    page.setAlpha(0.0F);
                    return;
                } else if (position <= 1.0F) {
                    // Scale and alpha fall with distance but have floors. At position 0.2 both are
                    // 0.8; at 0.5 scale stops at 0.65 while alpha is 0.5; at 1 alpha stops at 0.3.
                    page.setScaleX(Math.max(0.65F, 1.0F - Math.abs(position)));
                    page.setScaleY(Math.max(0.65F, 1.0F - Math.abs(position)));
                    page.setAlpha(Math.max(0.3F, 1.0F - Math.abs(position)));
                    return;
                } else {
                    page.setAlpha(0.0F);
                    return;
                }
        }
	}
    /**
     * Valid indexes run from 0 to arraySize - 1, so size 3 accepts 0 to 2 and throws on 3.
     */
    public static void checkIndex(int index,int arraySize){if(index<0||index>=arraySize){throw new IndexOutOfBoundsException("index: "+index+", size: "+arraySize);}
    }

    /**
     * Unlike checkIndex, size itself is allowed, so a position may point just past the last
     * element.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
