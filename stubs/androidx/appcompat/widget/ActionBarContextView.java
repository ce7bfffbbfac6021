// Stands in for appcompat's ActionBarContextView (only the members the project calls): the bar
// shown for an action mode, with a title, a subtitle or a custom view, and its action menu
// presenter.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBarContextView extends LinearLayout {
    public ActionMenuPresenter mActionMenuPresenter;
    public boolean mTitleOptional;
    public CharSequence mTitle;
    public CharSequence mSubtitle;
    public View mCustomView;

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
    }

    public void setTitleOptional(boolean titleOptional) {
        if (titleOptional != mTitleOptional) {
            requestLayout();
        }
        mTitleOptional = titleOptional;
    }

    public void setCustomView(View view) {
        if (mCustomView != null) {
            removeView(mCustomView);
        }
        mCustomView = view;
        if (view != null) {
            addView(view);
        }
        requestLayout();
    }
}
