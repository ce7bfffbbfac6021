package app.telemetry;

import android.content.Context;

import app.log.ItemTouchListener;

import com.facebook.login.l_2;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

import features.Features;

import gmsapi.CallBuilder;

import gmsclient.TelemetryOptions;

import tasks.TaskHandle;

/**
 * Client that sends telemetry data to the telemetry service.
 */
public final class TelemetryClient extends com.google.android.gms.common.api.e_2 {

  public static final ItemTouchListener API;

  // Api object
  static {
    final l_2 settings = new l_2();
    final TelemetryClientBuilder callback = new TelemetryClientBuilder(0);

    // Built once when the class loads and shared by every client instance.
    API = new ItemTouchListener("ClientTelemetry.API", callback, settings);
  }

  public TelemetryClient(final Context context) {
    super(context, null, API, TelemetryOptions.DEFAULT, com.google.android.gms.common.api.d_2.b);
  }

  public TaskHandle sendTelemetry(final TelemetryData data) {
    final CallBuilder builder = new CallBuilder();
    builder.features = new Feature[] { Features.TELEMETRY };
    builder.autoResolve = false;
    // Kind 0 with the data as target makes sendToService send it to the service as a one-way call.
    builder.call = new FacebookLoginHandler(0, data);
    return b(2, builder.build());
  }
}
