// Stand-in for androidx.activity's ComponentDialog (AAR only): a platform dialog that the back key
// cancels (only the members the project calls).
package androidx.activity;

import android.app.Dialog;
import android.content.Context;

public class ComponentDialog extends Dialog {

    public ComponentDialog(Context context) {
        super(context);
    }
}
