/*
 * Shows one marker on a styled Google map at the "lat" and "lng" extras, above an ad area.
 * onCreate sets the layout, shows the ad, sizes the map to 90 % of the display height, requests
 * the map and builds the marker bitmap. onMapReady then centers at zoom 15 and adds the marker.
 * Any failure in onCreate logs the exception and finishes.
 */
package de.quasania.quasania.locationchooser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import de.quasania.quasania.R
import app.account2.SyncSession
import app.core.PreloadDefaults
import app.log.AppResourceHolder
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.CameraUpdateFactory
import app.sync.AppUtils
import base.ActivityHost

/**
 * Shows a single marker on a map at the coordinates given by the "lat" and "lng" Intent extras.<br></br>
 *
 * The marker icon can be given by the "icon" extra.
 */
class ShowOnMapActivity : ActivityHost(), PreloadDefaults, OnMapReadyCallback {

    /**
     * Assigned only in onMapReady.
     */
    lateinit var map: GoogleMap

    /**
     * Marker bitmap built in onCreate, from the "icon" extra or the default place marker.
     */
    var markerIcon: Bitmap? = null

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        map.getUiSettings().setMapToolbarEnabled(false)
        map.getUiSettings().setZoomControlsEnabled(false)
        map.getUiSettings().setCompassEnabled(false)
        map.getUiSettings().setRotateGesturesEnabled(false)

        // Bundle.getDouble returns 0.0 for an absent key, so a missing "lat" or "lng" becomes 0.0
        // in both the camera target and the marker position.
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    intent.extras!!
                        .getDouble("lat"), intent.extras!!
                        .getDouble("lng")
                ), 15.0f
            )
        )

        val userHomeCoordinate = LatLng(
            intent.extras!!
                .getDouble("lat"), intent.extras!!
                .getDouble("lng")
        )
        val userHomeOptions = MarkerOptions()
        userHomeOptions.position(userHomeCoordinate)
        userHomeOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIcon))
        map.addMarker(userHomeOptions)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            try {
                SyncSession.getLoginSession()
                SyncSession.initContext(applicationContext)
            } catch (ignored: Exception) {
            }

            setContentView(R.layout.activity_show_on_map)
            // Fills the ad container with the two optional arguments passed as null.
            AppUtils.getInstance().showAd(
                this,
                findViewById<View>(R.id.show_on_map_ad) as RelativeLayout,
                null,
                null
            )
            val mapFragment = supportFragmentManager.findFragmentById(R.id.show_on_map_map) as SupportMapFragment
            // map view takes 90 % of the display height
            try {
                // Example: on a display 2000 px tall, newHeight is 1800. Errors here are only
                // logged, so the map keeps its layout height.
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val newHeight = (size.y * 0.9).toInt()
                if (newHeight > 0) {
                    val params = mapFragment.view!!.layoutParams
                    params.height = newHeight
                    mapFragment.view!!.layoutParams = params
                }
            } catch (t: Exception) {
                AppResourceHolder.getInstance().logException(t)
            }

            // Requested after the resize so the map opens in its final size. The marker icon is
            // assigned further down in this method.
            mapFragment.getMapAsync(this)
            // The "icon" extra is read as a drawable resource id. Both branches scale the image to
            // a 37 dp square.
            if (intent.hasExtra("icon")) {
                val markerSize = AppUtils.getInstance().dpToPx(37)
                markerIcon = AppUtils
                    .scaleBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            intent.extras!!.getInt("icon")
                        ), markerSize, markerSize, true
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
        } catch (t: Exception) {
            AppResourceHolder.getInstance()
                .logException(t)
            finish() // finish in any exceptional case
        }
    }

    /**
     * Refreshes the session on every resume, ignoring errors, and registers this activity with
     * AppUtils. A registration failure is only logged.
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
}
