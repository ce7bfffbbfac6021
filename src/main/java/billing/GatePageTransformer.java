/*
 * A ViewPager page transformer that turns pages like a door around their outer edge, plus a label
 * used for toString when kind is 2.
 */
package billing;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

// class to handle gate animation switch
public final class GatePageTransformer implements ViewPager.PageTransformer {

    // selects which form toString uses
    public final int kind;
    public String label;

    public GatePageTransformer() {
        kind = 1;
        label = "GateAnimationn";
    }

    public GatePageTransformer(String paramStr) {
        kind = 2;
        this.label = paramStr;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 2:
                return "<" + this.label + ">";
            default:
                return super.toString();
        }
    }


    @Override
    public void transformPage(View view, float position) {

        // Offsets the pager's own scroll so pages stay in place and only rotate; position -0.5
        // shifts the page right by half its width.
        view.setTranslationX(-position * view.getWidth());

        // Pages more than one position away are hidden.
        if(position < -1) {
            view.setAlpha(0);

        } else if(position <= 0) {
            view.setAlpha(1);
            // A page leaving to the left turns around its left edge: position -0.5 gives 45
            // degrees.
            view.setPivotX(0);
            view.setRotationY(Math.abs(position) * 90);

        } else if (position <= 1){
            view.setAlpha(1);
            // A page coming in from the right turns around its right edge: position 0.5 gives -45
            // degrees.
            view.setPivotX(view.getWidth());
            view.setRotationY(-Math.abs(position) * 90);

        } else {
            view.setAlpha(0);
        }

    }
}
