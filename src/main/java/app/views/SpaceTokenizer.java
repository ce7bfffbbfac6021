/*
 * Tokenizer for MultiAutoCompleteTextView that treats each space or newline as a token boundary
 * and ends a completed token with one space.
 */
package app.views;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public final class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    public final int findTokenStart(CharSequence text, int cursor)
    {
        int i = cursor;
        // Walks left from the cursor to just after the nearest space or newline, or to 0; in "foo
        // bar" with the cursor at 7 the start is 4.
        while ((i > 0) && (text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n'))
            i--;
        while ((i < cursor) && (text.charAt(i) == ' ' || text.charAt(i) == '\n'))
            i++;
        return i;
    }

    public final int findTokenEnd(CharSequence text, int cursor)
    {
        // Scans right to the first space or newline or the text end; "foo bar" from 1 ends at 3.
        int i = cursor;
        int len = text.length();
        while (i < len) {
            if(text.charAt(i) == ' ' || text.charAt(i) == '\n')
                return i;
            else
                i++;
        }
        return len;
    }

    public final CharSequence terminateToken(CharSequence text)
    {
        int i = text.length();

        while ((i > 0) && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\n'))
            i--;

        // Text already ending in a space or newline leaves i below its length and comes back
        // unchanged, e.g. "ann " stops at 3.
        if (i < text.length())
            return text;
        else if ((text instanceof Spanned))
        {
            // The text comes back with a trailing space added. A Spanned input is returned as a
            // SpannableString copy with its spans.
            SpannableString sp = new SpannableString(text + " ");
            TextUtils.copySpansFrom((Spanned)text, 0, text.length(),
                    Object.class, sp, 0);
            return sp;
        }
        else {
            return text + " ";
        }
    }
}
