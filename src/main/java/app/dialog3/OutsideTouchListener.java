/*
 * Forwards touches that land outside a dialog's content area to the dialog itself as rewritten
 * copies. The constructor keeps the window frame's top-left origin and the window touch slop.
 * onTouch rebuilds the content bounds from that origin on each event and passes out-of-bounds
 * events to Dialog.onTouchEvent.
 */
package app.dialog3;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog delegate;

    public final int    initialLeft, initialTop;
    public final int    touchSlop;

    public OutsideTouchListener(final Dialog dialog, final Rect frame) {
      delegate = dialog;
      initialLeft = frame.left;
      initialTop = frame.top;
      final ViewConfiguration configuration = ViewConfiguration.get(dialog.getContext());
      // Read once here because it depends only on the dialog's context.
      touchSlop = configuration.getScaledWindowTouchSlop();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
      final View contents = v.findViewById(android.R.id.content);
      // The bounds are the frame origin plus the content view's offset in its parent; e.g. origin
      // (0, 100) with content at (24, 0) sized 300x200 gives x 24..324 and y 100..300.
      final int left = initialLeft + contents.getLeft();
      final int right = left + contents.getWidth();
      final int top = initialTop + contents.getTop();
      final int bottom = top + contents.getHeight();

      final RectF frame = new RectF(left, top, right, bottom);
      // Touches inside the content return false so the view hierarchy handles them as usual.
      if (frame.contains(event.getX(), event.getY())) {
        return false;
      }

      // A copy is changed and sent, so the caller's event stays untouched.
      final MotionEvent copy = MotionEvent.obtain(event);
      // On API 28 and above only a release is rewritten, and other outside actions keep their
      // type.
      if (event.getAction() == MotionEvent.ACTION_UP) {
        copy.setAction(MotionEvent.ACTION_OUTSIDE);
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        // Below API level 28 the event is turned into ACTION_DOWN and moved
        // outside the window bounds, beyond the touch slop.
        copy.setAction(MotionEvent.ACTION_DOWN);
        // This overrides the ACTION_OUTSIDE set above; with a slop of 8 the event moves to (-9,
        // -9), one pixel past the slop beyond the top-left edge.
        final int factor = -1 - touchSlop;
        copy.setLocation(factor, factor);
      }

      v.performClick();
      return delegate.onTouchEvent(copy);
    }
  }
