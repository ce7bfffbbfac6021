/*
 * Loads a Typeface from the asset fonts/<font>.ttf and keeps it in a static map keyed by the font
 * name; e.g. "regular" reads fonts/regular.ttf once and later calls reuse it.
 */
package app.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class FontCache {
    public static final HashMap cache = new HashMap();

    public static Typeface loadFont(Context context, String font)
    {
        Typeface typeface = (Typeface) cache.get(font);
        if(typeface == null)
        {
            try
            {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+font+".ttf");
            }
            /*
             * font could not be loaded
             */
            catch(Exception e)
            {
                // Nothing is cached on failure, so the next call tries the asset again.
                return null;
            }

            cache.put(font, typeface);
        }

        return typeface;
    }
}
