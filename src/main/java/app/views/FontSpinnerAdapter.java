/*
 * Spinner array adapter that draws its rows in the cached "regular" typeface at a size taken from
 * a dimension resource, and can cap how many items it reports. getView and getDropDownView restyle
 * each row the base adapter builds, and getCount applies the cap. Failures in these steps are
 * logged, leaving the base behavior in place.
 */
package app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.log.AppResourceHolder;

import de.quasania.quasania.R;

public class FontSpinnerAdapter extends ArrayAdapter
{
    public Typeface typeface;
    public Integer maxCount = null;

    @Override
    public int getCount() {
        // A null or zero maxCount means no cap; otherwise the count is the smaller of the cap and
        // the item count, e.g. a cap of 5 over 12 items reports 5.
        if(this.maxCount==null || this.maxCount.equals(0)) {
            return super.getCount();
        }
        try {
            return Math.min(this.maxCount, super.getCount());
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return super.getCount();
        }
    }

    public FontSpinnerAdapter(FragmentActivity activity)
    {
        /**
         *
         * sets style
         */
        super(activity, android.R.layout.simple_spinner_item, android.R.id.text1);
        try {
            this.typeface = FontCache.loadFont(activity, "regular");
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public FontSpinnerAdapter(Context context, String[] items)
    {
        /**
         *
         * sets style
         */
        super(context, android.R.layout.simple_spinner_item, items);
        try {
            this.typeface = FontCache.loadFont(context, "regular");
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Uses the one-line dropdown layout for rows and is the only constructor that sets a cap;
     * FilterableSpinnerAdapter calls it.
     */
    public FontSpinnerAdapter(Context context, String[] items, int maxCount)
    {
        /**
         *
         * sets style
         */
        super(context, android.R.layout.simple_dropdown_item_1line, items);
        try {
            this.typeface = FontCache.loadFont(context, "regular");
            // The cap is assigned after the typeface lookup, so it stays null, meaning no cap, if
            // that lookup throws.
            this.maxCount = maxCount;
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final View getDropDownView(int pos, View convertView, ViewGroup parent)
    {
        View v = super.getDropDownView(pos, convertView, parent);
        // The row is cast to TextView, which the platform layouts used above provide. The
        // dimension comes back in pixels, and dividing it by the density gives the value passed as
        // sp, e.g. 24 px at density 1.5 gives 16.
        try {
            if (typeface != null) {
                ((TextView) v).setTypeface(typeface);
            }
            ((TextView) v).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getContext().getResources().getDimension(R.dimen.text_input_font_size)/getContext().getResources().getDisplayMetrics().density);
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        try {
            if (typeface != null) {
                ((TextView) v).setTypeface(typeface);
            }
            ((TextView) v).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getContext().getResources().getDimension(R.dimen.text_input_font_size)/getContext().getResources().getDisplayMetrics().density);
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return v;
    }
}
