// Stands in for the Play services sign-in client's callback receiver, which the first commit names
// signinclient.CollapsibleSection: it hands sign-in responses to its handler's thread.
package signinclient;

import android.os.Handler;
import android.os.Looper;

import signin.SignInCallbacksStub;

public abstract class CollapsibleSection extends SignInCallbacksStub {

    public final Handler handler = new Handler(Looper.getMainLooper());
}
