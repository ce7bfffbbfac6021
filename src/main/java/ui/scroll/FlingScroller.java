package ui.scroll;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public final class FlingScroller
  extends Scroller
{
  public final int duration;
  
  public FlingScroller (Context context, int duration) {
    super (context, new DecelerateInterpolator ());
    this.duration = duration;
  }
  
  // The requested duration is replaced by the fixed one given at construction.
  @Override
  public final void startScroll (int from, int to, int dist, int ignored, int isNear) {
    super.startScroll (from, to, dist, ignored, duration);
  }
}
