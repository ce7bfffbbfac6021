/*
 * Input filter that refuses an edit whose inserted text holds any character with Character.getType
 * 19 or 28, and accepts all text while disabled is true.
 */
package app.views;

import android.text.InputFilter;
import android.text.Spanned;

public final class CharacterTypeFilter implements InputFilter {
    public boolean disabled = false;

    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend)
    {
        if(this.disabled)
            return null;
        for(int i = start; i < end; ++i)
        {
            int type = Character.getType(charSequence.charAt(i));
            if ((type == 19) ||
                (type == 28))
            {
                // The empty string drops the whole inserted range, including its other characters.
                return "";
            }
        }
        return null;
    }
}
