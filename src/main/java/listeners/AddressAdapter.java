package listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import app.filter.SearchFilter;

/**
 * Address suggestions for a location field: SearchFilter type 1 looks the typed text up with the
 * geocoder and puts the results in items.
 */
public final class AddressAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public ArrayList items = new ArrayList();
    /**
     * When the "no network" toast was last shown, so that it shows at most every 12 seconds.
     */
    public long lastToastTime;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        view.setText(items.get(position).toString());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new SearchFilter(this, 1);
    }
}
