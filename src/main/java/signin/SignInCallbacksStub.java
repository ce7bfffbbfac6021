/*
 * Receives sign-in callbacks from Google Play services over Binder under the ISignInCallbacks
 * descriptor. onTransact hands each call to dispatchTransaction, which checks the interface token,
 * reads the arguments for codes 3, 4, 6, 7, 8 and 9 and writes an empty success reply. Only code 8
 * acts on its data: it posts a RunnableDialogsRemover carrying the sign-in response to the handler
 * of the CollapsibleSection, so the response is processed on that handler's thread and not on the
 * binder thread. The other codes read their arguments and discard them, and unknown codes return
 * false.
 */
package signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.appcompat.widget.RunnableDialogsRemover;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import ipc.ParcelCompat;

import signinclient.CollapsibleSection;

public abstract class SignInCallbacksStub extends Binder implements TypeTag, IInterface {
    public SignInCallbacksStub() {
        // Registers this object as the local implementation of the descriptor, so a same-process
        // queryLocalInterface returns it directly.
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override 
    public final IBinder asBinder() {
        return this;
    }

    @Override 
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        return dispatchTransaction(i, parcel, parcel2, i2);
    }

    // Codes above the user range go to Binder first; all others must carry this interface's token.
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean handled = true;
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        // A high code that Binder itself did not handle reaches this switch and falls to default,
        // returning false.
        switch (i) {
            case 3: {
                ConnectionResult connectionResult = (ConnectionResult) ParcelCompat.createParcelable(parcel, ConnectionResult.CREATOR);
                zaa authResult = (zaa) ParcelCompat.createParcelable(parcel, zaa.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                break;
            }
            case 4: {
                Status status = (Status) ParcelCompat.createParcelable(parcel, Status.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                break;
            }
            case 6: {
                Status status = (Status) ParcelCompat.createParcelable(parcel, Status.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                break;
            }
            case 7: {
                Status status = (Status) ParcelCompat.createParcelable(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelCompat.createParcelable(parcel, GoogleSignInAccount.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                break;
            }
            case 8: {
                zak signInResponse = (zak) ParcelCompat.createParcelable(parcel, zak.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                // Code 8 works only when the concrete subclass is CollapsibleSection; any other
                // subclass throws ClassCastException here.
                CollapsibleSection section = (CollapsibleSection) this;
                RunnableDialogsRemover runnableDialogsRemover = new RunnableDialogsRemover(section, 19, signInResponse);
                section.handler.post(runnableDialogsRemover);
                break;
            }
            case 9: {
                zag recordConsentResult = (zag) ParcelCompat.createParcelable(parcel, zag.CREATOR);
                ParcelCompat.enforceNoDataAvail(parcel);
                break;
            }
            default:
                return false;
        }
        // Every handled code gets a no-exception reply, even those whose arguments are dropped.
        parcel2.writeNoException();
        return handled;
    }
}
