package de.quasania.quasania.views.textinlineimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose inline images (InlineImageSpan) are drawn as tall as its text, centred in the
 * line.
 */
public class TextInlineImage extends TextView {

    public TextInlineImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The height of an inline image in pixels: the size of the text.
     */
    public int getImageSize() {
        return Math.round(getTextSize());
    }
}
