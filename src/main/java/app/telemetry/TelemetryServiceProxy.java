/*
 * A binder proxy bound to the client telemetry service descriptor, which sendToService uses for
 * its transaction.
 */
package app.telemetry;

import android.os.IBinder;

import binder.BaseProxy;

// telemetry service proxy
public final class TelemetryServiceProxy extends BaseProxy {
  public TelemetryServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
  }
}
