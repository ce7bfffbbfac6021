/*
 * Connects a contextual action bar to a callback: the context view holds the title, subtitle and
 * custom view, while an ActionMenu built on the view's context holds the items. The menu reports
 * back through this object as its MenuCallback. Item selection goes on to callback.onItemClicked,
 * and any menu change re-runs callback.onPrepare through invalidate. finish notifies
 * callback.onFinished at most once.
 */
package app.actionbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuPresenter;

import app.menu.ActionMenu;
import app.menu.MenuCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeImpl extends NotificationChannels implements MenuCallback {
    public final Context context;
    public final ActionBarContextView contextView;
    public final AsyncTask2 callback;
    public final ActionMenu menu;
    public WeakReference<View> customViewRef;
    public boolean finished;

    public ActionModeImpl(Context context, ActionBarContextView contextView, AsyncTask2 callback) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        ActionMenu actionMenu = new ActionMenu(contextView.getContext());
        // Sets the menu's default show-as-action value to 1 before any item is added.
        actionMenu.defaultShowAsAction = 1;
        this.menu = actionMenu;
        // Registering this object as the menu's callback routes onMenuChanged and
        // onMenuItemSelected back here, so it must come after the menu is built.
        this.menu.callback = this;
    }

    @Override
    public void onMenuChanged(ActionMenu menu) {
        // A menu change first lets the callback re-prepare the menu, then opens the overflow popup
        // if the context view has a presenter; without a presenter only the prepare step runs.
        this.invalidate();
        ActionMenuPresenter popup = this.contextView.mActionMenuPresenter;
        if (popup != null) {
            popup.showOverflowMenu();
        }

    }

    @Override
    public boolean onMenuItemSelected(ActionMenu menu, MenuItem item) {
        return this.callback.onItemClicked(this, item);
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, bound to the context view's context rather than
        // the constructor's context.
        return new DialogClickListener(this.contextView.getContext());
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        // The id resolves through the constructor's context, and the text then goes through the
        // CharSequence overload.
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Keeps the inherited hint field in step with the view, although isTitleOptional reads the
        // view's flag rather than this field.
        this.titleOptionalHint = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.mTitleOptional;
    }

    @Override
    public View getCustomView() {
        Reference reference = this.customViewRef;
        return reference != null ? (View) reference.get() : null;
    }

    @Override
    public void setCustomView(View customView) {
        this.contextView.setCustomView(customView);
        // The view is held weakly, so getCustomView returns null once it is collected, even though
        // the context view was given it; a null argument clears the reference.
        this.customViewRef = customView != null ? new WeakReference(customView) : null;
    }

    @Override
    public void finish() {
        // The flag is never reset, so onFinished runs only on the first call and later calls do
        // nothing.
        if (!this.finished) {
            this.finished = true;
            this.callback.onFinished(this);
        }

    }

    @Override
    public void invalidate() {
        ActionMenu actionMenu = this.menu;
        // Only asks the callback to prepare the menu; the context view is not redrawn here.
        this.callback.onPrepare(this, actionMenu);
    }
}
