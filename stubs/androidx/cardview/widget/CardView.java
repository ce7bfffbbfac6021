// Stand-in for androidx.cardview.widget.CardView (AAR only): a FrameLayout holding its children,
// raised by its elevation.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    private boolean mUseCompatPadding;
    private boolean mPreventCornerOverlap = true;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public boolean getUseCompatPadding() {
        return mUseCompatPadding;
    }

    public boolean getPreventCornerOverlap() {
        return mPreventCornerOverlap;
    }
}
