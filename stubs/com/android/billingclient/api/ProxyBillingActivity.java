// Stand-in for Play billing's ProxyBillingActivity (com.android.billingclient:billing, an AAR):
// the screen through which Google Play's purchase screen is opened. Play is not there, so it
// closes at once without a purchase (cancelled).
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
