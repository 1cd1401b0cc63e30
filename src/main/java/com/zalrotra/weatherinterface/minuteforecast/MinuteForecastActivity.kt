/*
 * Shows the minute-by-minute forecast for one saved location as a list that steps through its
 * items on a timer, with a play/pause button. onCreate reads the location index from the intent,
 * passes the screen size and index to MinuteForecastViewModel, binds the layout, and then observes
 * the view model's running and forecast LiveData. onReceivedData switches between the loading,
 * content and error layouts, and on success it fills the adapter and restarts the timer from
 * position 0. onPause stops the timer, and onResume restarts it only once items exist.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.utilities.ColorUtils
import app.weather.ClickHandler
import app.weather.ConnectivityUtils
import timber.log.Timber
import app.weather.Location2
import app.weather.LocationSettings
import app.weather.MinuteForecastActivityBinding
import app.weather.MinuteForecastAdapter
import app.weather.MinuteForecastItem
import core.NavigationUpListener
import app.weather.Resource2

class MinuteForecastActivity : BaseMinuteForecastActivity() {

    /**
     * Index into LocationSettings' saved locations; it falls back to 0 when the intent has no
     * "locationIndex" extra.
     */
    private var locationIndex = DEFAULT_INDEX
    private var location: Location2? = null

    private lateinit var binding: MinuteForecastActivityBinding
    /**
     * The runningLiveData observer keeps this equal to the running state, and the Success branch
     * also sets it, so togglePlayback can choose between pause and start without reading LiveData.
     */
    private var animating = false
    private var screenSizes = intArrayOf(480, 800)

    // ViewModel
    private val viewModel: MinuteForecastViewModel by viewModels()
    private lateinit var adapter: MinuteForecastAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        locationIndex = intent?.getIntExtra("locationIndex", DEFAULT_INDEX)!!

        val locations = LocationSettings.getInstance(this)
        location = locations.getLocation(locationIndex)

        ConnectivityUtils.checkConnection(this)

        screenSizes = ColorUtils.getScreenSize(this)
        viewModel.width = screenSizes[0]
        viewModel.height = screenSizes[1]

        Timber.e("[mfc] initializing view model")
        // Starts the asynchronous load. The forecast observer is attached further down, but
        // LiveData delivers its latest value to a newly active observer, so no result is missed.
        viewModel.configure(locationIndex)

        binding = DataBindingUtil.setContentView(this, R.layout.minute_forecast_activity)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        setSupportActionBar(binding.toolbar)
        setNavigationTarget(resources.getString(R.string.x_minute_weather))
        setShowNavigation(true)
        getToolbar().setNavigationOnClickListener(NavigationUpListener(this))

        val background = ResourcesCompat.getColor(resources,
            R.color.extended_weather_background_overlay, null)
        val alpha = resources.getInteger(R.integer.minute_forecast_max_alpha)
        // Keeps the overlay colour's RGB but takes the alpha from the integer resource, so the
        // translucency is set in one place.
        val argb = Color.argb(alpha, Color.red(background), Color.green(background),
            Color.blue(background))
        binding.backgroundLayout.setBackgroundColor(argb)

        val locationTextView = binding.locationText
        locationTextView.text = location?.locationName
        val titleTextView = binding.titleText
        titleTextView.text = getString(R.string.x_minute_weather)

        adapter = MinuteForecastAdapter(viewModel, this)
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val animator = recyclerView.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        updateViews(true)

        // animation button
        viewModel.runningLiveData.observe(this) { running ->
            if (running) {
                // change the state to pause
                binding.playButton.setImageResource(R.drawable.ic_pause)
                animating = true
            } else {
                // change the state to play
                binding.playButton.setImageResource(R.drawable.ic_play)
                animating = false
            }
        }
        binding.playButton.setOnClickListener(
            ClickHandler(this, 6)
        )

        //  start observing data
        Timber.e("[mfc] observing data")
        viewModel.forecastLiveData.observe(this) { ze ->
            onReceivedData(this, ze)
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        val data = viewModel.forecastLiveData.value?.data
        val count = data?.size ?: 0
        // When no items have arrived yet, count is 0 and nothing starts here; the Success branch
        // of onReceivedData starts the timer once data lands.
        if (count > 0) {
            viewModel.startAnimation()
        }
    }

    private fun updateViews(loading: Boolean) {
        // Both states hide the error layout; only the error branch of onReceivedData shows it.
        binding.errorLayout.visibility = View.GONE
        if (loading) {
            binding.progressBar.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
        } else if (!loading) {
            binding.progressBar.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun togglePlayback(activity: MinuteForecastActivity) {
            if (activity.animating) {
                activity.viewModel.pauseAnimation()
            } else {
                activity.viewModel.startAnimation()
            }
        }

        fun onReceivedData(
            activity: MinuteForecastActivity,
            ze: Resource2<List<MinuteForecastItem>>?
        ) {
            // A null value from a failed load falls to the error branch, and so does any variant
            // that is neither Loading nor Success.
            when (ze) {
                is Resource2.Loading -> {
                    Timber.e("[mfc] onReceivedData, loading...")
                }
                is Resource2.Success -> {
                    Timber.e("[mfc] onReceivedData, success!")
                    // update the data. This will trigger a call to "init" on the view holders
                    activity.adapter.submitList(ze.data)
                    activity.updateViews(false)
                    // Resetting to 0 also resets the timer's cursor, so a new list plays from its
                    // first item. startAnimation does nothing if the timer is already running.
                    activity.viewModel.setPosition(0)
                    activity.viewModel.startAnimation()
                    activity.animating = true
                }
                else -> {
                    Timber.e("[mfc] onReceivedData, error...")
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.errorLayout.visibility = View.VISIBLE
                    activity.binding.contentLayout.visibility = View.GONE
                }
            }
        }
    }
}
