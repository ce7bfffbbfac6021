// Stand-in for androidx.preference's PreferenceViewHolder (AAR only): the row view of one
// preference and its child views.
package androidx.preference;

import android.view.View;

public class PreferenceViewHolder {

    public final View itemView;

    PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
