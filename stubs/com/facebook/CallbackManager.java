// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core, an AAR):
// hands the activity results of SDK screens to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
