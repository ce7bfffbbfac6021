/*
 * Client-side Binder proxy for the ISignInService descriptor, built on BaseProxy.
 */
package signin;

import android.os.IBinder;

import ipc.BaseProxy;

public final class SignInServiceProxy extends BaseProxy {
    public SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService", 0);
    }
}
