// Stand-in for the Facebook SDK's AppEventsConversionsAPITransformerWebRequests
// (com.facebook.android:facebook-core, an AAR): hands app-event requests on to a Conversions API
// gateway. No gateway is configured in this build, so nothing is sent.
package com.facebook.appevents.cloudbridge;

import sdk.ApiRequest;

public final class AppEventsConversionsAPITransformerWebRequests {

    private AppEventsConversionsAPITransformerWebRequests() {
    }

    /** Sends the request's events to the configured gateway; without one it does nothing. */
    public static void transformAndSend(ApiRequest request) {
    }
}
