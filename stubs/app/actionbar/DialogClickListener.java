// Stands in for appcompat's menu inflater (SupportMenuInflater) as the first commit names it in
// this package.
package app.actionbar;

import android.content.Context;
import android.view.MenuInflater;

public class DialogClickListener extends MenuInflater {
    public DialogClickListener(Context context) {
        super(context);
    }
}
