/*
 * Lets a user propose changes to an existing store, or enter a new one, and send them off as one
 * encoded string. onCreate loads the store from the SyncManager cache using an int "store" extra.
 * It shows only the sections named in a "fields" extra, fills the widgets through populateFields
 * and wires click listeners to the offers and buttons. saveStore reads the widgets, the offer
 * flags and optional geo data into pipe-separated KEY=value segments and runs them through an
 * AsyncActionTask behind a progress dialog. onActivityResult calls saveStore only for request code
 * 5426 with RESULT_OK, passing the returned extras as geo data.
 */
package de.quasania.quasania.storefinder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SpinnerItemSelectedListener;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.auth.PickerClickListener;

import base.ActivityHost;

import app.comments.ProgressDialogHandler;

import app.sync.AppUtils;
import app.sync.SyncManager;

import touch.DropdownTouchListener;

import app.core.PreloadDefaults;

import app.storefinder.ui.StoreAddress;
import app.storefinder.ui.EditStoreClickListener;

import app.dialog2.AsyncActionTask;

import app.log.AppResourceHolder;

import app.account2.SyncSession;

public class EditStoreActivity
        extends ActivityHost
        implements PreloadDefaults
{
	public static final int DEFAULT_STATE;

	static {
		DEFAULT_STATE = 0;
	}

	/**
	 * Set true at the end of onCreate only when fields equals exactly "mapMarker;". For example
	 * "mapMarker;name;" leaves it false.
	 */
	public boolean isMapMarkerOnly = false;
	/**
	 * Offer flags start false, are set from the store by populateFields, and are read by saveStore
	 * to build the letters of the O= segment.
	 */
	public boolean hasFabrics = false;
	public boolean hasHaberdashery = false;
	public boolean hasSewingMachine = false;
	public boolean hasCourse = false;

	/**
	 * Null when no "store" extra was passed; saveStore then writes "S=new" and includes every
	 * section regardless of fields.
	 */
	public Store store;
	/**
	 * Raw section list from the "fields" extra; every check against it is a contains substring
	 * test, so separators play no part in matching.
	 */
	public String fields;
	/**
	 * Only read in saveStore, where its first address line is appended to the G= segment as
	 * "query:".
	 */
	public StoreAddress geoResult;

	public LinearLayout nameLayout;
	public LinearLayout addressLayout;
	public LinearLayout webLayout;
	public LinearLayout openingTimesLayout;
	public LinearLayout offersLayout;
	public ImageView sewingMachineImage;
	public ImageView fabricImage;
	public ImageView haberdasheryImage;
	public ImageView courseImage;
	public EditText nameEdit;
	public EditText addressEdit;
	public EditText cityEdit;
	public NoMultipleWhitespacesNoIllegalEditText zipEdit;
	public EditText webEdit;
	public EditText phoneEdit;
	public NoMultipleWhitespacesNoIllegalEditText commentEdit;

	/**
	 * One row per day, index 0 Monday to 6 Sunday, each holding four slots: first from, first to,
	 * second from, second to; onCreate allocates the inner arrays.
	 */
	public final NoMultipleWhitespacesNoIllegalEditText[][] openingTimeEdits = new NoMultipleWhitespacesNoIllegalEditText[7][];

	public AppCompatSpinner countrySpinner;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{

		// Any exception during setup is logged and the activity finishes rather than showing a
		// half-built screen.
		try{
			super.onCreate(savedInstanceState);
			// Session init failures are swallowed so the layout still loads.
			try{
				SyncSession.getLoginSession().initContext(getApplicationContext());
			}catch (Exception e){
				//ignore this
			}
			setContentView(R.layout.activity_edit_store);

			// The extra is an int key into the sync cache, and the cached object is cast to Store.
			if(getIntent().getExtras() != null && getIntent().hasExtra("store")){
				store = (Store) SyncManager.getInstance().getCache().get(getIntent().getExtras().getInt("store"));
			}

			final SlidingUpPanelLayout slidingPanel = findViewById(R.id.edit_store_sliding_layout);
			// Touch is disabled so the user cannot drag the sliding panel.
			slidingPanel.setTouchEnabled(false);
			nameLayout = findViewById(R.id.edit_store_ll_name);
			LinearLayout nameAndAddressLayout = findViewById(R.id.edit_store_ll_address_and_name);
			addressLayout = findViewById(R.id.edit_store_ll_address);
			LinearLayout phoneLayout = findViewById(R.id.edit_store_ll_phone);
			webLayout = findViewById(R.id.edit_store_ll_web);
			openingTimesLayout = findViewById(R.id.edit_store_ll_opening_times);
			offersLayout = findViewById(R.id.edit_store_ll_offers);
			commentEdit = findViewById(R.id.edit_store_comment);
			commentEdit.setMaxLength(4999);
			TextView titleText = findViewById(R.id.edit_store_title);
			phoneEdit = findViewById(R.id.edit_store_phone);
			countrySpinner = findViewById(R.id.edit_store_country);
			nameEdit = findViewById(R.id.edit_store_name);
			addressEdit = findViewById(R.id.edit_store_address);
			zipEdit = findViewById(R.id.edit_store_zip);
			zipEdit.setMaxLength(5);
			cityEdit = findViewById(R.id.edit_store_city);
			webEdit = findViewById(R.id.edit_store_web);

			// Inner arrays must exist before the findViewById assignments below, or each of them
			// would throw a NullPointerException.
			for(int i = 0; i < openingTimeEdits.length; i++){
				openingTimeEdits[i] = new NoMultipleWhitespacesNoIllegalEditText[4];
			}

			openingTimeEdits[0][0] = findViewById(R.id.edit_store_opening_times_monday_1_from);
			openingTimeEdits[0][1] = findViewById(R.id.edit_store_opening_times_monday_1_to);
			openingTimeEdits[0][2] = findViewById(R.id.edit_store_opening_times_monday_2_from);
			openingTimeEdits[0][3] = findViewById(R.id.edit_store_opening_times_monday_2_to);
			openingTimeEdits[1][0] = findViewById(R.id.edit_store_opening_times_tuesday_1_from);
			openingTimeEdits[1][1] = findViewById(R.id.edit_store_opening_times_tuesday_1_to);
			openingTimeEdits[1][2] = findViewById(R.id.edit_store_opening_times_tuesday_2_from);
			openingTimeEdits[1][3] = findViewById(R.id.edit_store_opening_times_tuesday_2_to);
			openingTimeEdits[2][0] = findViewById(R.id.edit_store_opening_times_wednesday_1_from);
			openingTimeEdits[2][1] = findViewById(R.id.edit_store_opening_times_wednesday_1_to);
			openingTimeEdits[2][2] = findViewById(R.id.edit_store_opening_times_wednesday_2_from);
			openingTimeEdits[2][3] = findViewById(R.id.edit_store_opening_times_wednesday_2_to);
			openingTimeEdits[3][0] = findViewById(R.id.edit_store_opening_times_thursday_1_from);
			openingTimeEdits[3][1] = findViewById(R.id.edit_store_opening_times_thursday_1_to);
			openingTimeEdits[3][2] = findViewById(R.id.edit_store_opening_times_thursday_2_from);
			openingTimeEdits[3][3] = findViewById(R.id.edit_store_opening_times_thursday_2_to);
			openingTimeEdits[4][0] = findViewById(R.id.edit_store_opening_times_friday_1_from);
			openingTimeEdits[4][1] = findViewById(R.id.edit_store_opening_times_friday_1_to);
			openingTimeEdits[4][2] = findViewById(R.id.edit_store_opening_times_friday_2_from);
			openingTimeEdits[4][3] = findViewById(R.id.edit_store_opening_times_friday_2_to);
			openingTimeEdits[5][0] = findViewById(R.id.edit_store_opening_times_saturday_1_from);
			openingTimeEdits[5][1] = findViewById(R.id.edit_store_opening_times_saturday_1_to);
			openingTimeEdits[5][2] = findViewById(R.id.edit_store_opening_times_saturday_2_from);
			openingTimeEdits[5][3] = findViewById(R.id.edit_store_opening_times_saturday_2_to);
			openingTimeEdits[6][0] = findViewById(R.id.edit_store_opening_times_sunday_1_from);
			openingTimeEdits[6][1] = findViewById(R.id.edit_store_opening_times_sunday_1_to);
			openingTimeEdits[6][2] = findViewById(R.id.edit_store_opening_times_sunday_2_from);
			openingTimeEdits[6][3] = findViewById(R.id.edit_store_opening_times_sunday_2_to);

			// The keyboard cannot edit a time field, because the key listener is removed and focus
			// is blocked; a tap opens a PickerClickListener for that field instead. Five
			// characters fit a value such as 09:30.
			for(NoMultipleWhitespacesNoIllegalEditText[] day : openingTimeEdits){
				for(NoMultipleWhitespacesNoIllegalEditText time : day){
					time.setMaxLength(5);
					try{
						// A failure here is only logged, so the field still gets its focus and
						// click setup.
						time.setKeyListener(null);
					}
					catch (Exception e){
						AppResourceHolder.getInstance().logException(e);
					}
					time.setFocusable(false);
					time.setOnClickListener(new PickerClickListener(this, time));
				}

			}

			haberdasheryImage = findViewById(R.id.edit_store_offer_haberdashery_img);
			sewingMachineImage = findViewById(R.id.edit_store_offer_sewing_machine_img);
			courseImage = findViewById(R.id.edit_store_offer_course_img);
			fabricImage = findViewById(R.id.edit_store_offer_fabric_img);

			// All offer icons start in the disabled look; populateFields swaps in the enabled ones
			// for an existing store's offers.
			Glide.with(this).load(R.drawable.icon_haberdashery_disabled).into(haberdasheryImage);
			Glide.with(this).load(R.drawable.icon_sewing_machine_disabled).into(sewingMachineImage);
			Glide.with(this).load(R.drawable.icon_course_disabled).into(courseImage);
			Glide.with(this).load(R.drawable.icon_fabrics_disabled).into(fabricImage);

			RelativeLayout haberdasheryOfferLayout = findViewById(R.id.edit_store_offer_haberdashery);
			RelativeLayout sewingMachineOfferLayout = findViewById(R.id.edit_store_offer_sewing_machine);
			RelativeLayout courseOfferLayout = findViewById(R.id.edit_store_offer_course);
			RelativeLayout fabricOfferLayout = findViewById(R.id.edit_store_offer_fabric);

			// Title shows the store name only when editing an existing store; otherwise it keeps
			// its layout text.
			if(store != null){
				titleText.setText(store.getName());
			}

			if(getIntent().getExtras() != null){
				fields = getIntent().getExtras().getString("fields");

				// A section is visible only when fields contains its key; when fields is null
				// every section keeps the visibility set in the layout.
				if(fields != null){
					if(fields.contains("name")){
						nameLayout.setVisibility(View.VISIBLE);
					}
					else{
						nameLayout.setVisibility(View.GONE);
					}

					if(fields.contains("address")){
						addressLayout.setVisibility(View.VISIBLE);
					}
					else{
						addressLayout.setVisibility(View.GONE);
					}

					if(fields.contains("storeOffers")){
						offersLayout.setVisibility(View.VISIBLE);
					}
					else{
						offersLayout.setVisibility(View.GONE);
					}

					if(fields.contains("openingTimes")){
						openingTimesLayout.setVisibility(View.VISIBLE);
					}
					else{
						openingTimesLayout.setVisibility(View.GONE);
					}

					if(fields.contains("phone")){
						phoneLayout.setVisibility(View.VISIBLE);
					}
					else{
						phoneLayout.setVisibility(View.GONE);
					}

					if(fields.contains("web")){
						webLayout.setVisibility(View.VISIBLE);
					}
					else{
						webLayout.setVisibility(View.GONE);
					}

					// These checks only prefill the comment with localized notes, each ending in a
					// newline, in this order; the sections they mark have no layout of their own.
					if(fields.contains("mapMarker")){
						commentEdit.setText(commentEdit.getText().toString() + getString(R.string.update_store_location_wrong) + "\n");
					}
					if(fields.contains("storeClosed")){
						commentEdit.setText(commentEdit.getText().toString() + getString(R.string.update_store_closed) + "\n");
					}

					// The shared name-and-address container is hidden only when both of its parts
					// are hidden.
					if(addressLayout.getVisibility() == View.VISIBLE || nameLayout.getVisibility() == View.VISIBLE){
						nameAndAddressLayout.setVisibility(View.VISIBLE);
					}
					else{
						nameAndAddressLayout.setVisibility(View.GONE);
					}
				}
			}

			countrySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(3, this));

			// Must run after the visibility checks above, because populateFields copies extra
			// opening times into the comment only when the opening times section is visible.
			populateFields();

			// Each listener gets its own index: 0 fabric, 1 haberdashery, 2 course, 3 sewing
			// machine, 4 cancel, 5 next.
			fabricOfferLayout.setOnClickListener(new EditStoreClickListener(this, 0));
			haberdasheryOfferLayout.setOnClickListener(new EditStoreClickListener(this, 1));
			courseOfferLayout.setOnClickListener(new EditStoreClickListener(this, 2));
			sewingMachineOfferLayout.setOnClickListener(new EditStoreClickListener(this, 3));

			findViewById(R.id.edit_store_cancel_button).setOnClickListener(new EditStoreClickListener(this, 4));
			findViewById(R.id.edit_store_next_button).setOnClickListener(new EditStoreClickListener(this, 5));

			if(fields != null && fields.equals("mapMarker" + ";")){
				isMapMarkerOnly = true;
			}

			findViewById(R.id.edit_store_scrollview).setOnTouchListener(new DropdownTouchListener(11, this));
		}
		catch (Exception e){
			AppResourceHolder.getInstance().logException(e);
			finish();
		}

	}

	@Override
	public final void onResume()
	{
		// Each resume repeats the session init, ignoring failures, and registers this activity
		// with AppUtils, logging any error.
		super.onResume();
		try{
			SyncSession.getLoginSession().initContext(getApplicationContext());
		}catch (Exception e){
			//ignore this
		}
		try{
			AppUtils.getInstance().setActivity(this);
		}catch (Exception e){
			AppResourceHolder.getInstance().logException(e);
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// Uses the platform fade animations for the transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public final void onBackPressed()
	{
		// Back goes through the cancel button's listener so both paths behave the same.
		findViewById(R.id.edit_store_cancel_button).performClick();
	}

	/**
	 * Does nothing when store is null; otherwise copies the store into the widgets, the offer
	 * flags and icons, and the opening time slots.
	 */
	public final void populateFields()
	{
		if(store != null){
			nameEdit.setText(store.getName());
			addressEdit.setText(store.getAddress());
			cityEdit.setText(store.getCity());
			zipEdit.setText(store.getZipcode());

			// Maps the store's country prefix to a spinner index: D- 0, A- 1, CH- 2, IT- 3. Any
			// other prefix leaves the current selection.
			switch (AppUtils.getInstance().countryPrefix(store.getCountry())){
				case "CH-":
					countrySpinner.setSelection(2);
					break;
				case "IT-":
					countrySpinner.setSelection(3);
					break;
				case "A-":
					countrySpinner.setSelection(1);
					break;
				case "D-":
					countrySpinner.setSelection(0);
					break;
			}

			phoneEdit.setText(store.getPhone());
			webEdit.setText(store.getWebsiteUrl());

			if(store.hasFabric()){
				hasFabrics = true;
				Glide.with(this).load(R.drawable.icon_fabrics).into(fabricImage);
			}
			else{
				hasFabrics = false;
				Glide.with(this).load(R.drawable.icon_fabrics_disabled).into(fabricImage);
			}

			if(store.hasHaberdashery()){
				hasHaberdashery = true;
				Glide.with(this).load(R.drawable.icon_haberdashery).into(haberdasheryImage);
			}
			else{
				hasHaberdashery = false;
				Glide.with(this).load(R.drawable.icon_haberdashery_disabled).into(haberdasheryImage);
			}

			if(store.hasSewingCourse()){
				hasCourse = true;
				Glide.with(this).load(R.drawable.icon_course).into(courseImage);
			}
			else{
				hasCourse = false;
				Glide.with(this).load(R.drawable.icon_course_disabled).into(courseImage);
			}

			if(store.hasSewingMachine()){
				hasSewingMachine = true;
				Glide.with(this).load(R.drawable.icon_sewing_machine).into(sewingMachineImage);
			}
			else{
				hasSewingMachine = false;
				Glide.with(this).load(R.drawable.icon_sewing_machine_disabled).into(sewingMachineImage);
			}

			StringBuilder commentString = new StringBuilder();

			// The first two entries per day are "from-to" strings split on "-". An entry that does
			// not split into exactly two parts is skipped, leaving its slots empty. Entries past
			// the second are gathered as text. For example
			// {"09:00-12:00","14:00-18:00","19:00-21:00"} on day 0 fills all four slots and adds
			// "\n<day 0 name>: 19:00-21:00".
			for(int i = 0; i < 7; i++){
				String[] hours = store.getOpeningHours().getTimes()[i];

				if(hours != null && hours.length > 0){
					String[] times1 = hours[0].split("-");
					if(times1.length == 2){
						openingTimeEdits[i][0].setText(times1[0]);
						openingTimeEdits[i][1].setText(times1[1]);
					}

					if(hours.length > 1){
						String[] times2 = hours[1].split("-");
						if(times2.length == 2){
							openingTimeEdits[i][2].setText(times2[0]);
							openingTimeEdits[i][3].setText(times2[1]);
						}
					}

					if(hours.length > 2){
						commentString.append("\n");
						commentString.append(AppUtils.getInstance().getDayName(i));
						commentString.append(": ");
						for(int ii = 2; ii < hours.length; ii++){
							commentString.append(hours[ii]);
							commentString.append(", ");
						}
						// Removes the trailing ", " left by the loop by rebuilding the builder two
						// characters shorter.
						commentString = new StringBuilder(commentString.substring(0, commentString.length() - 2));
					}
				}
			}

			if(commentString.length() > 0){
				// Extra times are appended after a blank line and a heading, and only if the
				// opening times section is shown.
				if(openingTimesLayout.getVisibility() == View.VISIBLE){
					commentEdit.setText(commentEdit.getText().toString() + "\n\n" + getString(R.string.edit_store_additional_opening_times)+"\n"+commentString);
				}
			}
		}
	}

	/**
	 * Builds a string like "S=42|R=name;|N=...|M=0|E=1|C=...". The S, M, E and C segments are
	 * always present; the others depend on store and fields. The segments keep this fixed order.
	 */
	@SuppressWarnings("ConstantConditions")
	public final void saveStore(Bundle data)
	{
		StringBuilder fieldString = new StringBuilder("S=");

		if(store != null){
			fieldString.append(store.getStoreNumber());
		}
		else{
			fieldString.append("new");
		}

		if(fields != null){
			fieldString.append("|R=");
			fieldString.append(fields);
		}

		// A new store gets every section; an existing one only gets the sections whose keys appear
		// in fields.
		if(store == null || fields.contains("name")){
			fieldString.append("|N=");
			fieldString.append(AppUtils.getInstance().normalizeWhitespace(nameEdit.getText().toString(), false));
		}

		if(store == null || fields.contains("address")){
			fieldString.append("|A=");

			// Street, zip, city and the spinner's country text are joined as "street, zip city,
			// country" and then whitespace-normalized, e.g. "Main St 1, 12345 Springfield,
			// <country>".
			fieldString.append(AppUtils.getInstance().normalizeWhitespace(addressEdit.getText().toString().trim() +
																		  ", " + zipEdit.getText().toString() +
																		  " " + cityEdit.getText().toString() +
																		  ", " + countrySpinner.getSelectedItem().toString(), false));
		}

		// Letters are always written in the order s, f, h, c; a store with fabrics and a course
		// gives "O=fc".
		if(store == null || fields.contains("storeOffers")){
			fieldString.append("|O=");
			if(hasSewingMachine){
				fieldString.append("s");
			}
			if(hasFabrics){
				fieldString.append("f");
			}
			if(hasHaberdashery){
				fieldString.append("h");
			}
			if(hasCourse){
				fieldString.append("c");
			}

		}

		if(store == null || fields.contains("phone")){
			fieldString.append("|P=");
			fieldString.append(phoneEdit.getText().toString().trim());
		}

		if(store == null || fields.contains("web")){
			fieldString.append("|W=");
			fieldString.append(webEdit.getText().toString().trim());
		}

		// Days are joined with no separator between them. Each slot pair is written as from-to
		// followed by a comma, and empty slots still emit their separators. Monday with only
		// 09:00-12:00 gives "<day>:09:00-12:00,-,".
		if(store == null || fields.contains("openingTimes")){
			fieldString.append("|T=");
			for(int i = 0; i < openingTimeEdits.length; i++){
				fieldString.append(AppUtils.getInstance().getDayName(i));
				fieldString.append(":");
				for(int ii = 0; ii < openingTimeEdits[i].length; ii++){
					if(ii % 2 == 0){
						fieldString.append(openingTimeEdits[i][ii].getText().toString());
						fieldString.append("-");
					}
					else{
						fieldString.append(openingTimeEdits[i][ii].getText().toString());
						fieldString.append(",");
					}
				}
			}

		}

		// Written for a new store or when mapMarker or address was requested. Each key found in
		// data adds a "prefix:value," pair, and the geoResult query comes last with no trailing
		// comma. With null data the segment stays "G=".
		if(store == null || fields.contains("mapMarker") || fields.contains("address")){
			fieldString.append("|G=");

			if(data != null){
				if(data.containsKey("lat")){
					fieldString.append("lat:");
					fieldString.append(data.getDouble("lat"));
					fieldString.append(",");
				}

				if(data.containsKey("lng")){
					fieldString.append("lng:");
					fieldString.append(data.getDouble("lng"));
					fieldString.append(",");
				}

				if(data.containsKey("address")){
					fieldString.append("adr:");
					fieldString.append(data.getString("address"));
					fieldString.append(",");
				}

				if(data.containsKey("zip")){
					fieldString.append("zip:");
					fieldString.append(data.getString("zip"));
					fieldString.append(",");
				}

				if(data.containsKey("city")){
					fieldString.append("cit:");
					fieldString.append(data.getString("city"));
					fieldString.append(",");
				}

				if(data.containsKey("country")){
					fieldString.append("cnt:");
					fieldString.append(data.getString("country"));
					fieldString.append(",");
				}

				if(geoResult != null && geoResult.address != null){
					fieldString.append("query:");
					fieldString.append(geoResult.address.getAddressLine(0));
				}
			}
		}

		// M and E are written as 1 or 0 from the two checkboxes.
		fieldString.append("|M=");
		if(((CheckBox) findViewById(R.id.edit_store_cb_contact)).isChecked()){
			fieldString.append("1");
		}
		else{
			fieldString.append("0");
		}

		fieldString.append("|E=");
		if(((CheckBox) findViewById(R.id.edit_store_cb_owner)).isChecked()){
			fieldString.append("1");
		}
		else{
			fieldString.append("0");
		}

		fieldString.append("|C=");

		// The comment is the last segment, whitespace-normalized like the name.
		fieldString.append(AppUtils.getInstance().normalizeWhitespace(commentEdit.getText().toString(), false));

		// The dialog cannot be dismissed by the user; the same instance goes to both the handler
		// and the task, which runs on the shared thread pool with the encoded string as its only
		// parameter.
		final ProgressDialog load = new ProgressDialog(this, R.style.ProgressDialogStyle);
		load.setCancelable(false);

		AsyncActionTask runnable = new AsyncActionTask(this,
		                                               new ProgressDialogHandler(this, load, 3),
		                                               load, data);

		// Run Task
		runnable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{fieldString.toString()});
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 5426 with RESULT_OK triggers a save; its extras supply the lat, lng and
		// address values for the G= segment. Other results are ignored.
		if(requestCode == 5426){

			if(resultCode == RESULT_OK){
				saveStore(data.getExtras());
			}
		}
	}
}
