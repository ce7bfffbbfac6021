/*
 * A text view that applies a line height taken from its layout attributes or from a text
 * appearance. This happens only when resolveBoolean reports textAppearanceLineHeightEnabled as
 * true, with true as the default. The constructor first looks for a line height set on the view.
 * Only when none is found does it read the text appearance resource id and apply that appearance's
 * line height. setTextAppearance repeats the appearance step on later changes, and readLineHeight
 * is the lookup both paths share.
 */
package textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.AttributeIds;

import de.quasania.quasania.R;

import styling.ComparisonUtils;

public final class LineHeightTextView extends AppCompatTextView {
    // Returns the first line height found at the given indices, resolving theme attribute references; -1 if none.
    public static int readLineHeight(Context context, TypedArray typedArray, int... attrIndices) {
        int dimensionPixelSize = -1;
        // Stops at the first index giving a non-negative size: for indices 1 and 2, with index 1
        // unset and index 2 at 20px, the result is 20.
        for (int i = 0; i < attrIndices.length && dimensionPixelSize < 0; i++) {
            int index = attrIndices[i];
            TypedValue typedValue = new TypedValue();
            // A TYPE_ATTRIBUTE value holds an attribute id in data, so it is resolved against the
            // current theme instead of being read as a dimension.
            if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
                dimensionPixelSize = typedArray.getDimensionPixelSize(index, -1);
            } else {
                int[] themeAttrs = {typedValue.data};
                Resources.Theme theme = context.getTheme();
                TypedArray themeAttributes = theme.obtainStyledAttributes(themeAttrs);
                dimensionPixelSize = themeAttributes.getDimensionPixelSize(0, -1);
                themeAttributes.recycle();
            }
        }
        return dimensionPixelSize;
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        super(ComparisonUtils.wrapContext(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        Context context2 = getContext();
        if (ComparisonUtils.resolveBoolean(context2, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = context2.getTheme();
            int[] viewAttrs = AttributeIds.attrsGroupT;
            TypedArray viewAttributes = theme.obtainStyledAttributes(attributeSet, viewAttrs, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 are tried in order; index 0 holds the appearance reference that is
            // read below.
            int lineHeight = readLineHeight(context2, viewAttributes, 1, 2);
            viewAttributes.recycle();
            if (lineHeight == -1) {
                // Obtained again because the first array has already been recycled.
                TypedArray appearanceRefAttributes = theme.obtainStyledAttributes(attributeSet, viewAttrs, android.R.attr.textViewStyle, 0);
                int resourceId = appearanceRefAttributes.getResourceId(0, -1);
                appearanceRefAttributes.recycle();
                if (resourceId != -1) {
                    applyLineHeightFromAppearance(resourceId, theme);
                }
            }
        }
    }

    public final void applyLineHeightFromAppearance(int i, Resources.Theme theme) {
        TypedArray appearanceAttributes = theme.obtainStyledAttributes(i, AttributeIds.attrsGroupS);
        int lineHeight = readLineHeight(getContext(), appearanceAttributes, 1, 2);
        appearanceAttributes.recycle();
        // A negative value means no line height was found, so the current line height is left
        // unchanged.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    @Override // androidx.appcompat.widget.AppCompatTextView
    public final void setTextAppearance(Context context, int i) {
        // super runs first so that the line height set below is the last one applied.
        super.setTextAppearance(context, i);
        if (ComparisonUtils.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightFromAppearance(i, context.getTheme());
        }
    }
}
