/*
 * Lets the user search for a place with Google Places autocomplete and store it, either appended
 * to the saved locations list or written over the current location in slot 0. onCreate turns
 * intent extras into the mode flags and builds one Places client and session token, which it
 * shares with the suggestion adapter. Tapping a suggestion fetches that place's details in the
 * background and fills `location`. The set-location button does nothing until that fetch has
 * succeeded; it then saves the place and asks for a weather update. The update callback refreshes
 * widgets and finishes with RESULT_OK.
 */
package com.zalrotra.weatherinterface

import app.weather.Analytics

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import app.weather.BaseActivity
import com.zalrotra.d3flipclockweather.premium.R
import app.weather.AppLogger2
import app.weather.PreferenceStore
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import common.ActivityAddLocationAutocompleteBinding
import common.AdHelper
import common.LocationTracker
import common.Locations
import common.LocationsStorage
import common.ManualLocation
import common.WeatherUpdateCallback
import common.WeatherUpdater
import java.lang.ref.WeakReference
import net.elrilin.ads.AdManager
import net.elrilin.ads.share.AdOptions

class AddLocationAutocompleteActivity : BaseActivity() {

    private var binding: ActivityAddLocationAutocompleteBinding? = null
    /**
     * Set from the string extra "p_add_to_ml" equal to "1"; when true the place is appended
     * instead of replacing slot 0.
     */
    private var addToMyLocations = false
    /**
     * Only used on the replace path, where it also turns off "use my location" in the tracker and
     * in preferences.
     */
    private var setManualLocation = false
    private var location: ManualLocation? = null
    private var predictionAdapter: PlacesAutocompleteAdapter? = null

    private var placesClient: PlacesClient? = null
    private var sessionToken: AutocompleteSessionToken? = null

    /**
     * In initial setup, back is blocked, no weather update is requested and the activity finishes
     * as soon as the location is saved.
     */
    private var initialSetup = false
    /**
     * Minimum number of typed characters before suggestions appear; the default of 3 is replaced
     * in onCreate.
     */
    private var threshold = 3

    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onPredictionClicked(parent, view, position, id)
    }

    /**
     * Runs after the update requested in saveLocation, whatever `successful` says, and relies on
     * `location` still being set.
     */
    private val callback = object : WeatherUpdateCallback {
        override fun onWeatherUpdated(context: Context, successful: Boolean, requestType: Int) {
            WeatherUpdater.updateWidgets(applicationContext)

            val i = intent
            i.putExtra("selectedLocation", location!!.locationName)
            setResult(RESULT_OK, i)
            finish()
        }
    }

    fun getLocation(): ManualLocation? {
        return location
    }

    /**
     * Builds a fetch request from the tapped suggestion and, on success, copies the place details
     * into a fresh ManualLocation.
     */
    private fun onPredictionClicked(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            var placeId: String? = null
            val prediction = predictionAdapter?.getPrediction(position)

            var mCountryName = ""

            if (prediction != null) {
                placeId = prediction.placeId

                val secondaryText: String = prediction.getSecondaryText(null).toString()
                mCountryName = secondaryText
                // The last comma-separated part is taken as the country, untrimmed: "Springfield,
                // IL, USA" gives " USA".
                val sText = secondaryText.split(",")
                if (sText.isNotEmpty()) {
                    mCountryName = sText[sText.size - 1]
                }

            }

            val placeFields = listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )

            // The request reuses the adapter's session token, so the suggestion queries and this
            // fetch belong to one session.
            val request: FetchPlaceRequest? = if (placeId != null) {
                FetchPlaceRequest.builder(placeId, placeFields)
                    .setSessionToken(sessionToken)
                    .build()
            } else {
                null
            }

            if (request != null) {
                Analytics.getInstance(this).logEvent(this, "ca_network", "places_autocomplete", "select")
                // Asynchronous; the button sees a value only after this listener has run.
                placesClient!!.fetchPlace(request).addOnSuccessListener { response ->

                    val place = response?.place
                    // Replaced even when the response has no place, leaving an empty location.
                    location = ManualLocation()
                    if (place != null) {
                        location?.let {
                            it.name = place.name
                        }
                        location?.let {
                            it.fullAddress = place.address
                        }
                        location?.let {
                            it.formattedAddress = place.address
                        }
                        location?.let {
                            it.address = place.address
                        }
                        location?.let {
                            it.locationName = place.name
                        }
                        location?.let {
                            it.latitude = place.latLng?.latitude
                        }
                        location?.let {
                            it.longitude = place.latLng?.longitude
                        }
                        location?.let {
                            it.countryName = mCountryName
                        }
                        location?.let {
                            // No country code comes from the fetched fields, so it is left empty.
                            it.countryCode = ""
                        }

                        val mTxtLocation = binding!!.auto
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // Hides the keyboard so the set-location button is visible.
                        imm.hideSoftInputFromWindow(mTxtLocation.windowToken, 0)
                    }

                }
                    .addOnFailureListener { exception: Exception ->
                        exception.printStackTrace()
                        // Cleared so that a failed fetch can't be saved by the button.
                        location = null
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No-op until a fetch has filled `location`.
     */
    private fun onSetCurrentLocationClick(v: View) {
        if (location != null) {
            try {
                AppLogger2.logAsync(this, "AddLocationAutocomplete.setCurrentLocation ***")
                saveLocation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The result stays canceled until the weather callback replaces it with RESULT_OK.
            setResult(RESULT_CANCELED, intent)
        }
    }

    /**
     * Saves `location` according to the mode flags, persists the list and, outside initial setup,
     * asks for a weather update that ends in the callback.
     */
    private fun saveLocation() {
        try {
            if (addToMyLocations) {
                AppLogger2.logAsync(applicationContext, "[loc] Adding to my locations...")
                // add a new location
                if (!Locations.getInstance(applicationContext)
                        .contains(location!!.locationName)
                ) {
                    Locations.getInstance(applicationContext).add(ManualLocation(location))
                    LocationsStorage.save(
                        this,
                        Locations.getInstance(applicationContext), false
                    )
                    // The new entry is last: with 3 saved locations the count becomes 4, so the
                    // update targets index 3.
                    val index: Int = Locations.getInstance(applicationContext).count() - 1

                    AppLogger2.logAsync(
                        applicationContext,
                        "[loc] Requesting weather update for location $index"
                    )
                    // Stays visible until the callback finishes the activity.
                    binding!!.progressBar.visibility = View.VISIBLE

                    if (!initialSetup) {
                        WeatherUpdater.requestUpdate(
                            applicationContext,
                            callback,
                            index,
                            "SelectLocation",
                            false
                        )
                    }
                } else {
                    AppLogger2.showToast(
                        this,
                        resources.getString(R.string.msg_location_already_exists)
                    )
                    setResult(RESULT_CANCELED, intent)
                }
            } else {
                // Replace path: slot 0 is updated in place, and tracker updates are stopped first.
                LocationTracker.getInstance(applicationContext).stopUpdates()
                if (setManualLocation) {
                    LocationTracker.getInstance(applicationContext).setUseMyLocation(false, "AddLocationActivity")
                    PreferenceStore.getInstance().setBoolean(this, "useMyLocation", false)
                }
                AppLogger2.logAsync(
                    applicationContext,
                    "[loc] add, tz=${
                        location!!.timezone
                    }"
                )

                // update the current location
                Locations.getInstance(applicationContext)
                    .getLocation(0).update(location)

                LocationsStorage.save(
                    this,
                    Locations.getInstance(applicationContext), false
                )

                if (!initialSetup) {
                    WeatherUpdater.requestUpdate(applicationContext, callback, 0, "SelectLocation", false)
                }
            }

            // No update was requested here, so the activity finishes at once and records that a
            // location now exists.
            if (initialSetup) {
                PreferenceStore.getInstance().setBoolean(this, "locationInitialized", true)

                val i = intent
                setResult(RESULT_OK, i)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * During initial setup, back is ignored so a location must be chosen; the toolbar home button
     * also goes through here.
     */
    override fun onBackPressed() {
        // do nothing if in initial setup
        if (!initialSetup) {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddLocationAutocompleteBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        threshold = AppConfig.getInstance().getAutocompleteThreshold()

        val i = intent

        // Leaving without saving reports a cancel by default.
        setResult(RESULT_CANCELED, i)

        try {
            if (i.hasExtra("initial_setup")) {
                // This extra is an int compared with 1, while the other two are strings compared
                // with "1".
                initialSetup = i.getIntExtra("initial_setup", 0) == 1

            }
            if (i.getStringExtra("p_add_to_ml") != null) {
                addToMyLocations = i.getStringExtra("p_add_to_ml") == "1"
            }
            if (i.getStringExtra("p_set_manual_location") != null) {
                setManualLocation = i.getStringExtra("p_set_manual_location") == "1"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val toolbar = binding!!.actionbar
        setSupportActionBar(toolbar)
        // No up arrow in initial setup, matching the blocked back press.
        if (!initialSetup) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // ads
        val adManager: AdManager = AdHelper.getAdManager(applicationContext)
        // Requests a banner ad in the adLayout view of this screen.
        val triple = AdOptions.Builder(this)
        triple.setActivity(WeakReference<Activity>(this))
        triple.setAdLayoutId(R.id.adLayout)
        triple.setPlacement("BANNER_GENERAL")
        adManager.loadBanner(triple.build(), null)

        // analytics
        Analytics.getInstance(this).logScreenView(this, "pv_ut_select_location")

        sessionToken = AutocompleteSessionToken.newInstance()

        val ai =
            packageManager.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA
            )
        // The Places key comes from the manifest meta-data; without it the method returns early,
        // leaving no client, adapter or button handler.
        val value = ai.metaData.getString("com.google.android.maps.v2.API_KEY")
        var apiKey = ""
        if (value != null) {
            apiKey = value
        }
        if (apiKey.isEmpty()) {
            AppLogger2.showToast(this, "Internal error!")
            return
        }

        // Places is initialized once per process and reused by later openings of this screen.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, apiKey)
        }

        placesClient = Places.createClient(this)
        Analytics.getInstance(this)
            .logEvent(this, "ca_network", "places_autocomplete", "init")

        // Uses the threshold read from AppConfig above.
        binding?.auto?.threshold = threshold
        binding?.auto?.onItemClickListener = onItemClickListener

        if (sessionToken != null) {
            predictionAdapter = PlacesAutocompleteAdapter(
                this,
                sessionToken!!,
                placesClient!!
            )
            binding?.auto?.setAdapter(predictionAdapter)
        }

        // handlers
        binding?.btnSetLocation?.setOnClickListener { onSetCurrentLocationClick(it) }

        val auto = binding!!.auto
        auto.setOnEditorActionListener(AutocompleteEditorActionListener.INSTANCE)
        auto.onFocusChangeListener = AutocompleteFocusChangeListener(this)
        auto.requestFocus()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Same value as the platform's Activity.RESULT_CANCELED.
     */
    companion object {
        const val RESULT_CANCELED = 0
    }
}
