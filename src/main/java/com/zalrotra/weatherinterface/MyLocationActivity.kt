/*
 * Shows the location saved at index 0 on a Google map with a marker and fills three address lines
 * from a reverse-geocoded device location. The screen also lets the user pick a map type and share
 * a screenshot. onCreate registers the permission launcher, loads a banner, reads the stored map
 * type and then either requests permissions or starts the location request; the permission result
 * starts the same request when granted. onResume asks for the map asynchronously, and setupMap
 * stores it, configures it, places the marker and moves the camera. The companion's static
 * functions reach private members for the callbacks, and googleMap is the shared state that menu
 * handling and sharing depend on.
 */
package com.zalrotra.weatherinterface

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.zalrotra.d3flipclockweather.premium.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.weather.AdContainer
import app.weather.AdLoader
import app.weather.AdManager
import app.weather.AddressRunnable
import app.weather.Analytics
import app.weather.BaseActivity
import app.weather.ConnectivityUtils
import app.weather.AppLogger2
import app.weather.LocationCallback
import app.weather.LocationFinder
import app.weather.LocationPrefs
import app.weather.LocationSettings
import app.weather.MapScreenshot
import app.weather.PreferenceStore

class MyLocationActivity : BaseActivity() {

    companion object {
        /**
         * Starting value of mapType; onCreate replaces it with the stored "map_type" preference
         * before the menu or map reads it.
         */
        @JvmField
        val MAP_TYPE_NONE = 0

        /**
         * Each address accessor returns null until onCreate has looked up the view.
         */
        @JvmStatic
        fun getAddressLine1(activity: MyLocationActivity): TextView? {
            return activity.addressLine1
        }

        @JvmStatic
        fun getAddressLine2(activity: MyLocationActivity): TextView? {
            return activity.addressLine2
        }

        @JvmStatic
        fun getAddressLine3(activity: MyLocationActivity): TextView? {
            return activity.addressLine3
        }

        @JvmStatic
        fun getAddressListener(activity: MyLocationActivity): AddressListener {
            return activity.addressListener
        }

        @JvmStatic
        fun refreshMarker(activity: MyLocationActivity, googleMap: GoogleMap?) {
            activity.updateMarker(googleMap)
        }

        @JvmStatic
        fun getCurrentLatLng(activity: MyLocationActivity): LatLng {
            return activity.loadLatLng()
        }

        /**
         * Keys other than the two location permissions are ignored, and permissionGranted takes
         * the value of whichever location key the loop visits last; for a map iterated as
         * FINE=true then COARSE=false, the result is false and no location is requested.
         */
        @JvmStatic
        fun onPermissionResult(activity: MyLocationActivity, isGranted: Map<String, Boolean>) {
            var permissionGranted = false
            for ((key, value) in isGranted) {
                if (Manifest.permission.ACCESS_FINE_LOCATION == key ||
                    Manifest.permission.ACCESS_COARSE_LOCATION == key
                ) {
                    permissionGranted = value
                }
            }

            // When denied, only the event is logged: no location request runs, but the map still
            // loads in onResume and shows the stored location.
            if (permissionGranted) {
                Analytics.getInstance(activity).logEvent(activity, 1, "ca_permissions", "permission_location_yes")
                activity.requestCurrentLocation()
            } else {
                Analytics.getInstance(activity).logEvent(activity, 1, "ca_permissions", "permission_location_no")
            }
        }

        /**
         * Runs when the asynchronous map request from onResume delivers a map, so googleMap stays
         * null until then and menu items are refused.
         */
        @JvmStatic
        fun setupMap(activity: MyLocationActivity, googleMap: GoogleMap) {
            activity.googleMap = googleMap
            // Before Android M, location permissions are granted at install time, so the layer is
            // enabled without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val hasFineLocation = activity.checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                val hasCoarseLocation = activity.checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                // The my-location layer is enabled when either location permission is granted.
                if (hasFineLocation || hasCoarseLocation) {
                    googleMap.isMyLocationEnabled = true
                }
            } else {
                googleMap.isMyLocationEnabled = true
            }

            // When a setting is assigned twice, the later line wins: zoom controls end up enabled
            // and the compass stays enabled.
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.uiSettings.isCompassEnabled = true
            googleMap.uiSettings.isScrollGesturesEnabled = true
            googleMap.uiSettings.isRotateGesturesEnabled = true
            googleMap.uiSettings.isZoomGesturesEnabled = true
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isCompassEnabled = true

            // The non-null assertion holds because googleMap was assigned at the top of this
            // method.
            activity.googleMap!!.mapType = activity.mapType
            activity.updateMarker(googleMap)
            animateToLatLng(googleMap, activity.loadLatLng())
        }

        @JvmStatic
        fun animateMapTo(googleMap: GoogleMap?, latLng: LatLng) {
            animateToLatLng(googleMap, latLng)
        }

        @JvmStatic
        fun getMap(activity: MyLocationActivity): GoogleMap? {
            return activity.googleMap
        }

        /**
         * Called on the main thread from the share menu item; the progress bar and ad layout are
         * changed around the capture and reset on both the failure and success paths.
         */
        @JvmStatic
        fun shareMapImage(activity: MyLocationActivity, mapShotFileName: String) {
            val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)!!
            progressBar.visibility = View.VISIBLE

            val adLayout = activity.findViewById<RelativeLayout>(R.id.adLayout)
            adLayout?.visibility = View.INVISIBLE
            adLayout?.height

            // A failed capture is logged, the views are restored and no share intent is sent.
            try {
                MapScreenshot.capture(
                    activity.findViewById<View>(R.id.mainLayout),
                    activity.googleMap,
                    mapShotFileName,
                    activity.findViewById<LinearLayout>(R.id.infoLayout)!!.height)
            } catch (e: Exception) {
                e.printStackTrace()
                adLayout?.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                return
            }

            adLayout?.visibility = View.VISIBLE

            progressBar.visibility = View.GONE
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws; that exception is not caught here, so
            // it reaches the menu handler's coroutine.
            val uri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".provider", File(mapShotFileName)
            )
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/png"
            share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            share.putExtra(Intent.EXTRA_STREAM, uri)
            activity.startActivity(Intent.createChooser(share, "Share location"))
        }

        /**
         * Frames the target at zoom 17; a null map makes this a no-op.
         */
        private fun animateToLatLng(googleMap: GoogleMap?, latLng: LatLng) {
            val cp = CameraPosition.Builder()
                .target(latLng)
                .zoom(17f)
                .build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cp))
        }
    }

    private var mapType = MAP_TYPE_NONE

    /**
     * This screen's map. onDestroy nulls it, and onResume requests a new map only while it is
     * null.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Registered in onCreate because registerForActivityResult must be called before the activity
     * is started.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private val permissionCallback = ActivityResultCallback<Map<String, Boolean>> { result ->
        onPermissionResult(this, result)
    }

    private var addressLine1: TextView? = null
    private var addressLine2: TextView? = null
    private var addressLine3: TextView? = null

    private val addressListener = AddressListener(this)

    private val mapReadyCallback = OnMapReadyCallback { map -> setupMap(this, map) }

    /**
     * Holds the single marker so that updateMarker can remove the previous one before adding
     * another.
     */
    private var marker: Marker? = null

    /**
     * Reads the location at index 0 and replaces any existing marker with an azure one titled with
     * the location name.
     */
    private fun updateMarker(googleMap: GoogleMap?) {
        val location = LocationSettings.getInstance(this).getLocation(0)
        val lat = location.latitude.toDouble()
        val lon = location.longitude.toDouble()

        val markerPosition = LatLng(lat, lon)
        val name = location.locationName
        val markerOptions = MarkerOptions()
            .position(markerPosition)
            .title(name)
            .alpha(1f)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))

        // The old marker is removed even when the map argument is null, in which case no new
        // marker is added and the old reference is kept.
        marker?.remove()
        if (googleMap != null) {
            marker = googleMap.addMarker(markerOptions)
        }
    }

    /**
     * If reading the stored location throws, the fallback is 30.0, 50.0; when only the longitude
     * read fails, the read latitude is kept and paired with 50.0.
     */
    private fun loadLatLng(): LatLng {
        var lat = 30.0
        var lon: Double
        try {
            lat = LocationSettings.getInstance(this).getLocation(0).latitude.toDouble()
            lon = LocationSettings.getInstance(this).getLocation(0).longitude.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            lon = 50.0
        }
        return LatLng(lat, lon)
    }

    /**
     * Shows the progress bar, asks LocationFinder for the device location and then
     * reverse-geocodes it; the addresses come back through addressListener.
     */
    private fun requestCurrentLocation() {
        val progressBar = findViewById<View>(R.id.progressBar)!!
        // Hidden again after the address lookup finishes, or at once when no location is found.
        progressBar.visibility = View.VISIBLE

        LocationFinder().requestLocation(this, object : LocationCallback() {
            override fun onLocation(location: Location?) {
                if (location != null) {
                    // look up the address of the new location
                    GlobalScope.launch(Dispatchers.IO) {
                        val locPrefs = LocationPrefs.getInstance(applicationContext)
                        locPrefs?.reverseGeocode(
                            applicationContext, 2, location,
                            getAddressListener(this@MyLocationActivity)
                        )
                        AppLogger2.logAsync(this@MyLocationActivity, "[loc] myloc")
                        // View changes must be made on the main thread, so the coroutine switches
                        // back to it before hiding the bar.
                        withContext(Dispatchers.Main) {
                            findViewById<View>(R.id.progressBar)!!.visibility = View.GONE
                        }
                    }
                } else {
                    // runOnUiThread moves the view change to the main thread, whichever thread
                    // delivered the callback.
                    runOnUiThread { progressBar.visibility = View.GONE }
                }
            }
        })
    }

    /**
     * Forwards geocoded addresses to the main thread as an AddressRunnable for index 0; the
     * isOnline flag is not used.
     */
    class AddressListener(private val activity: MyLocationActivity) : LocationCallback() {
        override fun onAddresses(addressList: List<Address>, isOnline: Boolean) {
            activity.runOnUiThread(AddressRunnable(addressList, activity, 0))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.map_my_location)
        setSupportActionBar(getToolbar())
        setNavigationTarget(resources.getString(R.string.menu_mylocation))
        setShowNavigation(true)
        getToolbar().setNavigationOnClickListener { finish() }
        // The caller gets RESULT_OK with the launching intent whenever this screen ends.
        setResult(Activity.RESULT_OK, intent)
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), permissionCallback)

        // load banner ad
        applicationContext
        AdManager.getInstance()
        val adContainer = AdContainer.Builder(this)
            .setActivity(WeakReference(this))
            .setLayoutId(R.id.adLayout)
            .setPlacement("BANNER_GENERAL")
            .build()
        AdLoader.load(adContainer)

        Analytics.getInstance(this).logScreenView(this, "pv_ut_my_location")
        // This is the same preference key that onOptionsItemSelected writes when a map type is
        // chosen.
        mapType = PreferenceStore.getInstance().readInt(this, 1, "map_type")

        // find controls
        addressLine1 = findViewById(R.id.mlAddress1)
        addressLine2 = findViewById(R.id.mlAddress2)
        addressLine3 = findViewById(R.id.mlAddress3)
        val locationName = findViewById<TextView>(R.id.mlLocationName)!!
        addressLine1?.text = ""
        addressLine2?.text = ""
        addressLine3?.text = ""
        locationName.visibility = View.GONE

        //check for permission and request location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasFineLocation = checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val hasCoarseLocation = checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            // Both permissions are requested if either one is missing. In that case the location
            // request waits for onPermissionResult instead of running here.
            if (!hasFineLocation ||
                !hasCoarseLocation
            ) {
                permissionLauncher!!.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                return
            } else requestCurrentLocation()
        } else requestCurrentLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps the items from being duplicated if the menu is built again.
        menu.clear()
        menu.add(
            1,
            101,
            0,
            getString(R.string.share_weather_short)
        ).setIcon(R.drawable.ic_share_white_48dp)
        menu.findItem(101).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // Item ids 0 to 3 match both the label index in mapTypeNames and the map type chosen in
        // onOptionsItemSelected. Normal (id 3) is added first, so it is listed first.
        val keys = resources.getStringArray(R.array.mapTypeNames)
        menu.add(0, 3, 0, keys[3])
        menu.add(0, 0, 0, keys[0])
        menu.add(0, 1, 0, keys[1])
        menu.add(0, 2, 0, keys[2])
        // Makes group 0 exclusive, so checking one map type unchecks the others.
        menu.setGroupCheckable(0, true, true)
        // Any other stored value checks item 2, so MAP_TYPE_NONE (0) shows Terrain as selected.
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> menu.findItem(3).isChecked = true
            GoogleMap.MAP_TYPE_SATELLITE -> menu.findItem(0).isChecked = true
            GoogleMap.MAP_TYPE_TERRAIN -> menu.findItem(2).isChecked = true
            GoogleMap.MAP_TYPE_HYBRID -> menu.findItem(1).isChecked = true
            else -> menu.findItem(2).isChecked = true
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the map, which belongs to this screen's view.
        googleMap = null
        setSupportActionBar(null)
    }

    /**
     * Until setupMap has stored a map, this returns false for every item, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (googleMap == null) {
            return false
        } else if (getToolbar().menu.findItem(item.itemId) != null) {
            getToolbar().menu.findItem(item.itemId).isChecked = true
        }

        when (item.itemId) {
            // map types
            0 -> mapType = GoogleMap.MAP_TYPE_SATELLITE
            1 -> mapType = GoogleMap.MAP_TYPE_HYBRID
            2 -> mapType = GoogleMap.MAP_TYPE_TERRAIN
            3 -> mapType = GoogleMap.MAP_TYPE_NORMAL

            // share location
            101 -> {
                // The camera animation is started before the capture, and the capture is posted to
                // the main dispatcher, so it runs after this handler returns.
                try {
                    animateToLatLng(googleMap, loadLatLng())
                    val mapShotFileName = AppLogger2.getStoragePath(this) + File.separator + "location.png"
                    GlobalScope.launch(Dispatchers.Main) {
                        shareMapImage(this@MyLocationActivity, mapShotFileName)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // use current location
            102 -> {
                // When offline, nothing is requested, but the item still counts as handled.
                if (ConnectivityUtils.isOnline(this))
                    {
                        AppLogger2.logAsync(
                            this,"[loc] [mla] requesting location..."
                        )
                        requestCurrentLocation()
                    }
                return true
            }
            // After finish(), execution continues to the preference write below and stores the
            // unchanged mapType.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }

        // Only the map-type, share and home branches reach this point. The non-null assertion
        // relies on the check at the top of the method.
        PreferenceStore.getInstance().writeInt(this, mapType, "map_type")
        googleMap!!.mapType = mapType
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A new map is requested only while none is held; this covers the first resume and any
        // resume after onDestroy cleared the map.
        if (googleMap == null) {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            mapFragment?.getMapAsync(mapReadyCallback)
        }
    }
}
