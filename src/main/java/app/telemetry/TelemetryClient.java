/*
 * A Google API client that sends telemetry. sendTelemetry wraps the data in a call whose target is
 * that data, requires the telemetry feature, turns off automatic resolution and submits the call
 * as a best-effort write. The static API registers the client builder under a new client key.
 */
package app.telemetry;

import android.content.Context;

import app.log.ItemTouchListener;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

import features.Features;

import gmsapi.CallBuilder;

import gmsclient.TelemetryOptions;

import tasks.TaskHandle;

/**
 * Client that sends telemetry data to the telemetry service.
 */
public final class TelemetryClient extends com.google.android.gms.common.api.GoogleApi {

  public static final ItemTouchListener API;

  // Api object
  static {
    final Api.ClientKey settings = new Api.ClientKey();
    final TelemetryClientBuilder callback = new TelemetryClientBuilder(0);

    API = new ItemTouchListener("ClientTelemetry.API", callback, settings);
  }

  public TelemetryClient(final Context context) {
    super(context, null, API, TelemetryOptions.DEFAULT, com.google.android.gms.common.api.GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  public TaskHandle sendTelemetry(final TelemetryData data) {
    final CallBuilder builder = new CallBuilder();
    builder.features = new Feature[] { Features.TELEMETRY };
    builder.autoResolve = false;
    // Kind 0 with the data as target; its sendToService writes this data to the service.
    builder.call = new FacebookLoginHandler(0, data);
    return doBestEffortWrite(builder.build());
  }
}
