/*
 * Dialog fragment for giving a one-to-five star rating to a store or market group. onAttach
 * requires the host context to implement StoreFilterListener and throws otherwise. onCreateView
 * inflates the layout, resets all five stars, lights as many as the current rating, and wires each
 * star to a RatingClickListener with its zero-based index and the OK button. The cancel and OK
 * buttons go to ActionClickListener2 with codes 0 and 1. A non-cancelable progress dialog is
 * created and kept in a field.
 */
package app.comments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import androidx.core.app.ActivityCompat;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.storefinder.Store;
import androidx.appcompat.app.AppCompatDialogFragment;

public class RateDialogFragment<T extends Rateable> extends AppCompatDialogFragment
		implements PreloadDefaults,
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Read in onCreateView. If it is neither a Store nor a MarketGroup, the layout's own header
	 * and hint texts stay.
	 */
	public Rateable item;
	public StoreFilterListener listener;

	public static final int DEFAULT_MODE = 0;

	public ImageView rateStar1;
	public ImageView rateStar2;
	public ImageView rateStar3;
	public ImageView rateStar4;
	public ImageView rateStar5;
	/**
	 * Number of lit stars, from 0 to 5. It is read when the view is built, so it must be set
	 * before onCreateView to show an earlier rating.
	 */
	public int rating = 0;
	public TextView ratingText;

	public ProgressDialog progressDialog;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast with a RuntimeException if the host does not implement the listener.
		if (context instanceof StoreFilterListener) {
			listener = (StoreFilterListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnStoreFilterFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach () {
		super.onDetach();
		// Cleared so the fragment stops referring to the activity after detaching.
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception from the session, including one caused by a null activity, is ignored, so
		// the dialog still opens.
		try {
			SyncSession syncSession = SyncSession.getLoginSession();
			syncSession.initContext(getActivity().getApplicationContext());
		} catch (Exception e) {
			//ignore session exception
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rate, container);

		rateStar1 = (ImageView) rootView.findViewById(R.id.rate_star1);
		rateStar2 = (ImageView) rootView.findViewById(R.id.rate_star2);
		rateStar3 = (ImageView) rootView.findViewById(R.id.rate_star3);
		rateStar4 = (ImageView) rootView.findViewById(R.id.rate_star4);
		rateStar5 = (ImageView) rootView.findViewById(R.id.rate_star5);

		//set default image on all
		Glide.with(getContext()).load(R.drawable.star_off).into(rateStar1);
		Glide.with(getContext()).load(R.drawable.star_off).into(rateStar2);
		Glide.with(getContext()).load(R.drawable.star_off).into(rateStar3);
		Glide.with(getContext()).load(R.drawable.star_off).into(rateStar4);
		Glide.with(getContext()).load(R.drawable.star_off).into(rateStar5);

		ratingText = (TextView) rootView.findViewById(R.id.rate_rating_as_text);

		final Button rating_ok =  (Button) rootView.findViewById(R.id.rate_bt_ok);

		progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
		// Not cancelable, so the back key or a touch outside cannot close it.
		progressDialog.setCancelable(false);

		if (item instanceof Store) {
			((TextView) rootView.findViewById(R.id.rate_header)).setText(R.string.rate_store_header);
			((TextView) rootView.findViewById(R.id.rate_hint)).setText(R.string.rate_store_hint);
		} else if (item instanceof MarketGroup) {
			((TextView) rootView.findViewById(R.id.rate_header)).setText(R.string.rate_market_header);
			((TextView) rootView.findViewById(R.id.rate_hint)).setText(R.string.rate_market_hint);
		}

		//display current rating
		if (rating> 0) {
			// Star n lights when rating is greater than n minus 1. For example, rating 3 lights
			// stars 1 to 3 and leaves stars 4 and 5 off.
			Glide.with(getContext()).load(R.drawable.star_on).into(rateStar1);
		}
		if (rating> 1) {
			Glide.with(getContext()).load(R.drawable.star_on).into(rateStar2);
		}
		if (rating> 2) {
			Glide.with(getContext()).load(R.drawable.star_on).into(rateStar3);
		}
		if (rating> 3) {
			Glide.with(getContext()).load(R.drawable.star_on).into(rateStar4);
		}
		if (rating> 4) {
			Glide.with(getContext()).load(R.drawable.star_on).into(rateStar5);
		}

		//set listener
		rateStar1.setOnClickListener(new RatingClickListener(this, rating_ok, 0));

		// Star listeners get zero-based indices, so each index is the star number minus one. The
		// first star uses 0.
		rateStar2.setOnClickListener(new RatingClickListener(this, rating_ok, 1));

		rateStar3.setOnClickListener(new RatingClickListener(this, rating_ok, 2));

		rateStar4.setOnClickListener(new RatingClickListener(this, rating_ok,3));

		rateStar5.setOnClickListener(new RatingClickListener(this, rating_ok,4));

		//add button listeners
		View rating_cancel = rootView.findViewById(R.id.rate_bt_cancel);
		// Cancel uses action 0, and OK uses action 1.
		rating_cancel.setOnClickListener(new ActionClickListener2(this, 0));

		rating_ok.setOnClickListener(new ActionClickListener2(this, 1));

		return rootView;
	}

}
