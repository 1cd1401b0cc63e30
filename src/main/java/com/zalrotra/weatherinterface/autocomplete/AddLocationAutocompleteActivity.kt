/*
 * Lets the user pick a place from an autocomplete view and stores it either as a new saved
 * location or as the current location in slot 0. onCreate reads the intent flags and wires the
 * search button to searchLocation. That launches retrievePlace, which turns the place into a
 * Location2 and stores it with setLocation before calling saveLocation, because saveLocation reads
 * that field and the flags. Outside initial setup, a data request is made with selectionCallback,
 * whose onResult finishes with RESULT_OK. During initial setup the activity marks the location
 * initialized and finishes at once.
 */
package com.zalrotra.weatherinterface.autocomplete

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zalrotra.d3flipclockweather.premium.R
import app.weather.AdContainer
import app.weather.AdLoader
import app.weather.AdManager
import app.weather.AddLocationAutocompleteBinding
import app.weather.Analytics
import app.weather.DataRequestCallback
import app.weather.AutocompleteFocusListener
import app.weather.AppLogger2
import app.weather.Location2
import app.weather.LocationPrefs
import app.weather.LocationSettings
import app.weather.LocationUpdateManager
import app.weather.PreferenceStore
import app.weather.RemoteConfigManager
import app.weather.SearchEditorActionListener
import app.weather.WeatherRepository
import app.weather.WidgetUpdater2
import kotlinx.coroutines.launch
import com.zalrotra.weatherinterface.AddLocationActivity
import java.lang.ref.WeakReference

class AddLocationAutocompleteActivity : BaseAutocompleteActivity() {

    companion object {
        @JvmField
        val INITIAL_VALUE = 0

        /**
         * Uses binding!!, so it must only run after onCreate has inflated the layout; the keyboard
         * is closed through the autocomplete view's window token.
         */
        fun hideKeyboard(activity: AddLocationAutocompleteActivity) {
            val term = activity.binding!!.autocompleteView
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(term.windowToken, 0)
        }

        /**
         * Starts loading the place selected in the autocomplete view.
         */
        fun searchLocation(activity: AddLocationAutocompleteActivity) {
            // With no selected prediction, or no binding, the search button does nothing.
            val view = activity.binding?.autocompleteView?.getSelectedPrediction()
            if (view != null) {
                val location = view.getPlaceId()
                // retrievePlace suspends, so it runs in lifecycleScope and is cancelled if the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    activity.retrievePlace(location)
                }
            }
        }

        /**
         * Requires location to be set first; location!! throws otherwise, and the catch at the end
         * only prints the error.
         */
        fun saveLocation(activity: AddLocationAutocompleteActivity) {
            try {
                AppLogger2.logAsync(activity, "AddLocationAutocomplete.setCurrentLocation ***")
                val locationUtilities = LocationSettings.getInstance(activity.applicationContext)
                if (activity.addToMyLocations) {
                    // add to my locations
                    AppLogger2.logAsync(
                        activity.applicationContext,
                        "[loc] Adding to my locations..."
                    )
                    val l = activity.location!!
                    // A place whose locationId is already saved is rejected with a toast and a
                    // cancelled result instead of being added twice.
                    if (!locationUtilities.containsLocation(l.locationId)) {
                        val lc = Location2(l)
                        locationUtilities.addLocation(lc)
                        WeatherRepository.saveLocations(activity, locationUtilities, false)

                        // The index requested is the last one after the add: with three saved
                        // locations, count becomes 4 and index 3 is updated.
                        val locationId = locationUtilities.count - 1
                        AppLogger2.logAsync(
                            activity.applicationContext,
                            "[loc] Requesting weather update for location $locationId"
                        )
                        activity.binding!!.progressBar.visibility = View.VISIBLE
                        // During initial setup no update is requested here; the block after the
                        // branches finishes the activity instead.
                        if (!activity.initialSetup) {
                            WidgetUpdater2.requestData(
                                activity.applicationContext,
                                activity.selectionCallback,
                                locationId,
                                "SelectLocation",
                                false
                            )
                        }
                    } else {
                        AppLogger2.showToast(activity, activity.resources.getString(R.string.msg_location_already_exists))
                        activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                    }
                } else {
                    // set current location
                    val lp = LocationPrefs.getInstance(activity.applicationContext)
                    LocationUpdateManager.stopLocationUpdates(activity.applicationContext)
                    // Only a manual pick turns off the flags that make the app follow the device
                    // location.
                    if (activity.setManualLocation) {
                        LocationPrefs.getInstance(activity.applicationContext)
                            .setBoolean("AddLocationActivity", false)
                        PreferenceStore.getInstance().putBoolean(activity, "useMyLocation", false)
                    }

                    val l = activity.location!!
                    AppLogger2.logAsync(
                        activity.applicationContext, "[loc] add, tz=" + l.timezone)
                    // Slot 0 holds the current location. It is overwritten in place rather than
                    // replaced (on a first run, with none saved, it is added), then all locations
                    // are saved.
                    if (locationUtilities.count == 0) {
                        locationUtilities.addLocation(Location2(l))
                    } else {
                        locationUtilities.getLocation(0).copyFrom(l)
                    }
                    WeatherRepository.saveLocations(activity, locationUtilities, false)

                    // Same request as above, but for slot 0, the current location.
                    if (!activity.initialSetup) {
                        WidgetUpdater2.requestData(
                            activity.applicationContext,
                            activity.selectionCallback,
                            0,
                            "SelectLocation",
                            false
                        )
                    }
                }

                // In initial setup the activity records that a location exists and returns OK
                // without waiting for any callback.
                if (activity.initialSetup) {
                    PreferenceStore.getInstance().putBoolean(activity, "locationInitialized", true)
                    activity.setResult(Activity.RESULT_OK, activity.intent)
                    activity.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * UI elements and settings.
     */
    private var binding: AddLocationAutocompleteBinding? = null
    lateinit var settings: PreferenceStore

    /**
     * UI variables
     */
    private var addToMyLocations = false
    private var setManualLocation = false
    /**
     * Set by retrievePlace and read by saveLocation and selectionCallback.
     */
    private var location: Location2? = null
    private var initialSetup = false
    /**
     * Minimum characters before suggestions appear; this default of 3 is replaced by the remote
     * config value in onCreate.
     */
    private var threshold = 3

    /**
     * onResult ignores its widgetId and success arguments. It always refreshes widgets and returns
     * RESULT_OK with the chosen locationId in "selectedLocation", then finishes.
     */
    private val selectionCallback: DataRequestCallback = object : DataRequestCallback() {
        override fun onResult(context: Context, widgetId: Int, success: Boolean) {
            WidgetUpdater2.refreshWidgets(applicationContext, null)
            val intent = intent
            intent.putExtra("selectedLocation", getLocation()!!.locationId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Takes the place of the picked suggestion as the location and saves it.
     */
    suspend fun retrievePlace(placeId: String) {
        // If the binding is gone or no place comes back, nothing is logged or saved.
        val address = binding?.autocompleteView?.getPlace(placeId) ?: return
        Analytics.getInstance(this)
            .logEvent(this, "ca_network", "places_autocomplete", "select")
        hideKeyboard(this)
        setLocation(AddLocationActivity.toLocation(applicationContext, address))
        saveLocation(this)
    }

    fun setLocation(location: Location2?) {
        this.location = location
    }

    fun getLocation(): Location2? {
        return location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is always enabled, so system back goes through handleBackPress and is
        // swallowed during initial setup.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            })

        val layout: ConstraintLayout
        binding = AddLocationAutocompleteBinding.inflate(layoutInflater)
        layout = binding!!.root
        setContentView(layout)

        val ic = RemoteConfigManager.getInstance()
        binding?.autocompleteView?.setSearchOptions(ic.getPlacesSearchOptions())
        threshold = ic.getLocationAutocompleteThreshold()

        val i = intent
        // The result stays cancelled unless a save path later sets RESULT_OK.
        setResult(RESULT_CANCELED, i)

        try {
            if (i.hasExtra("initial_setup")) {
                // Only an int extra equal to 1 means initial setup: 0 or 2 both give false.
                initialSetup = i.getIntExtra("initial_setup", INITIAL_VALUE) == 1
            }

            // Only the string "1" enables a flag. Other values give false, and an absent extra
            // keeps the default false.
            if (i.getStringExtra("p_add_to_ml") != null) {
                addToMyLocations = i.getStringExtra("p_add_to_ml") == "1"
            }
            if (i.getStringExtra("p_set_manual_location") != null) {
                setManualLocation = i.getStringExtra("p_set_manual_location") == "1"
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        setSupportActionBar(binding!!.actionbar)

        // hide or show the home button
        if (!initialSetup) {
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val ac = applicationContext
        AdManager.getInstance()
        // The banner holds the activity only through a WeakReference and is placed in
        // R.id.adLayout.
        val adBuilder = AdContainer.Builder(this)
        adBuilder.setActivity(WeakReference(this))
        adBuilder.setContainerId(R.id.adLayout)
        adBuilder.setAdUnitId("BANNER_GENERAL")
        AdLoader.loadBanner(adBuilder.build())

        Analytics.getInstance(this).logScreenView(this, "pv_ut_select_location")
        Analytics.getInstance(this)
            .logEvent(this, "ca_network", "places_autocomplete", "init")

        binding?.autocompleteView?.setThreshold(threshold)

        // The button only acts on a prediction already selected in the view, not on the raw typed
        // text.
        binding?.searchButton?.setOnClickListener { searchLocation(this) }

        binding!!.autocompleteView.setOnEditorActionListener(SearchEditorActionListener())
        binding!!.autocompleteView.onFocusChangeListener = AutocompleteFocusListener(this)
        binding!!.autocompleteView.requestFocus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home finishes with whatever result is current, cancelled unless a save already
                // set OK.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun handleBackPress() {
        // During initial setup back does nothing, so the user must pick a location to leave.
        if (!initialSetup) {
            finish()
        }
    }
}
