/*
 * Builds the rows of the store search result list. Each row shows a store's name, address,
 * favourite heart and average rating, and hands its place button to ViewClickHandler together with
 * that store. Rows are read by position from the activity's filteredStores list, while filtering
 * is delegated to a new SearchFilter built on this adapter.
 */
package app.storefinder.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.quasania.quasania.R;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreSearchActivity;

import app.dialog.ViewClickHandler;

import app.filter.SearchFilter;

import app.sync.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class StoreSearchResultAdapter extends ArrayAdapter implements Filterable {

	public final StoreSearchActivity activity;
	/**
	 * The list handed to the ArrayAdapter superclass, also kept here; getView reads filteredStores
	 * instead.
	 */
	public ArrayList<Store> stores;

	public StoreSearchResultAdapter(StoreSearchActivity activity, Context context, ArrayList<Store> storesList) {
        super(context, R.layout.store_search_result, storesList);
        this.activity = activity;
        this.stores = storesList;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		StoreSearchActivity act = activity;

		// A row is inflated only when no recycled view is given. Recycled rows have their fields
		// overwritten below.
		if (convertView == null) {
            convertView = act.getLayoutInflater().inflate(R.layout.store_search_result, parent, false);
        }

        try {
            Store store1 = (Store) act.filteredStores.get(position);

            ((TextView) convertView.findViewById(R.id.store_search_result_tv_name)).setText(store1.getName());
            ((TextView) convertView.findViewById(R.id.store_search_result_tv_address)).setText(store1.getFullAddress());

            ImageView isFavoriteMarker = (ImageView) convertView.findViewById(R.id.store_search_result_iv_is_favorit);

            com.bumptech.glide.Glide.with(act).load(R.drawable.heart).into(isFavoriteMarker);

            // INVISIBLE rather than GONE keeps the heart's space, so rows line up whether or not a
            // store is a favourite.
            if (store1.isFavorite()) {
                isFavoriteMarker.setVisibility(View.VISIBLE);
            } else {
                isFavoriteMarker.setVisibility(View.INVISIBLE);
            }

            ImageView placeButton = (ImageView) convertView.findViewById(R.id.store_search_result_buttons_place);

            com.bumptech.glide.Glide.with(act).load(R.drawable.marker_place).into(placeButton);

            placeButton.setOnClickListener(new ViewClickHandler(this, 24, store1));

            TextView averageRating = (TextView) convertView.findViewById(R.id.store_search_result_tv_rating);

            try {
                // With no ratings the field is blanked, which also clears text left from a
                // recycled row. Otherwise the pattern #.0 always shows one decimal: 4.0 becomes a
                // star then 4.0, while 0.5 becomes a star then .5, because the integer digit is
                // optional.
                if (store1.getRatingTotalCount() == 0) {
                    averageRating.setText("");
                } else {
                    averageRating.setText("\u2605" + AppUtils.getInstance().localizeDecimal((new DecimalFormat("#.0")).format(store1.getAverageRating())));
                }
            } catch (Exception e) {
                averageRating.setText("");
            }
        } catch (NullPointerException ex) {
        } catch (IndexOutOfBoundsException ex) {
        }

        return convertView;
	}

	@Override
	public final Filter getFilter() {
		// A fresh filter holding this adapter is made on each call.
		return new SearchFilter(this, 3);
	}
}
