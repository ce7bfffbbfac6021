package handlers;

import android.view.View;

import java.util.Map;

import de.quasania.quasania.projects.ProjectFragment;

/**
 * Click listener shared by a group of views, each mapped to an index. Mode 12 is the piece-type
 * icons of a project: while the project is edited a click picks that icon's type (1 to 8),
 * otherwise it only names the type in a toast.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;
    public final Map<View, Integer> indexes;

    public IndexedClickListener(Object owner, int mode, Map<View, Integer> indexes) {
        this.owner = owner;
        this.mode = mode;
        this.indexes = indexes;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 12: {
                ProjectFragment fragment = (ProjectFragment) owner;
                Integer type = indexes.get(view);
                if (type == null) {
                    return;
                }
                if (fragment.isNewProject) {
                    fragment.setSewingPieceTypeState(type, true);
                } else {
                    fragment.showToast(type);
                }
                break;
            }
            default:
                break;
        }
    }
}
