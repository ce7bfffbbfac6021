/*
 * A binder-backed client for the Play services client telemetry service. It names the start action
 * and the interface descriptor, requires Play services at a minimum version, sends the options'
 * api value as request extras and wraps the connected binder in a TelemetryServiceProxy.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import features.Features;

import gmsapi.ConnectionListener;
import gmsapi.FailureListener;

import gmsclient.BaseServiceClient;
import gmsclient.ClientConfig;
import gmsclient.TelemetryOptions;

// telemetry service
public final class TelemetryServiceClient extends BaseServiceClient {
  /**
   * Options given at construction; only their api string is read, when the request extras are
   * built.
   */
  public final TelemetryOptions apiOptions;

  @Override
  public IInterface asInterface(final IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    // A same-process binder can return its local interface, which is reused when it is already
    // this proxy type; otherwise a new proxy wraps the remote binder.
    final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
    if (queryLocalInterface instanceof TelemetryServiceProxy) {
      return (TelemetryServiceProxy) queryLocalInterface;
    }
    return new TelemetryServiceProxy(iBinder);
  }

  @Override
  public String getStartServiceAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public String getServiceDescriptor() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public Bundle getServiceRequestExtras() {
    final TelemetryOptions options = apiOptions;
    final Bundle bundle = new Bundle();
    final String api = options.api;
    // The bundle stays empty when no api is set.
    if (api != null) {
      bundle.putString("api", api);
    }
    return bundle;
  }

  @Override
  public Feature[] getRequiredFeatures() {
    return Features.ALL;
  }

  @Override
  public int getMinApkVersion() {
    return 203400000;
  }

  @Override
  public boolean requiresGooglePlayServices() {
    return true;
  }

  public TelemetryServiceClient(final Context context, final Looper looper, final ClientConfig settings,
      final TelemetryOptions apiOptions, final ConnectionListener connectionListener,
      final FailureListener failureListener) {
    super(context, looper, 270, settings, connectionListener, failureListener);
    // Assigned after super, so base-class code that runs during construction would still see null
    // options.
    this.apiOptions = apiOptions;
  }
}
