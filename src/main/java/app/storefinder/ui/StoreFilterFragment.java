/*
 * Dialog fragment for choosing store filters. The caller passes the current filter string as the
 * givenFilters argument; onCreateView shows all four icons enabled, greys out each one whose
 * letter is missing, and wires FilterToggleListener indices 0 to 5 to the icons and the save and
 * cancel buttons. The host must implement UserSaveTask, which onAttach checks and onDetach clears.
 * The mapUseAndFilter preference is read each time the view is built and decides whether a toggle
 * may empty the selection.
 */
package app.storefinder.ui;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.sync.SyncManager;
import androidx.core.app.ActivityCompat;

public class StoreFilterFragment extends AppCompatDialogFragment implements PreloadDefaults, ActivityCompat.OnRequestPermissionsResultCallback {
	public static final int DEFAULT_ACTION = 0;
	public ImageView courseIcon;
	public ImageView fabricIcon;
	public ImageView haberdasheryIcon;
	/**
	 * Set only in onAttach and set to null in onDetach; the save branch checks it for null before
	 * using it.
	 */
	public UserSaveTask listener;
	public boolean mapUseAndFilter = false;
	public ImageView sewingMachineIcon;
	/**
	 * Holds the selected filter letters; it stays null when the fragment was given no arguments.
	 */
	public String selectedFilters;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// If the host does not implement UserSaveTask, attaching fails at once with a
		// RuntimeException.
		if (context instanceof UserSaveTask) {
			this.listener = (UserSaveTask) context;
			return;
		}
		throw new RuntimeException(context.toString() + " must implement OnStoreFilterFragmentInteractionListener");
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.fragment_store_filter, viewGroup);
		this.sewingMachineIcon = (ImageView) view.findViewById(R.id.storefinder_filter_sewing_machine);
		this.fabricIcon = (ImageView) view.findViewById(R.id.storefinder_filter_fabric);
		this.haberdasheryIcon = (ImageView) view.findViewById(R.id.storefinder_filter_haberdashery);
		this.courseIcon = (ImageView) view.findViewById(R.id.storefinder_filter_course);
		// All icons load enabled first, and the checks below switch only the unselected ones to
		// disabled, so the drawables match selectedFilters.
		Glide.with(getContext()).load(R.drawable.icon_sewing_machine).into(this.sewingMachineIcon);
		Glide.with(getContext()).load(R.drawable.icon_fabrics).into(this.fabricIcon);
		Glide.with(getContext()).load(R.drawable.icon_haberdashery).into(this.haberdasheryIcon);
		Glide.with(getContext()).load(R.drawable.icon_course).into(this.courseIcon);
		this.mapUseAndFilter = SyncManager.getInstance().getBooleanPref("us_mapUseAndFilter", false);
		BaseBundle arguments = this.getArguments();
		if (arguments != null) {
			this.selectedFilters = arguments.getString("givenFilters");
			if (!this.selectedFilters.contains("s")) {
				Glide.with(getContext()).load(R.drawable.icon_sewing_machine_disabled).into(this.sewingMachineIcon);
			}
			if (!this.selectedFilters.contains("f")) {
				Glide.with(getContext()).load(R.drawable.icon_fabrics_disabled).into(this.fabricIcon);
			}
			if (!this.selectedFilters.contains("h")) {
				Glide.with(getContext()).load(R.drawable.icon_haberdashery_disabled).into(this.haberdasheryIcon);
			}
			if (!this.selectedFilters.contains("c")) {
				Glide.with(getContext()).load(R.drawable.icon_course_disabled).into(this.courseIcon);
			}
		}
		// These indices must match FilterToggleListener's switch: 0 to 3 for the four icons, 4 for
		// save and 5 for cancel.
		view.findViewById(R.id.storefinder_filter_sewing_machine_rl).setOnClickListener(new FilterToggleListener(this, 0));
		view.findViewById(R.id.storefinder_filter_fabric_rl).setOnClickListener(new FilterToggleListener(this, 1));
		view.findViewById(R.id.storefinder_filter_haberdashery_rl).setOnClickListener(new FilterToggleListener(this, 2));
		view.findViewById(R.id.storefinder_filter_course_rl).setOnClickListener(new FilterToggleListener(this, 3));
		view.findViewById(R.id.storefinder_filter_button_save).setOnClickListener(new FilterToggleListener(this, 4));
		view.findViewById(R.id.storefinder_filter_button_cancel).setOnClickListener(new FilterToggleListener(this, 5));
		return view;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Any exception while initialising the login session with the application context is
		// swallowed, so resuming the dialog does not fail on it.
		try {
			SyncSession loginSession = SyncSession.getLoginSession();
			Context applicationContext = getActivity().getApplicationContext();
			loginSession.getClass();
			SyncSession.initContext(applicationContext);
		} catch (Exception e) {
		}
	}
}
