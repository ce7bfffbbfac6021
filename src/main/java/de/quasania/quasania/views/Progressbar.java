/*
 * Draws a rounded bar, a filled part up to the value and a round knob with the value written in
 * it, and turns touches into a value between min and max. onTouchEvent passes every event to the
 * gesture detector and handles dragging itself. handleSingleTap takes taps: it either moves the
 * value or calls openInput. openInput and closeInput share inputField and inputPopup, which are
 * set only while the typed-value popup is open. The listener is told only after a finished drag, a
 * tap on the bar or a typed value; the setters never call it.
 */
package de.quasania.quasania.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import app.views.OutsideTouchLayout;
import app.views.ProgressbarGestureListener;
import app.views.ProgressbarInputView;
import app.views.ProgressbarKeyListener;
import app.views.PurchaseListener;
import app.views.TouchState;
import input.commit.HolderRunnable;

/**
 * A horizontal slider between min and max. Dragging or tapping the bar moves the value; a tap on
 * the knob opens a small input field in which a value can be typed, and Enter, Back or a touch
 * outside the field closes it again. The chosen value is handed to the listener.
 */
public class Progressbar extends View {

    /**
     * When max is not above min, knobX treats the range as empty and draws the knob at the left
     * end.
     */
    public float min = 0f;
    public float max = 100f;
    /**
     * Written directly during a drag, so with snapping on it can hold a fraction until the finger
     * lifts.
     */
    public float currentValue = 0f;
    /**
     * Affects only later setCurrentValue calls and the shown text; setting it does not round the
     * present value.
     */
    public boolean snapToIntValues = false;
    public boolean disableBarRadius = false;
    public PurchaseListener listener;

    /**
     * Set by openInput and cleared by closeInput, which uses a null inputField to ignore a second
     * call.
     */
    public ProgressbarInputView inputField;
    public OutsideTouchLayout inputContainer;
    public PopupWindow inputPopup;

    /**
     * Start point and offset of the current gesture, shared with the objects that are built with
     * this slider.
     */
    public final TouchState touchState = new TouchState(this);
    public final GestureDetector gestureDetector;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every shape in onDraw, so drawing allocates nothing.
     */
    private final RectF rect = new RectF();

    public Progressbar(Context context) {
        this(context, null);
    }

    public Progressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ProgressbarGestureListener(this));
        barPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.rgb(0xC2, 0x18, 0x5B));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 scaled pixels, so it follows the user's font size setting.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Passing the old value through setCurrentValue pulls it into the new bounds without telling
     * the listener: min 20 with value 10 makes the value 20.
     */
    public void setMin(int min) {
        this.min = min;
        setCurrentValue(currentValue);
    }

    public void setMax(int max) {
        this.max = max;
        setCurrentValue(currentValue);
    }

    public void setSnapToIntValues(boolean snap) {
        this.snapToIntValues = snap;
    }

    public void setDisableBarRadius(boolean disable) {
        this.disableBarRadius = disable;
        invalidate();
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /** Sets the value, kept inside min and max, without notifying the listener. */
    public void setCurrentValue(float value) {
        // Clamps first, then rounds when snapping: in 0..100, 150 becomes 100 and 42.6 becomes 43.
        float v = Math.max(min, Math.min(max, value));
        currentValue = snapToIntValues ? Math.round(v) : v;
        invalidate();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * The knob is a circle as tall as the view.
     */
    private float knobRadius() {
        return getHeight() / 2f;
    }

    /**
     * Maps the value to the knob centre's x. The track runs from r to width minus r, so the knob
     * never leaves the view. Width 300 and height 40 give r 20 and a 260 pixel track, so value 25
     * in 0..100 gives 20 + 0.25 × 260 = 85.
     */
    private float knobX() {
        float r = knobRadius();
        float range = max - min;
        float fraction = range <= 0 ? 0 : (currentValue - min) / range;
        return r + fraction * (getWidth() - 2 * r);
    }

    /**
     * Inverse of knobX, with the fraction clamped to 0..1: in the same view, x 85 gives 25, and
     * any x left of the track gives min. Before layout the width is zero, so the result is min.
     */
    private float valueAt(float x) {
        float r = knobRadius();
        float width = getWidth() - 2 * r;
        float fraction = width <= 0 ? 0 : (x - r) / width;
        return min + Math.max(0f, Math.min(1f, fraction)) * (max - min);
    }

    private String valueText() {
        // The one-decimal form follows the default locale and may use a comma, which closeInput
        // turns back into a point.
        return snapToIntValues ? String.valueOf(Math.round(currentValue)) : String.format("%.1f", currentValue);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRatingSelected(currentValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = knobRadius();
        // The bar is a third of the view's height, and its corners are rounded by half its
        // thickness unless rounding is disabled.
        float barHalf = getHeight() / 6f;
        float cy = getHeight() / 2f;
        float radius = disableBarRadius ? 0 : barHalf;
        // The grey track is drawn first, then the filled part from the track's start to the knob,
        // then the knob over both.
        rect.set(r, cy - barHalf, getWidth() - r, cy + barHalf);
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        float kx = knobX();
        rect.set(r, cy - barHalf, kx, cy + barHalf);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawCircle(kx, cy, r, fillPaint);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline just
        // enough to centre the text on cy.
        canvas.drawText(valueText(), kx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false, so the touches go to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        // The detector sees every event first, so taps are recognised even though this method
        // consumes the events.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchState.touchX = event.getX();
                touchState.touchY = event.getY();
                touchState.deltaX = 0;
                touchState.deltaY = 0;
                // Keeps a scrolling parent from taking over while the finger moves along the bar.
                // Returning true is what brings the later events of the gesture here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                touchState.deltaX = event.getX() - touchState.touchX;
                touchState.deltaY = event.getY() - touchState.touchY;
                // A movement of no more than a quarter of the knob radius leaves the value alone.
                // Beyond that the value follows the finger, clamped but not snapped.
                if (Math.abs(touchState.deltaX) > knobRadius() / 4) {
                    float v = valueAt(event.getX());
                    currentValue = Math.max(min, Math.min(max, v));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a real drag ends with a final value, snapped by setCurrentValue, and one
                // listener call.
                if (Math.abs(touchState.deltaX) > knobRadius() / 4) {
                    setCurrentValue(valueAt(event.getX()));
                    notifyListener();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A confirmed tap: on the knob it opens the input field, elsewhere on the bar it moves the
     * value to the tapped place.
     */
    public static void handleSingleTap(Progressbar progressbar, MotionEvent event) {
        // Only the horizontal distance is tested, because the knob fills the view's whole height.
        if (Math.abs(event.getX() - progressbar.knobX()) <= progressbar.knobRadius()) {
            progressbar.openInput();
        } else {
            progressbar.setCurrentValue(progressbar.valueAt(event.getX()));
            progressbar.notifyListener();
        }
    }

    /** Shows a number field over the knob, with the keyboard open. */
    public void openInput() {
        // A second tap on the knob while the field is open does nothing.
        if (inputPopup != null && inputPopup.isShowing()) {
            return;
        }
        Context context = getContext();
        // The field is a square twice the view's height, centred on the knob and placed just above
        // the view, in screen coordinates.
        int size = getHeight() * 2;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int left = location[0] + (int) knobX() - size / 2;
        int top = location[1] - size;
        inputField = new ProgressbarInputView(this, context);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputField.setText(valueText());
        inputField.setSelectAllOnFocus(true);
        inputField.setOnKeyListener(new ProgressbarKeyListener(this));
        // The rectangle is the field's area on screen, which the container compares touches
        // against.
        inputContainer = new OutsideTouchLayout(context, new Rect(left, top, left + size, top + size));
        // A touch outside the field closes the input; the layout finds this slider as the target.
        inputContainer.touchListener = new HolderRunnable(20, this);
        inputContainer.addView(inputField, new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputField.setX(left);
        inputField.setY(top);
        // The popup covers the whole screen, so touches outside the field still reach the
        // container. It is focusable, so typed keys reach the field.
        inputPopup = new PopupWindow(inputContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Gravity 0 at 0,0 puts the full-screen container at the screen origin, where the screen
        // coordinates set on the field hold.
        inputPopup.showAtLocation(this, 0, 0, 0);
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Takes the typed value, if it is a number, and closes the input field. */
    public void closeInput() {
        // Enter, Back and an outside touch can each end the input, so a call after the field is
        // gone returns at once.
        if (inputField == null) {
            return;
        }
        // A comma decimal separator is accepted, and empty text keeps the old value.
        String text = inputField.getText() == null ? "" : inputField.getText().toString().trim().replace(',', '.');
        try {
            if (!text.isEmpty()) {
                // Typed values go through the same clamping and snapping: 250 with max 100 gives
                // 100.
                setCurrentValue(Float.parseFloat(text));
                notifyListener();
            }
        } catch (NumberFormatException ignored) {
            // An unreadable value leaves the slider where it was.
        }
        // The keyboard is hidden before the popup is dismissed, while the field still has a window
        // token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        if (inputPopup != null) {
            inputPopup.dismiss();
        }
        // Clearing both lets the next openInput build a new field and popup.
        inputPopup = null;
        inputField = null;
    }
}
