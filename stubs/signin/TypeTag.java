// Stands in for the Play services sign-in binder interface of the callbacks (ISignInCallbacks),
// which the first commit names signin.TypeTag.
package signin;

import android.os.IInterface;

public interface TypeTag extends IInterface {
}
