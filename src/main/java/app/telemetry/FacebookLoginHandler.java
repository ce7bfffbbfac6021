/*
 * One class plays several unrelated roles, chosen by the constructor that built it. The int field
 * kind picks the branch in the switch-based callbacks, and the Object field target holds whatever
 * the role needs, cast back on each use. The roles shown are a Facebook login callback for three
 * screens, a UPC-A barcode encoder, a phone-number pattern matcher, a telemetry service call, a
 * map projection read, flushing of pending actions and app bar inset handling. Each method expects
 * target to have the type its cast names, so calling a method for another role fails with a
 * ClassCastException.
 */
package app.telemetry;

import android.accounts.AccountManager;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import agent.AgentHolder;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import app.views.Marker;

import barcode.api.CodeWriter;
import barcode.ean.Ean13Encoder;

import binder.ParcelCodec;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import compat.ObjectUtil;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.settings.ChangePasswordActivity;
import de.quasania.quasania.settings.DeleteAccountActivity;

import dispatch.Dispatcher;

import gmsapi.ServiceCall;

import gmsclient.BaseServiceClient;

import handlers.EventHandler;

import io.michaelrocks.libphonenumber.android.Phonemetadata;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lifecycle.Delegate;
import lifecycle.DelegateHolder;


import mapsdelegate.ProjectionProxy;

import parcel.ParcelReader;

import pending.PendingAction;

import tasks.ResultSource;

import upload.UploadQueue;

import util.bits.BundleWrapper;

import viewcompat.InsetsListener;
import viewcompat.ViewFlags;
import viewsupport.ViewSupport;
import viewcompat.WindowInsetsWrapper;

public final class FacebookLoginHandler implements ServiceCall, InsetsListener, EventHandler, CodeWriter, FacebookCallback<LoginResult>, Marker {
  /**
   * In the login callbacks 9 means the login screen, 10 the change-password screen and any other
   * value the delete-account screen.
   */
  public int kind;
  /**
   * The role's collaborator, cast to the type each method expects.
   */
  public Object target;

  // agent handler
  public FacebookLoginHandler(AgentHolder agentHolder, UploadQueue uploadQueue) {
    kind = 8;
    target = new Dispatcher(agentHolder, uploadQueue);
  }

  // generic handler
  public FacebookLoginHandler(int kind) {
    this.kind = kind;
    // Kind 13 gets a BundleWrapper, which matchesNumberDesc uses for patterns, and every other
    // kind gets an Ean13Encoder, which encode uses.
    if (kind != 13)
      target = new Ean13Encoder(0);
    else
      target = new BundleWrapper(100);
  }

  // kind with its target
  public FacebookLoginHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  // toggle group
  public FacebookLoginHandler(final MaterialButtonToggleGroup group) {
    this(4, group);
  }

  // swipe-to-dismiss behavior
  public FacebookLoginHandler(final SwipeDismissBehavior behavior) {
    // target stays null for this role, because the constructor only configures the behavior.
    kind = 6;

    // Sets the swipe distances for the alpha fade and the swipe direction.
    behavior.alphaStartSwipeDistance = Math.min(Math.max(0f, (float) 10 / 100), 1f);
    behavior.alphaEndSwipeDistance = Math.min(Math.max(0f, (float) 60 / 100), 1f);
    behavior.swipeDirection = 0;
  }

  public VisibleRegion getVisibleRegion() {
    try {
      ProjectionProxy delegate = ((ProjectionProxy) target);
      // Sends transaction code 3 with the proxy's request parcel and reads a typed VisibleRegion
      // from the reply, then recycles the reply.
      Parcel reply = delegate.transactAndRead(delegate.obtainData(), 3);
      VisibleRegion result = (VisibleRegion) ParcelReader.readTyped(reply, VisibleRegion.CREATOR);
      reply.recycle();
      return result;
    } catch (RemoteException e) {
      // Remote failures are rethrown as unchecked exceptions.
      throw new RuntimeRemoteException(e);
    }
  }
  /** handles the result of a Facebook login */
  @Override
  public void onSuccess(final LoginResult result) {
    // Every kind goes to handleLoginResult, which does its own switch on kind.
    switch (kind) {
      case 9:
      case 10:
        handleLoginResult(result);
        break;
      default:
        handleLoginResult(result);
    }
  }

  @Override
  public void onError(final FacebookException exception) {
    switch (kind) {
      case 9:
        try {
          // The error's string form is matched exactly against two network error codes to pick a
          // specific message; any other error shows the generic Facebook error.
          if (exception.toString().equals("net::ERR_CONNECTION_REFUSED")) {
            Toast.makeText((LoginActivity) target, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
          } else if (exception.toString().equals("net::ERR_INTERNET_DISCONNECTED")) {
            Toast.makeText((LoginActivity) target, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText((LoginActivity) target, R.string.auth_facebook_error, Toast.LENGTH_LONG).show();
          }
        } catch (Exception e) {
          // Only this branch catches exceptions, for example a target that is not a LoginActivity,
          // and it logs them instead of letting them propagate.
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      case 10:
        if (exception.toString().equals("net::ERR_CONNECTION_REFUSED")) {
          Toast.makeText((ChangePasswordActivity) target, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
        } else if (exception.toString().equals("net::ERR_INTERNET_DISCONNECTED")) {
          Toast.makeText((ChangePasswordActivity) target, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText((ChangePasswordActivity) target, R.string.auth_facebook_error, Toast.LENGTH_LONG).show();
        }
        break;
      // Any kind other than 9 and 10 is treated as the delete-account screen.
      default:
        if (exception.toString().equals("net::ERR_CONNECTION_REFUSED")) {
          Toast.makeText((DeleteAccountActivity) target, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
        } else if (exception.toString().equals("net::ERR_INTERNET_DISCONNECTED")) {
          Toast.makeText((DeleteAccountActivity) target, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText((DeleteAccountActivity) target, R.string.auth_facebook_error, Toast.LENGTH_LONG).show();
        }
    }
  }

  @Override
  public void onCancel() {
    // ignore
  }

  @Override
  public BitMatrix encode(final String contents, final BarcodeFormat format, final int width, final int height,
      final Map map) {

    // UPC-A is EAN-13 with a leading zero, so "036000291452" is encoded as "0036000291452" in
    // EAN-13.
    if (format == BarcodeFormat.UPC_A) {
      return ((Ean13Encoder) target).encode("0" + contents, BarcodeFormat.EAN_13, width, height, map);
    } else {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
  }

  /** determines whether the number matches the pattern of the description */
  public boolean matchesNumberDesc(final CharSequence phoneNumber, final Phonemetadata.PhoneNumberDesc desc) {
    // without a pattern in the description nothing can match
    if (desc.getNationalNumberPattern().length() == 0) {
      return false;
    }
    // The pattern is obtained from the target by its pattern string.
    final Pattern pat = ((BundleWrapper) target).getPattern(desc.getNationalNumberPattern());
    final Matcher matcher = pat.matcher(phoneNumber);

    // the prefix must match before the whole input is checked
    return matcher.lookingAt() ? matcher.matches() : false;
  }

  @Override
  public void sendToService(final BaseServiceClient client, final Object o) {
    try {
      final TelemetryData data = (TelemetryData) target;
      final ResultSource callback = (ResultSource) o;
      final TelemetryServiceProxy iClientTelemetryService =
          (TelemetryServiceProxy) ((TelemetryServiceClient) client).getService();
      // The request holds the service descriptor, then a presence flag: 0 for null data, or 1
      // followed by the parcelled data.
      Parcel obtain;
      {
        obtain = Parcel.obtain();
        obtain.writeInterfaceToken(iClientTelemetryService.descriptor);
        int flag = ParcelCodec.flag;
        if (data == null) {
          obtain.writeInt(0);
        } else {
          obtain.writeInt(1);
          data.writeToParcel(obtain, 0);
        }
      }

      try {
        // Transaction code 1 is sent with flag 1 (one-way) and no reply parcel, and the request is
        // recycled even if the call throws.
        iClientTelemetryService.remote.transact(1, obtain, null, 1);
      } finally {
        obtain.recycle();
      }
      // The callback completes as soon as the call is dispatched, because a one-way call returns
      // no result.
      callback.complete(null);
    } catch (Throwable thrown) {
      // Any throwable, checked or not, propagates unchanged through rethrow.
      throw rethrow(thrown);
    }
  }
  /**
   * Installs the delegate before running the queued actions, so they can use it. The actions run
   * in insertion order, and the queue is cleared only after the loop, because removing entries
   * during iteration would throw ConcurrentModificationException.
   */
  public void resolve(final Delegate result) {
    final DelegateHolder call = ((DelegateHolder) target);
    call.delegate = result;
    final LinkedList<PendingAction> pendingCallbacks = call.pendingActions;
    for (PendingAction callback : pendingCallbacks) {
        callback.run();
    }
    call.pendingActions.clear();
    call.savedState = null;
  }

  /**
   * A login is accepted only when the Facebook user id equals the FACEBOOK_ID stored in the
   * current sync user's account data, and then the token goes to the screen. A mismatch shows a
   * wrong-account message and logs out of Facebook, and a null token shows a try-later message.
   * Kind 9 does nothing here.
   */
  public void handleLoginResult(LoginResult result) {
    AccessToken accessToken = result.getAccessToken();
    switch (kind) {
      case 9:
          break;
        case 10:
          try {
            if (accessToken != null) {
              // When no FACEBOOK_ID is stored, getUserData returns null, so equals fails and the
              // wrong-account path runs.
              String tokenSyncManager = AccountManager.get(
                  ((ChangePasswordActivity) target).getBaseContext()).getUserData(
                  SyncManager.getInstance().getCurrentUser().account, "FACEBOOK_ID");
              if (accessToken.getUserId().equals(tokenSyncManager)) {
                ((ChangePasswordActivity) target).submit(accessToken.getToken());
              } else {
                Toast.makeText(((ChangePasswordActivity) target), R.string.preferences_account_facebook_login_wrong_account,
                    Toast.LENGTH_LONG).show();
                LoginManager.getInstance().logOut();
              }
            } else {
              Toast.makeText((ChangePasswordActivity) target, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            }
          } catch (Exception e) {
            // Any exception in this branch is logged and reported with a generic error message.
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText((ChangePasswordActivity) target, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
          }
          break;
        default:
          // Unlike the change-password branch, this branch has no catch, so exceptions reach the
          // caller.
          if (accessToken != null) {
            String tokenSyncManager = AccountManager.get(
                ((DeleteAccountActivity) target).getBaseContext()).getUserData(
                SyncManager.getInstance().getCurrentUser().account, "FACEBOOK_ID");
            if (accessToken.getUserId().equals(tokenSyncManager)) {
              ((DeleteAccountActivity) target).deleteAccount(accessToken.getToken());
            } else {
              Toast.makeText(((DeleteAccountActivity) target), R.string.preferences_account_facebook_login_wrong_account,
                  Toast.LENGTH_LONG).show();
              LoginManager.getInstance().logOut();
            }
          } else {
            Toast.makeText((DeleteAccountActivity) target, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
          }
      break;
    }
  }

  @Override
  public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
    final AppBarLayout layout = (AppBarLayout) target;
    final WeakHashMap viewMap = ViewSupport.viewMap;

    // The layout stores the insets only when it fits system windows; otherwise it stores null.
    final WindowInsetsWrapper newInsets =
        ViewFlags.fitsSystemWindows(layout)
            ? insets
            : null;
    // Comparing with the stored value skips the redraw and relayout work when nothing changed;
    // drawing is turned on only when a status-bar foreground exists and the top inset is positive.
    if (!ObjectUtil.areEqual(layout.lastInsets, newInsets)) {
      layout.lastInsets = newInsets;
      layout.setWillNotDraw(
          !(layout.statusBarForeground != null && layout.getTopInset() > 0));
      layout.requestLayout();
    }
    // The incoming insets are returned unconsumed in every case.
    return insets;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable is thrown as it is; the return type lets callers
    // write throw rethrow(t) where a throw statement is needed.
    throw (T) thrown;
  }
}
