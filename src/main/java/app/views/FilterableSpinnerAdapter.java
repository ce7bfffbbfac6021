package app.views;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.FragmentActivity;

import app.filter.SearchFilter;

import java.util.ArrayList;
import java.util.Arrays;

public final class FilterableSpinnerAdapter extends FontSpinnerAdapter implements Filterable
{
    // The filter for the list
    public final SearchFilter filter;

    // The list to display in the List View
    public final ArrayList allItems;

    // Copy of all the items which were loaded through the constructor
    public ArrayList itemsCopy;

    /*
     * The constructor takes the raw data as a parameter.
     */
    public FilterableSpinnerAdapter(FragmentActivity context, String[] items, int maxCount) {
        // allItems and itemsCopy are separate lists built from the same items, so changes to one
        // do not affect the other.
        super(context, items, maxCount);
        this.filter = new SearchFilter(this, 5);
        this.allItems = new ArrayList(Arrays.asList(items));
        this.itemsCopy = new ArrayList();
        this.itemsCopy.addAll(this.allItems);
    }

    /*
     * Return back the filter.
     */
    @Override
    public final Filter getFilter() {
        return this.filter;
    }

    @Override
    public final int getCount() {
        // The count comes from allItems, so the maxCount cap in the parent's getCount does not
        // apply here.
        return this.allItems.size();
    }

    @Override
    public final Object getItem(int position) {
        // Items are read from allItems, not from the ArrayAdapter's own list.
        return (String)this.allItems.get(position);
    }
}
