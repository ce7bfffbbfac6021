// Stands in for the Facebook SDK's view hierarchy helpers: every view under a root, and a view's
// path from the root as class names and child indices.
package suggested;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public final class ViewHierarchy {
    private ViewHierarchy() {
    }

    public static List<View> collectViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(collectViews(group.getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * For example "LinearLayout/TextView:1" for the second child of a linear layout.
     */
    public static String pathOf(View view) {
        StringBuilder path = new StringBuilder(view.getClass().getSimpleName());
        View current = view;
        ViewParent parent = current.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            path.insert(0, group.getClass().getSimpleName() + "/").append(':').append(group.indexOfChild(current));
            current = group;
            parent = group.getParent();
        }
        return path.toString();
    }
}
