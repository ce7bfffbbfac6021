/*
 * Holds the path, paints and alpha-graded colors used to draw shadows from one base color.
 * setBaseColor derives three shades of falling alpha and gives the strongest to shadowPaint. The
 * static color and position arrays are shared by every instance.
 */
package graphics.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorAlpha;

/**
 * Holds the paints and colors used to draw shadows.
 */
public final class ShadowRenderer {
    public static final int[] triColors = new int[3];
    /**
     * Gradient stops at 0, 0.5 and 1, matching the three entries of triColors.
     */
    public static final float[] triPositions = {0, .5f, 1f};

    public static final int[] quadColors = new int[4];
    /**
     * The first two stops are both 0, so the gradient starts with a hard edge before running on to
     * 0.5 and 1.
     */
    public static final float[] quadPositions = {0, 0, .5f, 1f};

    public int colorStart;
    public int colorMiddle;
    public int colorEnd;

    public final Path path = new Path();

    public final Paint fillPaint = new Paint();
    public final Paint shadowPaint = new Paint();

    public final Paint edgePaint;
    public final Paint cornerPaint;

    public ShadowRenderer() {
        setBaseColor(Color.BLACK);
        fillPaint.setColor(Color.TRANSPARENT);

        // Dithering and fill style are set before cornerPaint is built, so the copy made next
        // carries the same settings.
        edgePaint = new Paint(Paint.DITHER_FLAG);
        edgePaint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint(edgePaint);
    }

    public void setBaseColor(int color) {
        // Example with black: alphas 0x44 (68 of 255), 0x14 (20) and 0x00 give a start, a middle
        // and a fully transparent end.
        colorStart = ColorAlpha.withAlpha(color, 0x44);
        colorMiddle = ColorAlpha.withAlpha(color, 0x14);
        colorEnd = ColorAlpha.withAlpha(color, 0x00);

        shadowPaint.setColor(colorStart);
    }
}
