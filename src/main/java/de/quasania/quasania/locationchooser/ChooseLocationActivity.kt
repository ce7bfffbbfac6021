/*
 * Lets the user pick a point on a Google map, either by tapping the map or by choosing an address
 * suggestion, in a mode set by the "whatIsRequested" extra. onCreate checks the extras, wires the
 * buttons and the address field, and picks a scaled marker bitmap. showMapLayout leaves the intro
 * and requests the map, and onMapReady then sets the first camera view and possibly a first
 * marker. The chosen point lives in selectedLatLng, which onMapReady, onSuggestionSelected and
 * onMapClick write. The last two clear the map first, so at most one marker is shown.
 */
package de.quasania.quasania.locationchooser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import de.quasania.quasania.R
import app.account2.SyncSession
import app.core.PreloadDefaults
import app.log.AppResourceHolder
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.CameraUpdateFactory
import app.sync.AppUtils
import app.sync.SyncManager
import base.ActivityHost
import listeners.ActivityItemClickListener
import listeners.ChooseLocationClickListener
import listeners.SearchEditorActionListener
import listeners.AddressAdapter
import listeners.AddressItem

/**
 * Provides input capabilities which are used to choose the user home or other coordinates on a map.
 *
 * Depending on the "whatIsRequested" extra of the starting Intent this is
 * - user home
 * - a location, optionally with a given address
 *
 * to insert coordinates.
 *
 * Supports user finding his way by an auto-complete for addresses.
 *
 * If launched with a fixed address or in "checkPosition" mode, the given address is shown
 * and can't be edited.
 */
class ChooseLocationActivity : ActivityHost(), PreloadDefaults, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * The single Toast for the offline hint. showMapLayout creates it on first need and reuses it
     * later, and onDestroy cancels it.
     */
    var toast: Toast? = null

    /**
     * Assigned only in onMapReady. onSuggestionSelected and onMapClick read it, so they rely on
     * the map being ready, because reading an unassigned lateinit property throws.
     */
    lateinit var map: GoogleMap

    /**
     * Scaled marker bitmap chosen in onCreate. Every marker this activity adds uses it.
     */
    var markerIcon: Bitmap? = null

    /**
     * Address field with suggestions. It is hidden in "location" mode and made read-only in
     * "locationWithFixedAddress" and "checkPosition" modes.
     */
    lateinit var addressInput: DelayAutoCompleteTextView

    /**
     * Intro button. It is visible until showMapLayout hides it and shows the save and discard
     * buttons instead.
     */
    lateinit var okButton: Button

    lateinit var saveButton: Button
    lateinit var discardButton: Button
    /**
     * Address of the last picked suggestion. Only onSuggestionSelected sets it, so it stays null
     * when the user only taps the map, and a later tap leaves it unchanged.
     */
    @JvmField var selectedAddress: android.location.Address? = null
    /**
     * Currently chosen point. It is null until onMapReady places a marker, a suggestion is picked
     * or the map is tapped. When onMapReady only positions the camera, it stays null.
     */
    @JvmField var selectedLatLng: com.google.android.gms.maps.model.LatLng? = null
    /**
     * Time of the last suggestion pick, in milliseconds from System.currentTimeMillis, or 0 if
     * none was picked.
     */
    @JvmField var lastSelectionTime: Long = 0

    companion object {
        const val initialFlag = 0
    }

    /**
     * Brings UI out of intro state.
     */
    fun showMapLayout() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.choose_home_map) as SupportMapFragment
        findViewById<View>(R.id.choose_home_rl_intro).visibility = View.INVISIBLE
        findViewById<View>(R.id.choose_home_rl_search_and_map).visibility = View.VISIBLE
        okButton.visibility = View.INVISIBLE
        saveButton.visibility = View.VISIBLE
        discardButton.visibility = View.VISIBLE
        // The map is requested only here in this class, so onMapReady and every marker come after
        // the first call of this method.
        mapFragment.getMapAsync(this)
        // The hint appears only when the device is offline and the address field is both enabled
        // and visible, i.e. when suggestions would be needed. The Toast is built once and shown
        // again on later calls.
        if (!AppUtils.getInstance().isOnline && addressInput.isEnabled && addressInput.visibility == View.VISIBLE) {
            if (toast == null) {
                toast = Toast.makeText(
                    this,
                    R.string.choose_latlng_no_network_cant_complete_address, Toast.LENGTH_LONG
                )
            }
            toast!!.show()
        }
    }

    /**
     * Applies the raw style and turns off the toolbar, zoom buttons, compass and rotation, then
     * sets the first view in order of preference. First come the given coordinates, then the
     * stored home, then the last stored map position, and last a per-country default.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        map.setOnMapClickListener(this)
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        map.getUiSettings().setMapToolbarEnabled(false)
        map.getUiSettings().setZoomControlsEnabled(false)
        map.getUiSettings().setCompassEnabled(false)
        map.getUiSettings().setRotateGesturesEnabled(false)
        // The fallback runs when either given coordinate is missing or reading them throws. For
        // example, "givenLat" without "givenLng" skips the given branch entirely.
        var doFallback = false
        try {
            if (intent.extras == null || intent.extras!!
                    .get("givenLat") == null
                || intent.extras!!
                    .get("givenLng") == null
            ) {
                doFallback = true
            } else {
                // With given coordinates, the camera zooms to 18, the point becomes selectedLatLng
                // and a marker is placed there.
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            intent.extras!!
                                .getDouble("givenLat"),
                            intent.extras!!
                                .getDouble("givenLng")
                        ), 18.0f
                    )
                )
                val centerPosition = LatLng(
                    intent.extras!!
                        .getDouble("givenLat"), intent.extras!!
                        .getDouble("givenLng")
                )
                selectedLatLng = centerPosition
                val userHomeOptions = MarkerOptions()
                userHomeOptions.position(centerPosition)
                userHomeOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIcon))
                map.addMarker(userHomeOptions)
            }
        } catch (e: Exception) {
            doFallback = true
        }
        if (doFallback) {
            // The stored home is used only in "home" mode and only if both stored floats differ
            // from their default 0f. A stored latitude or longitude of exactly 0 therefore counts
            // as no home. The view zooms to 15 and a marker is placed.
            if (intent.extras!!
                    .getString("whatIsRequested")!! == "home" && SyncManager.getInstance()
                    .getFloatPref("us_userHomeLat", 0f) != 0f && SyncManager.getInstance()
                    .getFloatPref("us_userHomeLng", 0f) != 0f
            ) {
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            SyncManager.getInstance()
                                .getFloatPref("us_userHomeLat", 0f).toDouble(),
                            SyncManager.getInstance()
                                .getFloatPref("us_userHomeLng", 0f).toDouble()
                        ), 15.0f
                    )
                )
                val centerPosition = LatLng(
                    SyncManager.getInstance()
                        .getFloatPref("us_userHomeLat", 0f).toDouble(),
                    SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f).toDouble()
                )
                selectedLatLng = centerPosition
                val userHomeOptions = MarkerOptions()
                userHomeOptions.position(centerPosition)
                userHomeOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIcon))
                map.addMarker(userHomeOptions)
            } else if (SyncManager.getInstance()
                    .getFloatPref("us_mapLastLat", -1f) != -1f && SyncManager
                    .getInstance().getFloatPref("us_mapLastLng", -1f) != -1f
            ) {
                // Next comes the last map position, where -1f marks an unset value and the zoom
                // defaults to 10. Only the camera moves: no marker is added and selectedLatLng
                // stays as it was.
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            SyncManager.getInstance()
                                .getFloatPref("us_mapLastLat", -1f).toDouble(),
                            SyncManager.getInstance()
                                .getFloatPref("us_mapLastLng", -1f).toDouble()
                        ),
                        SyncManager.getInstance().getFloatPref("us_mapLastZoom", 10.0f)
                    )
                )
            } else {
                // Last resort: a fixed center chosen by the locale's country at zoom 10. "AT" and
                // "CH" have their own points, and every other country shares a third. No marker is
                // added.
                val countryCode = resources.configuration.locale.country
                if (countryCode == "AT") {
                    map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(48.2073310, 16.3800510),
                            10.0f
                        )
                    )
                } else if (countryCode == "CH") {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(47.3774340, 8.5439220), 10.0f))
                } else {
                    map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(52.5172400, 13.4089530),
                            10.0f
                        )
                    )
                }
            }
        }
    }

    /**
     * Sets up the layout, validates the mode extras, wires the listeners and builds the marker
     * bitmap. A failure in either stage logs the exception and finishes the activity.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        var intentExtras: Bundle? = null
        try {
            // If the super call or setContentView fails, the return keeps the second stage from
            // looking up views in a missing layout.
            super.onCreate(savedInstanceState)
            try {
                // Session setup errors are ignored here. onResume repeats the same two calls.
                SyncSession.getLoginSession()
                SyncSession.initContext(applicationContext)
            } catch (ignored: Exception) {
            }

            setContentView(R.layout.activity_choose_location)
            intentExtras = intent.extras
        } catch (t: Exception) {
            AppResourceHolder.getInstance()
                .logException(t)
            finish()
            return
        }
        try {
            // A missing extras bundle or a missing "whatIsRequested" logs an error and finishes
            // the activity.
            if (intentExtras == null || intent
                    .extras!!.getString("whatIsRequested") == null
            ) {
                Log.e(
                    PreloadDefaults.TAG,
                    "You've to pass a bundle containting the BUNDLE_KEY_WHAT_IS_REQUESTED key to use this Activity."
                )
                finish()
            }
            // The fixed-address modes also need "givenAddress", which is later shown as the
            // field's text.
            if (intent.extras!!
                    .getString("whatIsRequested")!! == "locationWithFixedAddress" || intent.extras!!
                    .getString("whatIsRequested")!! == "checkPosition"
            ) {
                if (intent.extras!!.getString("givenAddress") == null) {
                    Log.e(
                        PreloadDefaults.TAG,
                        "You've to pass a bundle containting the BUNDLE_KEY_ADDRESS_GIVEN key to use this Activity with a fixed address or in CHECK_POSITION mode."
                    )
                    finish()
                }
            }
            okButton = findViewById<View>(R.id.choose_home_bt_intro_ok) as Button
            saveButton =
                findViewById<View>(R.id.choose_latlng_bt_save) as Button
            discardButton =
                findViewById<View>(R.id.choose_latlng_bt_discard) as Button
            val slidingUpPanelLayout =
                findViewById<View>(R.id.choose_latlng_sliding_layout) as SlidingUpPanelLayout
            addressInput =
                findViewById<View>(R.id.choose_latlng_tv_input) as DelayAutoCompleteTextView
            // Only modes other than "home" go straight to the map. In "home" mode the intro with
            // the ok button stays visible.
            if (intent.extras!!
                    .getString("whatIsRequested")!! != "home"
            ) {
                showMapLayout()
            }
            // Touch is disabled on the sliding panel, so the user cannot drag it.
            slidingUpPanelLayout.setTouchEnabled(false)
            // Each button gets a ChooseLocationClickListener for this activity, differing only in
            // the integer passed: 0 for ok, 1 for save, 2 for discard.
            okButton.setOnClickListener(
                ChooseLocationClickListener(
                    this,
                    0
                )
            )
            saveButton.setOnClickListener(
                ChooseLocationClickListener(
                    this,
                    1
                )
            )
            discardButton.setOnClickListener(
                ChooseLocationClickListener(this,
                2)
            )
            // A "marker" extra, read as a drawable resource id, wins in every mode and is scaled
            // to a 37 dp square. Otherwise "home" uses map_home at 23 dp, and the other modes use
            // marker_place at 37 dp.
            if (intent.hasExtra("marker")) {
                val markerSize = AppUtils.getInstance().dpToPx(37)
                markerIcon = AppUtils
                    .scaleBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            intent.extras!!.getInt("marker")
                        ), markerSize, markerSize, true
                    )
            } else {
                if (intent.extras!!
                        .getString("whatIsRequested")!! == "home"
                ) {
                    markerIcon = AppUtils
                        .scaleBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.map_home
                            ), AppUtils.getInstance().dpToPx(23), AppUtils.getInstance().dpToPx(23), true
                        )
                } else {
                    val markerSize = AppUtils.getInstance().dpToPx(37)
                    markerIcon = AppUtils
                        .scaleBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.marker_place
                            ), markerSize, markerSize, true
                        )
                }
            }
            // Suggestions are requested only after at least three characters have been typed.
            addressInput.setThreshold(3)
            val searchAdapter =
                AddressAdapter(this)
            addressInput.setAdapter(searchAdapter)
            // A picked suggestion is handled by ActivityItemClickListener. The editor action goes
            // to SearchEditorActionListener, which shares the field's adapter.
            addressInput.onItemClickListener = ActivityItemClickListener(0,
                this
            )
            addressInput.setOnEditorActionListener(
                SearchEditorActionListener(
                    this,
                    searchAdapter
                )
            )
            if (intent.extras!!
                    .getString("whatIsRequested")!! == "location"
            ) {
                // In "location" mode there is no address search, so the point can only be set by
                // tapping the map.
                addressInput.visibility = View.GONE
            }
            if (intent.extras!!
                    .getString("whatIsRequested")!! == "locationWithFixedAddress" || intent.extras!!
                    .getString("whatIsRequested")!! == "checkPosition"
            ) {
                // In the fixed-address modes the field shows "givenAddress" read-only, filtering
                // is off, and the discard button is relabelled.
                addressInput.filterDisabled = true
                addressInput.isClickable = false
                addressInput.isFocusable = false
                addressInput.setText(intent.extras!!.getString("givenAddress"))
                (findViewById<View>(R.id.choose_latlng_bt_discard) as Button).setText(R.string.choose_latlng_discard_back)
            }
        } catch (t: Exception) {
            // Any failure during the wiring logs the exception and closes the activity.
            AppResourceHolder.getInstance()
                .logException(t)
            finish()
        }
    }

    override fun onDestroy() {
        // Cancels the offline hint so it does not outlive the activity. Errors from cancel are
        // ignored.
        if (toast != null) {
            // cancel eventually shown toast
            try {
                toast!!.cancel()
            } catch (ignored: Exception) {
            }
        }
        super.onDestroy()
    }

    /**
     * Refreshes the session and registers this activity with AppUtils on every resume. A
     * registration failure is only logged.
     */
    override fun onResume() {
        super.onResume()
        try {
            SyncSession.getLoginSession()
            SyncSession.initContext(applicationContext)
        } catch (ignored: Exception) {
        }

        try {
            AppUtils.getInstance().setActivity(this)
        } catch (t: Exception) {
            AppResourceHolder.getInstance().logException(t)
        }
    }

    override fun onStart() {
        super.onStart()
        // Uses a fade in and fade out as the transition when the activity starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Stores the suggestion's address and point, puts its text in the field and records the time.
     * It then moves the camera to zoom 18 and replaces any marker with one at the new point.
     */
    fun onSuggestionSelected(suggestion: AddressItem) {
        selectedAddress = suggestion.address
        addressInput.setText(suggestion.toString())
        lastSelectionTime = System.currentTimeMillis()
        // Puts the cursor after the inserted text, then closes the suggestion list and the
        // keyboard.
        addressInput.setSelection(addressInput.text.length)
        addressInput.dismissDropDown()
        AppUtils.getInstance().hideKeyboard(this, addressInput)
        val centerPosition =
            LatLng(suggestion.address.latitude, suggestion.address.longitude)
        selectedLatLng = centerPosition
        // clears the map, so only the new marker is shown
        map.clear()
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                centerPosition, 18.0f
            )
        )
        val userHomeOptions = com.google.android.gms.maps.model.MarkerOptions()
        userHomeOptions.position(centerPosition)
        userHomeOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(this.markerIcon))
        map.addMarker(userHomeOptions)
    }

    /**
     * Makes the tapped point the selection and replaces the old marker with one there. The camera
     * does not move.
     */
    override fun onMapClick(target: LatLng) {
        selectedLatLng = target
        // clears the map, so only the new marker is shown
        map.clear()
        val userHomeOptions = com.google.android.gms.maps.model.MarkerOptions()
        userHomeOptions.position(target)
        userHomeOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIcon))
        map.addMarker(userHomeOptions)
    }
}
