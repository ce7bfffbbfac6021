/*
 * Hosts a store map. The map fragment hands the map to onMapReady, which loads marker icons,
 * installs the store cluster renderer and a camera-idle listener, and restores the camera. Each
 * camera stop runs updateMarkers, which refills the controller with cached stores that lie inside
 * a padded view rectangle and pass the category filter read by loadFilterSettings. Tapping a
 * marker or picking a search result shows that store in a sliding info panel and highlights its
 * marker through the selectedMarker/selectedStore pair; map taps and back presses undo this. A
 * button bar maps slot positions to action codes, location updates feed a GPS marker, and camera
 * state and filters pass through SyncManager preferences across pause, destroy and resume.
 */
package de.quasania.quasania.storefinder

import algorithms.BaseAlgorithm
import algorithms.CalculateFeatures
import algorithms.Clusterer
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.RemoteException
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import camera.BundleWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.sync.AppUtils
import app.sync.SyncManager
import base.ActivityHost
import app.dialog.AlertDialogBuilder
import de.quasania.quasania.R
import de.quasania.quasania.locationchooser.ChooseLocationActivity
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import androidx.core.content.ContextCompat
import app.log.AppResourceHolder
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.common.GoogleApiAvailability
import app.core.CurrencyPreloader
import app.core.PreloadDefaults
import rendering.ClusterView
import map.cluster.MapMarkerItem
import androidx.core.app.ActivityCompat
import app.account2.SyncSession
import app.comments.CommentStatusCallback
import app.comments.StoreFilterListener
import app.storefinder.ui.ActionClickListener
import storemap.ClusterClickHandler
import storemap.DialogClickHandler
import app.storefinder.ui.StoreClusterRenderer
import app.storefinder.ui.StoreMapController
import app.storefinder.ui.UserSaveTask
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.RejectedExecutionException

/**
 * The activity is itself the listener for location, map clicks, map readiness, filter and
 * comment-status callbacks and cluster item clicks. All of those callbacks read and change the
 * shared fields below.
 */
class StoreFinderActivity : ActivityHost(), LocationListener, GoogleMap.OnMapClickListener,
    PreloadDefaults,
    OnMapReadyCallback, StoreFilterListener, CommentStatusCallback, UserSaveTask,
    ClusterView.OnClusterItemClickListener {
    /**
     * Null until onMapReady runs, so methods that use it with !! must only run after the map is
     * ready. onDestroy and onPause catch the NullPointerException for the case where the map never
     * arrived.
     */
    @JvmField
    var googleMap: GoogleMap? = null

    /**
     * Created in onMapReady with the store renderer as its strategy. updateMarkers fills its
     * algorithm, and the renderer's clusterData.markerItems maps each shown marker back to its
     * Store.
     */
    var markerManager: StoreMapController? = null

    /**
     * Obtained in onCreate. Used for the provider checks in zoomToUserLocation and to register and
     * remove this activity as a location listener.
     */
    @JvmField

    var locationManager: LocationManager? = null

    /**
     * The panel's touch is enabled only while store info is shown (showStoreInfo). It is disabled
     * in onCreate, onMapClick and onBackPressed.
     */
    var slidingPanel: SlidingUpPanelLayout? = null

    /**
     * Hidden while the store info content is visible and shown again whenever that content is
     * hidden.
     */
    var buttonBarLayout: RelativeLayout? = null

    // MENU
    var bigButtonLayout: RelativeLayout? = null
    var bigButtonImage: ImageView? = null
    /**
     * The six slot views get their icon, caption and listener from setupMenuSlot, using the action
     * code stored in activeSlots at the same position.
     */
    var buttonSlot0Layout: RelativeLayout? = null
    var buttonSlot0Image: ImageView? = null
    var buttonSlot1Layout: RelativeLayout? = null
    var buttonSlot1Image: ImageView? = null
    var buttonSlot2Layout: RelativeLayout? = null
    var buttonSlot2Image: ImageView? = null
    var buttonSlot3Layout: RelativeLayout? = null
    var buttonSlot3Image: ImageView? = null
    var buttonSlot4Layout: RelativeLayout? = null
    var buttonSlot4Image: ImageView? = null
    var buttonSlot5Layout: RelativeLayout? = null
    var buttonSlot5Image: ImageView? = null
    /**
     * The arrow views are shown or hidden by updateArrowVisibility, depending on whether
     * activeSlots reaches either end of sixSlotIndices.
     */
    var arrowLeftLayout: RelativeLayout? = null
    var arrowLeftImage: ImageView? = null
    var arrowLeftWordText: TextView? = null
    var arrowRightLayout: RelativeLayout? = null
    var arrowRightImage: ImageView? = null
    var arrowRightWordText: TextView? = null

    /**
     * One listener per action, built in initClickListeners with codes 2 to 8. setupMenuSlot
     * attaches them to whichever slot shows that action, so they must exist before
     * setupMenuButtons runs.
     */
    var homeClickListener: ActionClickListener? = null
    @JvmField
    var gpsClickListener: ActionClickListener? = null
    var favListClickListener: ActionClickListener? = null
    var searchClickListener: ActionClickListener? = null
    var filterClickListener: ActionClickListener? = null
    var addStoreClickListener: ActionClickListener? = null
    var settingsClickListener: ActionClickListener? = null

    // 0 home
    // 1 gps
    // 2 search
    // 3 filter
    // 4 add store
    // 5 settings
    val sixSlotIndices = intArrayOf (0, 1, 2, 3, 4, 5)
    /**
     * Window of four action codes used when the bar has four slots; it is also the initial value
     * of activeSlots.
     */
    val fourSlotIndices = intArrayOf(0, 1, 2, 3)
    /**
     * Action codes used when the layout tag marks a six-slot bar. It holds the same values as
     * sixSlotIndices but is a separate array.
     */
    val sixSlotDefault = intArrayOf(0, 1, 2, 3, 4, 5)
    /**
     * Action code per visible slot, where position i feeds buttonSlot i. Assignment shares the
     * array with its source, so an in-place write here would also change fourSlotIndices or
     * sixSlotDefault.
     */
    @JvmField
    var activeSlots = fourSlotIndices

    /**
     * Fragment from the layout that holds the store details. onBackPressed tests the visibility of
     * its contentLayout to learn whether a store is currently shown.
     */
    @JvmField

    var storeInfoFragment: StoreInfoFragment? = null

    /**
     * Newest location from onLocationChanged. zoomToUserLocation centers on it, and
     * updateGpsMarker draws it only while it is younger than 30 seconds.
     */
    @JvmField

    var lastLocation: Location? = null
    /**
     * True while location updates are wanted. onPause removes the updates but leaves this set, so
     * onResume can register them again; onDestroy clears it.
     */
    @JvmField
    var locationUpdatesActive: Boolean = false
    /**
     * Read by stopLocationUpdates, which removes updates only after e_2.b() exceeds this value
     * plus 300.
     */
    @JvmField
    var locationRequestTime: Long = 0

    /**
     * Bitmaps loaded in onMapReady. updateHomeMarker and updateGpsMarker wrap them into marker
     * icons.
     */
    var homeMarkerIcon: Bitmap? = null
    var gpsMarkerIcon: Bitmap? = null
    /**
     * At most one home marker is kept here, because updateHomeMarker removes the old one before
     * adding its replacement.
     */
    @JvmField
    var homeMarker: Marker? = null

    /**
     * Icons keyed by the string getMarkerIcon builds from a store's categories and state. They are
     * loaded in onMapReady, so getMarkerIcon throws if called before then.
     */
    var markerIcons: HashMap<String, BitmapDescriptor>? = null
    /**
     * Cluster icons, loaded together with markerIcons in onMapReady.
     */
    @JvmField
    var clusterIcons: HashMap<String, BitmapDescriptor>? = null

    /**
     * Category letters: s for sewing machines, f for fabric, h for haberdashery and c for sewing
     * courses. How updateMarkers reads them depends on useAndFilter.
     */
    @JvmField
    var storeFilters = ""
    /**
     * True requires a store to offer every listed category. False (OR mode) keeps stores that
     * offer any listed category.
     */
    var useAndFilter = false


    /**
     * When set, onResume clears it, makes the GPS button unclickable and posts a delayed task that
     * runs after 3000 ms.
     */
    @JvmField


    var pendingGpsClick = false
    /**
     * Set by onResume when the filters changed and consumed in the same call. That call then
     * re-adds the home marker and rebuilds the store markers instead of only resetting the icons
     * of visible markers.
     */
    @JvmField
    var needsReload = false

    /**
     * Layout of the slot that currently shows the GPS action. setupMenuSlot sets it,
     * setupMenuButtons nulls it when no slot carries that action, and onRequestPermissionsResult
     * passes it to the GPS listener.
     */
    var gpsButtonLayout: RelativeLayout? = null

    /**
     * Set and cleared together with selectedStore by selectStore and clearSelectedMarker.
     * selectedStore is the item the renderer maps to this marker.
     */
    var selectedMarker: Marker? = null
    var selectedStore: Store? = null
    /**
     * Set in onActivityResult after a search result is shown, and cleared again by selectStore.
     */
    @JvmField
    var hasPendingStoreSelection = false
    @JvmField
    var pendingStore: Store? = null

    /**
     * Marker for lastLocation. updateGpsMarker replaces it, and it is removed when updates stop or
     * the GPS provider is disabled.
     */
    @JvmField

    var gpsMarker: Marker? = null

    /**
     * Each back press unwinds one level. An expanded panel collapses first; otherwise shown store
     * info is hidden; only when neither applies does the activity close. stopLocationUpdates runs
     * on every press.
     */
    override fun onBackPressed() {
        stopLocationUpdates()

        if (slidingPanel!!.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel!!.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
        } else if (storeInfoFragment!!.contentLayout.getVisibility() == View.VISIBLE) {
            storeInfoFragment!!.contentLayout.setVisibility(View.INVISIBLE)
            buttonBarLayout!!.setVisibility(View.VISIBLE)
            slidingPanel!!.setTouchEnabled(false)
            clearSelectedMarker()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Checks only fine location. Every removeUpdates and requestLocationUpdates call in this class
     * is guarded by this check.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds the icon key in a fixed order: the category letters s, f, h and c, then _sel, then
     * _fav. Example: a selected favorite store with fabric and courses gives "fc_sel_fav". A store
     * with no category gives only the suffixes, and a key missing from markerIcons yields null.
     */
    fun getMarkerIcon(store: Store, selected: Boolean): BitmapDescriptor? {
        var index = ""

        if (store.hasSewingMachine()) {
            index += "s"
        }

        if (store.hasFabric()) {
            index += "f"
        }

        if (store.hasHaberdashery()) {
            index += "h"
        }

        if (store.hasSewingCourse()) {
            index += "c"
        }

        if (selected) {
            index += "_sel"
        }

        if (store.isFavorite()) {
            index += "_fav"
        }

        return markerIcons!!.get(index)
    }

    /**
     * Home counts as unset only when both stored coordinates are 0. In that case the location
     * chooser opens with request code 4, and onActivityResult later places the marker and calls
     * this method again. Otherwise the camera animates to home at zoom 15.
     */
    fun moveToHome() {
        if ((SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f) == 0f) &&
            (SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f) == 0f)
        ) {
            val selectHomeIntent: Intent = Intent(this, ChooseLocationActivity::class.java)
            selectHomeIntent.putExtra("whatIsRequested", "home")

            startActivityForResult(selectHomeIntent, 4)
        } else {
            googleMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f).toDouble(),
                        SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f).toDouble()
                    ), 15f
                )
            )
        }
    }

    /**
     * A null zoom means 14. With a known location the camera recenters, and it zooms in only when
     * currently farther out. At zoom 12 with target 14 it moves to zoom 14; at zoom 16 it only
     * pans and stays at 16. Returns true in this case.
     */
    fun zoomToUserLocation(zoom: Float?): Boolean {
        var zoom: Float? = zoom
        if (zoom == null) {
            zoom = 14f
        }

        if (lastLocation != null) {
            if (googleMap!!.getCameraPosition().zoom < zoom) {
                googleMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            lastLocation!!.getLatitude(),
                            lastLocation!!.getLongitude()
                        ), zoom
                    )
                )
            } else {
                googleMap!!.animateCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            lastLocation!!.getLatitude(),
                            lastLocation!!.getLongitude()
                        )
                    )
                )
            }

            return true
        } else {
            // With no location known, the enable-location dialog appears only when both the GPS
            // and network providers are off. If either provider is on, the method returns false
            // without showing a dialog.
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager!!.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )
            ) {
                val locationAlert: AlertDialogBuilder = AlertDialogBuilder(this)

                locationAlert.setTitle(R.string.storefinder_location_header)
                locationAlert.setMessage(R.string.storefinder_location_enable)
                locationAlert.setCancelable(true)

                locationAlert.setNegativeButton(R.string.cancel_button, null)

                // 3: open the location settings
                locationAlert.setPositiveButton(
                    R.string.neutral_button,
                    DialogClickHandler(this, 3)
                )

                locationAlert.create().show()

                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    )
                ) {
                    return zoomToUserLocation(18f)
                } else {
                    return false
                }
            } else {
                return false
            }
        }
    }

    /**
     * Callers need the map to be ready. The panel accepts touch only from here on, so the info can
     * be dragged open only while a store is shown. The camera animates to the store at its current
     * zoom, with BundleWrapper(15, this) as the completion callback.
     */
    fun showStoreInfo(store: Store) {
        storeInfoFragment!!.bindStore(store, false)

        buttonBarLayout!!.setVisibility(View.INVISIBLE)
        storeInfoFragment!!.contentLayout.setVisibility(View.VISIBLE)

        val map = googleMap!!
        val update: CameraUpdate = CameraUpdateFactory.newLatLng(store.position)
        val callback = BundleWrapper(15, this)

        // animated camera move with a completion callback
        map.animateCamera(update, callback)

        slidingPanel!!.setTouchEnabled(true)
    }

    /**
     * Position i of activeSlots drives buttonSlot i, so the loop fills activeSlots.size slots.
     * Example: {0,1,2,3} fills slots 0 to 3 with home, GPS, search and filter and leaves slots 4
     * and 5 unchanged. setupMenuSlot only ever sets gpsButtonLayout, so it is nulled here when no
     * slot carries action 1.
     */
    fun setupMenuButtons() {
        this.bigButtonLayout!!.setOnClickListener(this.favListClickListener)
        androidx.activity.e_2.p(
            R.drawable.storefinder_menu_favlist,
            com.bumptech.glide.Glide.with(this),
            this.bigButtonImage
        )

        var hasGpsButton = false

        for (i in this.activeSlots.indices) {
            when (i) {
                0 -> setupMenuSlot(this.buttonSlot0Layout, this.buttonSlot0Image, this.activeSlots[0])
                1 -> setupMenuSlot(this.buttonSlot1Layout, this.buttonSlot1Image, this.activeSlots[1])
                2 -> setupMenuSlot(this.buttonSlot2Layout, this.buttonSlot2Image, this.activeSlots[2])
                3 -> setupMenuSlot(this.buttonSlot3Layout, this.buttonSlot3Image, this.activeSlots[3])
                4 -> setupMenuSlot(this.buttonSlot4Layout, this.buttonSlot4Image, this.activeSlots[4])
                5 -> setupMenuSlot(this.buttonSlot5Layout, this.buttonSlot5Image, this.activeSlots[5])
            }

            if (this.activeSlots[i] == 1) {
                hasGpsButton = true
            }
        }

        if (!hasGpsButton) {
            this.gpsButtonLayout = null
        }
    }

    /**
     * Does nothing unless updates are active, permission is held and e_2.b() exceeds
     * locationRequestTime by more than 300. When all three hold, it unregisters this listener,
     * clears the flag and removes the GPS marker. onLocationChanged calls it after every location
     * update.
     */
    fun stopLocationUpdates() {
        if (locationUpdatesActive && androidx.activity.e_2.b() > (locationRequestTime + 300) && hasLocationPermission()) {
            locationManager!!.removeUpdates(this)
            locationUpdatesActive = false

            if (gpsMarker != null) {
                gpsMarker!!.remove()
            }
        }
    }

    /**
     * The right arrow is live when the last shown action is not 5, and the left arrow when the
     * first is not 0. With {0,1,2,3} the left arrow is hidden and unclickable, and the right arrow
     * is visible and clickable.
     */
    fun updateArrowVisibility() {
        if (this.activeSlots[this.activeSlots.size - 1] != this.sixSlotIndices[this.sixSlotIndices.size - 1]) {
            this.arrowRightImage!!.setVisibility(View.VISIBLE)
            this.arrowRightWordText!!.setVisibility(View.VISIBLE)
            this.arrowRightLayout!!.setClickable(true)
        } else {
            this.arrowRightImage!!.setVisibility(View.INVISIBLE)
            this.arrowRightWordText!!.setVisibility(View.INVISIBLE)
            this.arrowRightLayout!!.setClickable(false)
        }

        if (this.activeSlots[0] != this.sixSlotIndices[0]) {
            this.arrowLeftImage!!.setVisibility(View.VISIBLE)
            this.arrowLeftWordText!!.setVisibility(View.VISIBLE)
            this.arrowLeftLayout!!.setClickable(true)
        } else {
            this.arrowLeftImage!!.setVisibility(View.INVISIBLE)
            this.arrowLeftWordText!!.setVisibility(View.INVISIBLE)
            this.arrowLeftLayout!!.setClickable(false)
        }
    }

    /**
     * Maps an action code to the icon, caption and listener of one slot; codes outside 0 to 5
     * leave the slot as it is. Code 1 also records the slot as gpsButtonLayout. Every slot layout
     * must contain the shared word TextView id.
     */
    fun setupMenuSlot(layout: RelativeLayout?, view: ImageView?, index: Int) {
        when (index) {
            0 -> {
                androidx.activity.e_2.p(R.drawable.storefinder_menu_home, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.home)
                layout!!.setOnClickListener(this.homeClickListener)
            }

            1 -> {
                this.gpsButtonLayout = layout

                androidx.activity.e_2.p(R.drawable.storefinder_menu_gps, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.my_location)
                layout!!.setOnClickListener(this.gpsClickListener)
            }

            2 -> {
                androidx.activity.e_2.p(R.drawable.storefinder_menu_search, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.search)
                layout!!.setOnClickListener(this.searchClickListener)
            }

            3 -> {
                androidx.activity.e_2.p(R.drawable.storefinder_menu_filter, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.filter)
                layout!!.setOnClickListener(this.filterClickListener)
            }

            4 -> {
                androidx.activity.e_2.p(R.drawable.storefinder_menu_add_store, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.add_store)
                layout!!.setOnClickListener(this.addStoreClickListener)
            }

            5 -> {
                androidx.activity.e_2.p(R.drawable.storefinder_menu_settings, com.bumptech.glide.Glide.with(this), view)
                layout!!.findViewById<TextView>(R.id.storefinder_slider_buttonbar_button_slot_img_word).setText(R.string.settings)
                layout!!.setOnClickListener(this.settingsClickListener)
            }
        }
    }

    /**
     * The default filter shows every store in both modes. OR mode defaults to "sfhc", which
     * updateMarkers treats as no filter through its length-4 check; AND mode defaults to "", which
     * requires nothing. The saved string is read only while us_mapSaveFilters is on; otherwise
     * each call resets to the default.
     */
    fun loadFilterSettings() {
        useAndFilter =
            SyncManager.getInstance().getBooleanPref("us_mapUseAndFilter", false)
        if (SyncManager.getInstance().getBooleanPref("us_mapSaveFilters", false)) {
            storeFilters = SyncManager.getInstance().getStringPref(
                "us_storeFilters",
                if (!useAndFilter) "sfhc" else ""
            )
        } else {
            if (useAndFilter) {
                storeFilters = ""
            } else {
                storeFilters = "sfhc"
            }
        }
    }

    /**
     * Codes 2 to 8 tell ActionClickListener which action to run. The arrows use codes 0 and 1, set
     * in onCreate.
     */
    fun initClickListeners() {
        homeClickListener = ActionClickListener(this, 2)
        gpsClickListener = ActionClickListener(this, 3)
        favListClickListener = ActionClickListener(this, 4)
        searchClickListener = ActionClickListener(this, 5)
        filterClickListener = ActionClickListener(this, 6)
        addStoreClickListener = ActionClickListener(this, 7)
        settingsClickListener = ActionClickListener(this, 8)
    }

    /**
     * Restores the unselected icon only when the renderer still maps selectedMarker to an item;
     * otherwise both references are dropped without touching the marker. Exceptions are logged,
     * and an exception thrown before the reset leaves the pair set.
     */
    fun clearSelectedMarker() {
        try {
            if (selectedMarker != null && selectedStore != null) {
                if ((markerManager!!.strategy as ClusterView).clusterData
                        .markerItems
                        .get(selectedMarker) == null
                ) {
                    selectedMarker = null
                    selectedStore = null
                    return
                }

                selectedMarker!!.setIcon(getMarkerIcon(selectedStore!!, false))
            }
            selectedMarker = null
            selectedStore = null
        } catch (e: Exception) {
            AppResourceHolder.getInstance().logException(e)
        }
    }

    /**
     * Reapplies the selected icon, so a changed store state such as favorite shows on the
     * highlighted marker. Does nothing when no marker is selected or the renderer no longer maps
     * it.
     */
    fun refreshSelectedMarker() {
        if (selectedMarker != null && selectedStore != null) {
            if ((markerManager!!.strategy as ClusterView).clusterData
                    .markerItems
                    .get(selectedMarker) == null
            ) {
                return
            }

            selectedMarker!!.setIcon(getMarkerIcon(selectedStore!!, true))
        }
    }

    /**
     * Icons are loaded first because getMarkerIcon and the home and GPS markers read them. A
     * failure of any kind is logged, shown as a toast and finishes the activity.
     */
    override fun onMapReady(map: GoogleMap) {
        try {
            homeMarkerIcon = CurrencyPreloader.getInstance().getLargeIcon()
            gpsMarkerIcon = CurrencyPreloader.getInstance().getThumbnail()
            markerIcons = CurrencyPreloader.getInstance().getIndexMap() as HashMap<String, BitmapDescriptor>?
            clusterIcons = CurrencyPreloader.getInstance().getLabelMap() as HashMap<String, BitmapDescriptor>?
        } catch (e: IllegalAccessException) {
            AppResourceHolder.getInstance().logException(e)
            Toast.makeText(this, R.string.fail_error_occurred, Toast.LENGTH_LONG).show()

            finish()
        } catch (e: InterruptedException) {
            AppResourceHolder.getInstance().logException(e)
            Toast.makeText(this, R.string.fail_error_occurred, Toast.LENGTH_LONG).show()

            finish()
        } catch (e: ExecutionException) {
            AppResourceHolder.getInstance().logException(e)
            Toast.makeText(this, R.string.fail_error_occurred, Toast.LENGTH_LONG).show()

            finish()
        } catch (e: NullPointerException) {
            AppResourceHolder.getInstance().logException(e)
            Toast.makeText(this, R.string.fail_error_occurred, Toast.LENGTH_LONG).show()

            finish()
        } catch (e: Exception) {
            AppResourceHolder.getInstance().logException(e)
            Toast.makeText(this, R.string.fail_error_occurred, Toast.LENGTH_LONG).show()

            finish()
        }

        googleMap = map

        map.setOnMapClickListener(this)
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))

        // Map toolbar off and compass on. Rotation and tilt gestures are disabled.
        map.getUiSettings().setMapToolbarEnabled(false)
        map.getUiSettings().setCompassEnabled(true)
        map.getUiSettings().setRotateGesturesEnabled(false)
        map.getUiSettings().setTiltGesturesEnabled(false)

        this.markerManager = StoreMapController(this, this, googleMap)

        // Only the verylow performance mode replaces the controller's algorithm; other modes keep
        // the one the controller starts with.
        if (StoreFinderActivity.Companion.getMapPerformance() == "verylow") {
            val algorithm = CalculateFeatures(BaseAlgorithm())
            // the algorithm is wrapped unless it already is a clusterer
            if ((algorithm as Any) is Clusterer) {
                markerManager!!.setAlgorithm(algorithm as Clusterer)
            } else {
                markerManager!!.setAlgorithm(Clusterer(algorithm))
            }
        }

        // These registrations go to the controller. The camera idle one is replaced further down
        // by a listener that calls updateMarkers, because a GoogleMap keeps a single camera idle
        // listener.
        map.setOnCameraIdleListener(this.markerManager)
        map.setOnMarkerClickListener(this.markerManager)
        map.setOnInfoWindowClickListener(this.markerManager)

        // replace the current renderer with the store renderer
        val controller = this.markerManager!!
        val renderer: ClusterView = StoreClusterRenderer(
            this@StoreFinderActivity,
            this,
            googleMap,
            controller
        )
        val oldRenderer = controller.strategy as ClusterView
        oldRenderer.clusterClickListener = null
        oldRenderer.itemClickListener = null
        controller.primaryStore.clear()
        controller.secondaryStore.clear()
        val oldController = (controller.strategy as ClusterView).controller
        val itemCollection = oldController.secondaryStore
        itemCollection.markerClickListener = null
        itemCollection.infoWindowClickListener = null
        itemCollection.markerDragListener = null
        val clusterCollection = oldController.primaryStore
        clusterCollection.markerClickListener = null
        clusterCollection.infoWindowClickListener = null
        clusterCollection.markerDragListener = null
        controller.strategy = renderer
        renderer.onAdd()
        (controller.strategy as ClusterView).clusterClickListener = controller.clusterClickListener
        (controller.strategy as ClusterView).itemClickListener = controller.itemClickListener
        controller.cluster()

        // Item clicks then go to onClusterItemClick and cluster clicks to ClusterClickHandler.
        // Controller and renderer receive the same listener objects, so either path reaches them.
        val listenerController = this.markerManager!!
        listenerController.itemClickListener = this
        val listenerRenderer = listenerController.strategy as ClusterView
        listenerRenderer.itemClickListener = this
        listenerController.clusterClickListener = ClusterClickHandler(this)
        listenerRenderer.clusterClickListener = listenerController.clusterClickListener

        // registers this activity as the map's camera idle listener
        googleMap!!.setOnCameraIdleListener { updateMarkers() }

        // The start position falls back in order. First the last saved camera, used when neither
        // coordinate is -1, with zoom defaulting to 10. Then home at zoom 15, when both
        // coordinates are non-zero. Last, a fixed center chosen by the locale's country code at
        // zoom 10.
        if (SyncManager.getInstance().getFloatPref("us_mapLastLat", -1f) != -1f && SyncManager.getInstance()
                .getFloatPref("us_mapLastLng", -1f) != -1f
        ) {
            googleMap!!.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        SyncManager.getInstance().getFloatPref("us_mapLastLat", -1f).toDouble(),
                        SyncManager.getInstance().getFloatPref("us_mapLastLng", -1f).toDouble()
                    ),
                    SyncManager.getInstance().getFloatPref("us_mapLastZoom", 10f)
                )
            )
        } else {
            if ((SyncManager.getInstance().getFloatPref(
                    "us_userHomeLat",
                    0f
                ) != 0f) && (SyncManager.getInstance()
                    .getFloatPref("us_userHomeLng", 0f) != 0f)
            ) {
                googleMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f).toDouble(),
                            SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f).toDouble()
                        ), 15f
                    )
                )
            } else {
                // Country codes AT and CH each have their own fixed center. Every other country,
                // including an empty code, uses the third center.
                val locale: String = getResources().getConfiguration().locale.getCountry()

                if (locale == "AT") {
                    googleMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                48.207331,
                                16.380051
                            ),
                            10f
                        )
                    )
                } else if (locale == "CH") {
                    googleMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                47.377434,
                                8.543922
                            ),
                            10f
                        )
                    )
                } else {
                    googleMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                52.517240,
                                13.408953
                            ),
                            10f
                        )
                    )
                }
            }
        }

        updateHomeMarker()
    }

    /**
     * Called when a comment operation completes; refreshes the comment count in the info panel.
     */
    override fun onDone() {
        storeInfoFragment!!.updateCommentCount()
    }

    /**
     * Request codes 2 and 3 are handled the same way. A returned storeId is looked up in the
     * SyncManager cache; the camera jumps to that store at zoom 15, its info is shown, and it is
     * kept as the pending selection. A RESULT_OK reply must carry extras, since intent and extras
     * are forced non-null. Code 4 is the home chooser started by moveToHome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 2) {
            if(resultCode == RESULT_OK) {
                if (intent!!.getExtras()!!.containsKey("storeId")) {
                    val store: Store? = SyncManager.getInstance()
                        .getCache()
                        .get(intent.getExtras()!!.getInt("storeId")) as Store?
                    if (store != null) {
                        googleMap!!.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                store.position,
                                15f
                            )
                        )

                        showStoreInfo(store)

                        // The pending flags stay set until selectStore clears them when a marker
                        // is tapped.
                        hasPendingStoreSelection = true
                        pendingStore = store
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (intent!!.getExtras()!!.containsKey("storeId")) {
                    val store: Store? = SyncManager.getInstance()
                        .getCache()
                        .get(intent.getExtras()!!.getInt("storeId")) as Store?
                    if (store != null) {
                        googleMap!!.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                store.position,
                                15f
                            )
                        )

                        showStoreInfo(store)

                        hasPendingStoreSelection = true
                        pendingStore = store
                    }
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Moves the camera only when a home marker was actually placed, that is when both
                // stored coordinates are non-zero.
                if (updateHomeMarker()) {
                    moveToHome()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Returns true only when both home coordinates are non-zero and the marker was added. Any
     * exception, such as a map still missing before onMapReady, is logged and returns false.
     */
    fun updateHomeMarker(): Boolean {
        try {
            if ((SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f) != 0f) &&
                    (SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f) != 0f)) {
                if (homeMarker != null) {
                    homeMarker!!.remove()
                }

                val pos: LatLng = LatLng(
                    SyncManager.getInstance().getFloatPref("us_userHomeLat", 0f).toDouble(),
                    SyncManager.getInstance().getFloatPref("us_userHomeLng", 0f).toDouble()
                )

                val options: MarkerOptions = MarkerOptions()
                options.position(pos)
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(homeMarkerIcon))
                homeMarker = googleMap!!.addMarker(options)

                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            AppResourceHolder.getInstance().logException(e)

            return false
        }
    }

    /**
     * Always removes the old GPS marker first, so a stale location leaves no marker. Example: a
     * location taken 45 seconds ago fails the 30000 ms test and nothing is drawn; one taken 10
     * seconds ago is drawn with gpsMarkerIcon.
     */
    fun updateGpsMarker() {
        if (gpsMarker != null) {
            gpsMarker!!.remove()
        }

        if (lastLocation == null) {
            return
        }

        // only show fixes younger than 30 seconds
        if (System.currentTimeMillis() - lastLocation!!.getTime() < 30000L) {
            val options: MarkerOptions = MarkerOptions()
            options.position(LatLng(lastLocation!!.getLatitude(), lastLocation!!.getLongitude()))
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(gpsMarkerIcon))
            gpsMarker = googleMap!!.addMarker(options)
        }
    }

    /**
     * Any exception during setup is logged and closes the activity, and session initialisation
     * errors are ignored. setContentView must precede every findViewById. getMapAsync only
     * schedules onMapReady, so googleMap stays null for the rest of this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            try {
                SyncSession.getLoginSession()
                SyncSession.initContext(getApplicationContext())
            } catch (e: Exception) {
            }

            AppUtils.getInstance()

            val resultCode: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                this,
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
            )
            // Creation continues after this dialog, and the layout still loads. The dialog cannot
            // be cancelled, so the user must pick install or exit.
            if (resultCode != ConnectionResult.SUCCESS) {
                val dialogBuilder = AlertDialogBuilder(this)

                dialogBuilder.setTitle(R.string.play_services_missing_title)
                dialogBuilder.setMessage(R.string.play_services_missing_text)
                dialogBuilder.setCancelable(false)
                // 0: install Play Services
                dialogBuilder.setPositiveButton(
                    R.string.play_services_install,
                    DialogClickHandler(this, 0)
                )

                // 1: leave the app
                dialogBuilder.setNegativeButton(
                    R.string.play_services_exit,
                    DialogClickHandler(this, 1)
                )

                dialogBuilder.show()
            }

            setContentView(R.layout.activity_store_finder)

            AppUtils.getInstance().showAd(
                this,
                this.findViewById<RelativeLayout>(R.id.storefinder_ad),
                this.getString(R.string.ad_admob_storefinder_activity),
                null
            )

            // Filters are loaded before the map is requested, so updateMarkers finds them when the
            // camera first settles.
            loadFilterSettings()

            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.storefinder_map) as SupportMapFragment?
            mapFragment!!.getMapAsync(this)

            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?

            slidingPanel =
                findViewById<SlidingUpPanelLayout?>(R.id.storefinder_sliding_layout)
            slidingPanel!!.setTouchEnabled(false)
            slidingPanel!!.setDragView(R.id.storefinder_storeinfo_slider_drag_area)

            buttonBarLayout =
                this.findViewById(R.id.storefinder_slider_buttonbar)
            bigButtonLayout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_big_rl)
            bigButtonImage =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_big_img)
            buttonSlot0Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_0_rl)
            buttonSlot0Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_0_img)
            buttonSlot1Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_1_rl)
            buttonSlot1Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_1_img)
            buttonSlot2Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_2_rl)
            buttonSlot2Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_2_img)
            buttonSlot3Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_3_rl)
            buttonSlot3Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_3_img)
            buttonSlot4Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_4_rl)
            buttonSlot4Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_4_img)
            buttonSlot5Layout =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_5_rl)
            buttonSlot5Image =
                this.findViewById(R.id.storefinder_slider_buttonbar_button_slot_5_img)

            arrowLeftLayout =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_left_rl)
            arrowLeftImage =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_left_img)
            arrowLeftWordText =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_left_img_word)
            arrowRightLayout =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_right_rl)
            arrowRightImage =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_right_img)
            arrowRightWordText =
                this.findViewById(R.id.storefinder_slider_buttonbar_arrow_right_img_word)

            // Loads the default icons into the big button and the first four slots. Slots 4 and 5
            // and the arrows are loaded only when those views exist in the inflated layout.
            com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_favlist).into(bigButtonImage!!)
            com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_home).into(buttonSlot0Image!!)
            com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_gps).into(buttonSlot1Image!!)
            com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_search).into(buttonSlot2Image!!)
            com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_filter).into(buttonSlot3Image!!)

            if (buttonSlot4Image != null) {
                com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_add_store)
                    .into(buttonSlot4Image!!)
            }

            if (buttonSlot5Image != null) {
                com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_settings)
                    .into(buttonSlot5Image!!)
            }

            if (arrowLeftImage != null) {
                com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_arrow_left)
                    .into(arrowLeftImage!!)
            }
            if (arrowRightImage != null) {
                com.bumptech.glide.Glide.with(this).load(R.drawable.storefinder_menu_arrow_right)
                    .into(arrowRightImage!!)
            }

            // The button bar's layout tag selects the slot count: the six-slot tag gives
            // sixSlotDefault, and any other tag gives the four-slot window. Arrow listeners and
            // arrow state are set only for the four-slot tag.
            activeSlots =
                if (buttonBarLayout!!.getTag()
                        .toString() == getString(R.string.tag_storefinder_menu_6_slot)
                ) this.sixSlotDefault else fourSlotIndices

            if (buttonBarLayout!!.getTag()
                    .toString() == getString(R.string.tag_storefinder_menu_4_slot)
            ) {
                arrowRightLayout!!.setOnClickListener(
                    ActionClickListener(
                        this,
                        0
                    )
                )
                arrowLeftLayout!!.setOnClickListener(
                    ActionClickListener(
                        this,
                        1
                    )
                )

                updateArrowVisibility()
            }

            // initClickListeners must run before setupMenuButtons, which attaches those listener
            // objects; in the other order, null listeners would be attached.
            initClickListeners()
            setupMenuButtons()

            storeInfoFragment =
                supportFragmentManager.findFragmentById(R.id.storefinder_fm_storeinfo) as StoreInfoFragment

            // Store info starts hidden, so the button bar is shown first.
            storeInfoFragment!!.contentLayout.setVisibility(View.INVISIBLE)

            // The search state kept in user prefs is reset every time the activity is created.
            SyncManager.getInstance().putPrefForUser("", "storeFinderSearchFilter")
            SyncManager.getInstance().putPrefForUser("", "storeFinderSearchTerm")
            SyncManager.getInstance().putPrefForUser(-1, "storeFinderSearchLatestElement")
        } catch (e: Exception) {
            AppResourceHolder.getInstance().logException(e)

            finish()
        }
    }

    /**
     * Saves the camera target and zoom under the keys onMapReady reads on the next start. A
     * NullPointerException, for instance when the map never became ready, skips the rest, but
     * super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().target.latitude
                    .toFloat(), "us_mapLastLat"
            )
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().target.longitude
                    .toFloat(), "us_mapLastLng"
            )
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().zoom, "us_mapLastZoom"
            )

            if (locationUpdatesActive && hasLocationPermission()) {
                locationManager!!.removeUpdates(this)
                locationUpdatesActive = false
            }
        } catch (e: NullPointerException) {
        }

        super.onDestroy()
    }

    /**
     * Every location update refreshes the GPS marker and then tries to stop updates, so one update
     * can end the request once the conditions in stopLocationUpdates hold.
     */
    override fun onLocationChanged(location: Location) {
        this.lastLocation = location

        if (location != null) {
            updateGpsMarker()
        } else {
            if (gpsMarker != null) {
                gpsMarker!!.remove()
            }
        }

        stopLocationUpdates()
    }

    /**
     * Repeats the camera save from onDestroy, so the last view is kept even when the activity is
     * not destroyed normally. Updates are removed but locationUpdatesActive stays true for
     * onResume. A NullPointerException here finishes the activity.
     */
    override fun onPause() {
        super.onPause()

        try {
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().target.latitude
                    .toFloat(), "us_mapLastLat"
            )
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().target.longitude
                    .toFloat(), "us_mapLastLng"
            )
            SyncManager.getInstance().putPrefForUser(
                googleMap!!.getCameraPosition().zoom, "us_mapLastZoom"
            )

            if (locationUpdatesActive && hasLocationPermission()) {
                locationManager!!.removeUpdates(this)
            }
        } catch (e: NullPointerException) {
            finish()
        }
    }

    /**
     * Only loss of the GPS provider matters, and only while updates are active. The marker is
     * removed even when permission is missing.
     */
    override fun onProviderDisabled(provider: String) {
        if (locationUpdatesActive && provider == LocationManager.GPS_PROVIDER) {
            if (hasLocationPermission()) {
                locationManager!!.removeUpdates(this)
                locationUpdatesActive = false
            }

            if (gpsMarker != null) {
                gpsMarker!!.remove()
            }
        }
    }

    override fun onProviderEnabled(provider: String) {
    }

    /**
     * Request code 1 is the fine location request. On a grant, the GPS click is replayed on
     * gpsButtonLayout with its errors ignored; if the check still fails, the permission is
     * requested again. A denial or an empty result does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            if ((grantResults.size > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (hasLocationPermission()) {
                    try {
                        gpsClickListener!!.onClick(gpsButtonLayout)
                    } catch (e: Exception) {
                    }
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                        1
                    )
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Runs in this order: session and AppUtils setup, the filter change check, the sync check, the
     * marker refresh, location updates, and finally any pending GPS click.
     */
    override fun onResume() {
        super.onResume()

        try {
            SyncSession.getLoginSession()
            SyncSession.initContext(getApplicationContext())
        } catch (e: Exception) {
        }

        try {
            AppUtils.getInstance().setActivity(this)
        } catch (e: Exception) {
            AppResourceHolder.getInstance().logException(e)
        }

        // The filter string and the AND flag are joined to detect changes. Example: "sfhc" in OR
        // mode gives "sfhcfalse"; switching to AND mode with "" gives "true", so needsReload is
        // set.
        val before = storeFilters + useAndFilter

        loadFilterSettings()

        if (before != storeFilters + useAndFilter) {
            needsReload = true
        }

        // When an update is required or sync is overdue, finish() is called. finish() does not end
        // this method, so the remaining steps still run.
        try {
            if (SyncManager.getInstance().isUpdateRequired() || SyncManager.getInstance()
                    .isAppSyncOverdue()
            ) {
                finish()
            }
        } catch (e: IllegalArgumentException) {
            AppResourceHolder.getInstance().logException(e)
        }

        if (needsReload) {
            needsReload = false

            updateHomeMarker()
            updateMarkers()
        } else {
            // Without a reload, each controller marker inside the padded view that the renderer
            // still maps to a store gets its unselected icon recomputed, which picks up changes
            // such as favorites. markerManager exists whenever googleMap is set, since both are
            // assigned in onMapReady.
            if (googleMap != null) {
                val clusterView = markerManager!!.strategy as ClusterView
                val latLngBounds: LatLngBounds = padBounds(
                    googleMap!!.getProjection().getVisibleRegion().latLngBounds,
                    googleMap!!.getCameraPosition().zoom
                )

                for (p in Collections.unmodifiableCollection(
                    markerManager!!.secondaryStore.markers
                )) {
                    val marker = p as Marker
                    if (latLngBounds.contains(marker.getPosition())) {
                        if (clusterView.clusterData
                                .markerItems
                                .get(marker) != null
                        ) {
                            marker.setIcon(
                                getMarkerIcon(
                                    clusterView.clusterData
                                        .markerItems
                                        .get(marker) as Store,
                                    false
                                )
                            )
                        }
                    }
                }
            }
        }

        // stopLocationUpdates may clear locationUpdatesActive first. Only if the flag stays set
        // are GPS updates requested again, at intervals of at least 500 ms and after at least 1 m
        // of movement.
        stopLocationUpdates()
        if (locationUpdatesActive && hasLocationPermission()) {
            locationManager!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                500,
                1f,
                this
            )
        }

        // Posts b_2(27, this) to run after 3000 ms. The safe call skips the clickable change when
        // no slot shows the GPS action.
        if (pendingGpsClick) {
            pendingGpsClick = false

            gpsButtonLayout?.setClickable(false)

            Handler().postDelayed(androidx.activity.b_2(27, this), 3000)
        }
    }

    /**
     * Applies the framework fade-in and fade-out animations to the transition.
     */
    override fun onStart() {
        super.onStart()

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Refreshes the rating icon in the store panel whenever the filter callback fires.
     */
    override fun onFilterChanged() {
        storeInfoFragment!!.updateRatingIcon()
    }

    /**
     * Returning true consumes the click, so no other click handling runs for it. The cast requires
     * every clustered item to be a Store.
     */
    override fun onClusterItemClick(item: MapMarkerItem): Boolean {
        // a tap on a store's marker opens its info, as a search result does
        showStoreInfo(item as Store)
        return true
    }

    /**
     * Tapping the map clears the selection and hides store info. This gives the same end state as
     * the second stage of onBackPressed, without collapsing the panel.
     */
    override fun onMapClick(point: LatLng) {
        clearSelectedMarker()

        storeInfoFragment!!.contentLayout.setVisibility(View.INVISIBLE)

        buttonBarLayout!!.setVisibility(View.VISIBLE)

        slidingPanel!!.setTouchEnabled(false)
    }

    /**
     * Rebuilds the markers on every camera stop. With mapMarkersOnlyOnHighZoomLevel on and zoom
     * below 8, all items are cleared and nothing is added. Otherwise the home and GPS markers show
     * only above zoom 10, so exactly 10 hides them. clearItems runs under the algorithm lock,
     * which is released in finally even if it throws.
     */
    fun updateMarkers() {
        if (SyncManager.getInstance().getBooleanPref("mapMarkersOnlyOnHighZoomLevel", false)) {
            if (googleMap!!.getCameraPosition().zoom < 8f) {
                markerManager!!.algorithm.lock()
                try {
                    markerManager!!.algorithm.clearItems()
                } finally {
                    markerManager!!.algorithm.unlock()
                }

                markerManager!!.cluster()

                return
            }
        }

        val latLngBounds: LatLngBounds =
            googleMap!!.getProjection().getVisibleRegion().latLngBounds

        if (homeMarker != null) {
            homeMarker!!.setVisible(googleMap!!.getCameraPosition().zoom > 10f)
        }

        if (gpsMarker != null) {
            gpsMarker!!.setVisible(googleMap!!.getCameraPosition().zoom > 10f)
        }

        val tempBounds: LatLngBounds = padBounds(
            latLngBounds,
            googleMap!!.getCameraPosition().zoom
        )

        // In verylow mode items are not cleared here, and stores outside the padded bounds are
        // added without filtering. Other modes clear first and add only filtered stores inside the
        // padded bounds.
        if ("verylow" != StoreFinderActivity.Companion.getMapPerformance()) {
            markerManager!!.algorithm.lock()
            try {
                markerManager!!.algorithm.clearItems()
            } finally {
                markerManager!!.algorithm.unlock()
            }
        }

        try {
            // The cache values are cast to Store, so every cached value must be a Store. A
            // NullPointerException from the cache shows the no-stores toast, and a concurrent
            // modification of the loop ends it quietly; either way cluster() still runs. Inside
            // the loop, these errors skip only that store.
            for (store in SyncManager.getInstance().getCache().values as Collection<Store>) {
                try {
                    if (tempBounds.contains(store.getPosition())) {
                        // OR example: with filters "sf", a store with only haberdashery fails all
                        // four terms and is hidden, while a store with fabric is kept. Filters of
                        // length 0 or 4 show every store, even one with no category.
                        var filterFailed: Boolean = false

                        // AND example: with filters "sf", a store with fabric only fails the s
                        // term and is hidden. Empty filters hide nothing.
                        if (useAndFilter) {
                            filterFailed = (storeFilters.length != 0 &&
                                    ((storeFilters.contains("s") && !store.hasSewingMachine()) ||
                                            (storeFilters.contains("f") && !store.hasFabric()) ||
                                            (storeFilters.contains("h") && !store.hasHaberdashery()) ||
                                            (storeFilters.contains("c") && !store.hasSewingCourse())))
                        } else {
                            // OR search: the store is hidden only if it offers none of the selected categories
                            filterFailed = ((storeFilters.length != 0) &&
                                    (storeFilters.length != 4) &&
                                    (!storeFilters.contains("s") || !store.hasSewingMachine()) &&
                                    (!storeFilters.contains("f") || !store.hasFabric()) &&
                                    (!storeFilters.contains("h") || !store.hasHaberdashery()) &&
                                    (!storeFilters.contains("c") || !store.hasSewingCourse()))
                        }

                        if (!filterFailed) {
                            markerManager!!.addItem(store)
                        }
                    } else {
                        if ("verylow" == StoreFinderActivity.Companion.getMapPerformance()) {
                            markerManager!!.addItem(store)
                        }
                    }
                } catch (ignored: ConcurrentModificationException) {
                } catch (ignored: RejectedExecutionException) {
                }
            }
        } catch (e: NullPointerException) {
            Toast.makeText(
                this, R.string.storefinder_error_no_stores,
                Toast.LENGTH_LONG
            ).show()
        } catch (ignored: ConcurrentModificationException) {
        }

        // Runs after errors as well, so the renderer reflects whatever was added.
        markerManager!!.cluster()
    }

    override fun onRefresh() {
    }

    override fun onStatus(status: Int) {
    }

    /**
     * A status change on any provider also tries to stop updates.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        stopLocationUpdates()
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Reads the performance pref, defaulting to "medium". The strings low, medium, verylow and
         * high select the offsets in padBounds. verylow also changes the clustering algorithm in
         * onMapReady and the item handling in updateMarkers.
         */
        @JvmStatic
        fun getMapPerformance(): String {
            return SyncManager.getInstance().getStringPref("mapPerformance", "medium")
        }

        /**
         * Clears the previous highlight, cancels any pending search selection and looks the marker
         * up in the renderer. A missing mapping or a non-Store item is caught, leaves
         * selectedStore null and highlights nothing. Otherwise the marker gets its selected icon.
         */
        @JvmStatic
        fun selectStore(activity: StoreFinderActivity, m: Marker) {
            if (activity.selectedMarker != null && activity.selectedStore != null) {
                activity.clearSelectedMarker()
            }

            activity.hasPendingStoreSelection = false
            activity.pendingStore = null

            activity.selectedStore = try {
                (activity.markerManager!!.strategy as ClusterView)
                    .clusterData.markerItems[m] as Store
            } catch (e: Exception) {
                null
            }

            if (activity.selectedStore != null) {
                activity.selectedMarker = m

                try {
                    m.setIcon(activity.getMarkerIcon(activity.selectedStore!!, true))

                    activity.selectedMarker = m
                } catch (e: Exception) {
                    AppResourceHolder.getInstance().logException(e)
                }
            }
        }

        /**
         * Expands the bounds on every side by per-mode offsets in degrees. Example: medium mode at
         * zoom 9.5 gives 0.35 latitude and 0.4 longitude, so a southwest corner of (10.0, 20.0)
         * becomes (9.65, 19.6). Unknown mode strings use medium. LatLng clamps latitude to ±90 and
         * wraps longitude, so bounds near the poles or the 180° meridian change shape.
         */
        @JvmStatic
        fun padBounds(b: LatLngBounds, zoom: Float): LatLngBounds {
            val b2: LatLngBounds
            when (getMapPerformance()) {
                "low" -> b2 = LatLngBounds(
                    LatLng(
                        b.southwest.latitude - latOffsetLow(zoom.toDouble()),
                        b.southwest.longitude - lngOffsetLow(zoom.toDouble())
                    ),
                    LatLng(
                        b.northeast.latitude + latOffsetLow(zoom.toDouble()),
                        b.northeast.longitude + lngOffsetLow(zoom.toDouble())
                    )
                )

                "medium" -> b2 = LatLngBounds(
                    LatLng(
                        b.southwest.latitude - latOffsetMedium(zoom.toDouble()),
                        b.southwest.longitude - lngOffsetMedium(zoom.toDouble())
                    ),
                    LatLng(
                        b.northeast.latitude + latOffsetMedium(zoom.toDouble()),
                        b.northeast.longitude + lngOffsetMedium(zoom.toDouble())
                    )
                )

                "verylow" -> b2 = LatLngBounds(
                    LatLng(
                        b.southwest.latitude - latOffsetVeryLow(zoom.toDouble()),
                        b.southwest.longitude - lngOffsetVeryLow(zoom.toDouble())
                    ),
                    LatLng(
                        b.northeast.latitude + latOffsetVeryLow(zoom.toDouble()),
                        b.northeast.longitude + lngOffsetVeryLow(zoom.toDouble())
                    )
                )

                "high" -> b2 = LatLngBounds(
                    LatLng(
                        b.southwest.latitude - latOffsetHigh(zoom.toDouble()),
                        b.southwest.longitude - lngOffsetHigh(zoom.toDouble())
                    ),
                    LatLng(
                        b.northeast.latitude + latOffsetHigh(zoom.toDouble()),
                        b.northeast.longitude + lngOffsetHigh(zoom.toDouble())
                    )
                )

                else -> b2 = LatLngBounds(
                    LatLng(
                        b.southwest.latitude - latOffsetMedium(zoom.toDouble()),
                        b.southwest.longitude - lngOffsetMedium(zoom.toDouble())
                    ),
                    LatLng(
                        b.northeast.latitude + latOffsetMedium(zoom.toDouble()),
                        b.northeast.longitude + lngOffsetMedium(zoom.toDouble())
                    )
                )
            }

            return b2
        }

        /**
         * Offsets shrink as zoom grows. The tests are strict, so zoom 13.0 falls into the >12
         * band: latOffsetLow(13.0) is 0.07, and any zoom at or below 8 gets 0.50.
         */
        @JvmStatic
        fun latOffsetLow(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.10
            } else if (zoom > 10) {
                return 0.15
            } else if (zoom > 9) {
                return 0.25
            } else if (zoom > 8) {
                return 0.35
            } else {
                return 0.50
            }
        }

        /**
         * Medium adds a band down to zoom 7, with wider offsets at low zoom: zoom 7.5 gives 1.25,
         * and zoom 7 or less gives 3.25.
         */
        @JvmStatic
        fun latOffsetMedium(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.10
            } else if (zoom > 10) {
                return 0.15
            } else if (zoom > 9) {
                return 0.35
            } else if (zoom > 8) {
                return 0.60
            } else if (zoom > 7) {
                return 1.25
            } else {
                return 3.25
            }
        }

        /**
         * Only five bands, and the fourth test is inclusive: zoom 10.0 returns 0.15 and zoom 9.9
         * returns 0.2. Zoom 11.5 gives 0.08.
         */
        @JvmStatic
        fun latOffsetVeryLow(zoom: Double): Double {
            if (zoom > 13) {
                return 0.25
            } else if (zoom > 12) {
                return 0.04
            } else if (zoom > 11) {
                return 0.08
            } else if (zoom >= 10) {
                return 0.15
            } else {
                return 0.2
            }
        }

        /**
         * Longitude counterpart of latOffsetLow with the same bands; at zoom 11.5 it gives 0.15
         * against 0.10 for latitude.
         */
        @JvmStatic
        fun lngOffsetLow(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.15
            } else if (zoom > 10) {
                return 0.25
            } else if (zoom > 9) {
                return 0.30
            } else if (zoom > 8) {
                return 0.40
            } else {
                return 0.55
            }
        }

        /**
         * Same bands as latOffsetMedium; zoom 8.5 gives 1.0 here against 0.60 for latitude.
         */
        @JvmStatic
        fun lngOffsetMedium(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.15
            } else if (zoom > 10) {
                return 0.25
            } else if (zoom > 9) {
                return 0.4
            } else if (zoom > 8) {
                return 1.0
            } else if (zoom > 7) {
                return 1.5
            } else {
                return 2.75
            }
        }

        /**
         * Paired with latOffsetVeryLow, including its inclusive zoom-10 band: zoom 10.0 gives 0.17
         * here.
         */
        @JvmStatic
        fun lngOffsetVeryLow(zoom: Double): Double {
            if (zoom > 13) {
                return 0.25
            } else if (zoom > 12) {
                return 0.04
            } else if (zoom > 11) {
                return 0.10
            } else if (zoom >= 10) {
                return 0.17
            } else {
                return 0.25
            }
        }

        /**
         * High mode has the most bands, reaching down to zoom 6: zoom 6.5 gives 3.71, and zoom 6
         * or below gives 4.0.
         */
        @JvmStatic
        fun latOffsetHigh(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.10
            } else if (zoom > 10) {
                return 0.16
            } else if (zoom > 9) {
                return 0.47
            } else if (zoom > 8) {
                return 0.85
            } else if (zoom > 7) {
                return 1.83
            } else if (zoom > 6) {
                return 3.71
            } else {
                return 4.0
            }
        }

        /**
         * Longitude side of high mode; zoom 10.5 gives 0.34 here against 0.16 for latitude.
         */
        @JvmStatic
        fun lngOffsetHigh(zoom: Double): Double {
            if (zoom > 13) {
                return 0.04
            } else if (zoom > 12) {
                return 0.07
            } else if (zoom > 11) {
                return 0.14
            } else if (zoom > 10) {
                return 0.34
            } else if (zoom > 9) {
                return 0.55
            } else if (zoom > 8) {
                return 1.16
            } else if (zoom > 7) {
                return 2.46
            } else if (zoom > 6) {
                return 4.35
            } else {
                return 5.0
            }
        }
    }
}
