// Stands in for appcompat's ActionMode as the first commit names it in this package: a mode of
// the action bar with its own menu, title and subtitle, ended by finish().
package app.actionbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class NotificationChannels {
    public boolean titleOptionalHint;

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getTitle();

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract CharSequence getSubtitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public void setTitleOptionalHint(boolean titleOptional) {
        titleOptionalHint = titleOptional;
    }

    public boolean isTitleOptional() {
        return false;
    }

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract void finish();

    public abstract void invalidate();
}
