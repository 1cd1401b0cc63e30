/*
 * Builds the forecast screen by filling numbered container layouts under a root view with weather
 * cards chosen from the user's card settings. render stores the screen state and root view, then
 * walks the enabled cards. It places the first two at once and posts the rest to the root view's
 * message queue, followed by an app info card and a deferred refresh. addCard picks a layout and a
 * card class for each card id and hands the layout to inflateCardLayout, which attaches it to its
 * container. The card fields it fills are later used by release, initRadarCard and the update
 * methods, which skip cards that were never added.
 */
package app.weather

import timber.log.Timber

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.utilities.ColorUtils
import com.zalrotra.weather.controls.SunMoonOrbit
import com.google.android.gms.maps.SupportMapFragment

class WeatherCardRenderer {

    /**
     * Each card field holds the card object made by the latest addCard call for that id; it stays
     * null while that card has not been added.
     */
    private var currentConditionsCard: CurrentConditionsCard? = null
    private var hourlyCard: HourlyForecastSection? = null
    private var dailyCard: DailyForecastCard? = null
    private var minuteCard: MinuteForecastCard? = null
    private var premiumCard: ItemViewHolder? = null
    private var airQualityCard: AirQualityCard? = null
    private var comfortCard: ComfortCard? = null
    private var hurricaneCard: HurricaneCard? = null
    private var windCard: WindCard? = null
    private var uvCard: UvCard? = null
    private var sunCard: SunCard? = null
    private var moonCard: MoonForecastCard? = null
    private var radarCard: RadarCard? = null
    private var appInfoCard: AppInfoCard? = null
    private var weatherAlertCard: WeatherAlertCard? = null

    /**
     * Set by render and read by addCard and inflateCardLayout, including from posted runnables
     * that run after render has returned.
     */
    private var rootView: View? = null
    private var renderData: ForecastScreenState? = null

    /**
     * Remote config flag read at the start of each render; premium-only cards need both this flag
     * and the locally checked premium status.
     */
    private var isPremium: Boolean = false

    fun render(state: ForecastScreenState, rootView: View?) {
        Timber.e("[fcf] [scl] render")
        try {
            // remote flag; together with premium it allows the minute forecast,
            // air quality and hurricane cards
            isPremium = RemoteConfigManager.getInstance().isEnableAerisApi()

            // Returns before storing the state, so a call with a missing or finishing activity
            // leaves the previous root view and state in place.
            if (state.activity == null || state.activity.isFinishing) return

            this.renderData = state
            this.rootView = rootView

            // Local premium status; inside this method it shadows the field, so the gate below
            // tests both this.isPremium and this value.
            val isPremium = FeedbackEmailHelper.isPremium()
            val cards: ArrayList<CardItem> = CardItem.buildCardList(state.activity, CardItem.getCardSettings(state.activity))
            val inflater = state.activity.layoutInflater
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Counts only cards that pass the filter, so positions stay contiguous: if the second
            // card in the list is disabled, the third card gets position 1.
            var cardIndex = 0
            for (card in cards) {
                val isPremiumCard = card.cardId == ReportFormatter.cardId(13) ||
                    card.cardId == ReportFormatter.cardId(4) ||
                    card.cardId == ReportFormatter.cardId(10)

                // A card is shown when it is enabled and either not premium-only or passing both
                // premium checks.
                if (card.isEnabled && (!isPremiumCard || this.isPremium && isPremium)) {
                    // Positions 0 and 1 are inflated right away, and the weather alert card is
                    // added into its own container right after the card at position 0.
                    if (cardIndex < 2) {
                        addCard(cardIndex, inflater, layoutParams, card.cardId, isPremium)
                        if (cardIndex == 0) {
                            weatherAlertCard = WeatherAlertCard(state, rootView)
                            inflateCardLayout(inflater, layoutParams, R.id.card_weather_alert, R.layout.wcvi_weather_alert)
                            weatherAlertCard?.refresh()
                        }
                    } else {
                        val cardPosition = cardIndex
                        val cardId = card.cardId
                        // Later cards are deferred with post, and posted runnables run in order,
                        // so cards still fill containers in list order. The position and id are
                        // copied to vals so each runnable keeps its own values instead of the
                        // loop's changing index. These runnables run outside the try block, so
                        // their exceptions are not caught here.
                        this.rootView?.post { addCard(cardPosition, inflater, layoutParams, cardId, isPremium) }
                    }
                    cardIndex++
                }
            }

            // Posted after every card runnable, so the app info card is appended to cardContainer
            // last.
            rootView?.post {
                appInfoCard = AppInfoCard(state, rootView)
                inflateCardLayout(inflater, layoutParams, R.id.cardContainer, R.layout.wcvi_appinfo)
                appInfoCard?.refresh()
            }
            // Queued behind everything above, so it runs once all the posted cards are in place.
            rootView?.post(DeferredRefresh(this, 1))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun addCard(`_cardPosition`: Int, `_inflater`: LayoutInflater, `_layoutParams`: LinearLayout.LayoutParams, `_cardId`: String, `_premium`: Boolean) {
        var `_layoutId` = 0
        // Maps a position to a container, and some containers take two cards: positions 3 and 4
        // both go into cardContainer03, and every position from 11 up shares cardContainer08.
        val `_layoutResId`: Int = when (`_cardPosition`) {
            0 -> R.id.cardContainer00
            1 -> R.id.cardContainer01
            2 -> R.id.cardContainer02
            3, 4 -> R.id.cardContainer03
            5 -> R.id.cardContainer04
            6, 7 -> R.id.cardContainer05
            8 -> R.id.cardContainer06
            9, 10 -> R.id.cardContainer07
            else -> R.id.cardContainer08
        }
        // The first pass picks the layout. For the air quality, comfort, minute and hurricane ids,
        // the premium flag chooses between two layouts. An id with no match leaves _layoutId at 0.
        if (_cardId == ReportFormatter.cardId(1)) {
            _layoutId = R.layout.wcvi_current_conditions
        } else if (_cardId == ReportFormatter.cardId(2)) {
            _layoutId = R.layout.wcvi_daily_forecast_graph
        } else if (_cardId == ReportFormatter.cardId(3)) {
            _layoutId = R.layout.wcvi_hourly_forecast
        } else if (_cardId == ReportFormatter.cardId(4)) {
            _layoutId = if (_premium) R.layout.wcvi_air_quality else R.layout.wcvi_air_quality_ad
        } else if (_cardId == ReportFormatter.cardId(5)) {
            _layoutId = if (_premium) R.layout.wcvi_comfort_forecast_ext else R.layout.wcvi_comfort_forecast
        } else if (_cardId == ReportFormatter.cardId(6)) {
            _layoutId = R.layout.wcvi_wind_forecast
        } else if (_cardId == ReportFormatter.cardId(7)) {
            _layoutId = R.layout.wcvi_sun
        } else if (_cardId == ReportFormatter.cardId(8)) {
            _layoutId = R.layout.wcvi_moon
        } else if (_cardId == ReportFormatter.cardId(13)) {
            _layoutId = if (_premium) R.layout.wcvi_minute_forecast else R.layout.wcvi_minute_forecast_ad
        } else if (_cardId == ReportFormatter.cardId(14)) {
            _layoutId = R.layout.wcvi_premium_upgrade
        } else if (_cardId == ReportFormatter.cardId(9)) {
            _layoutId = R.layout.wcvi_uv_forecast
        } else if (_cardId == ReportFormatter.cardId(10)) {
            _layoutId = if (_premium) R.layout.wcvi_hurricane_tracker else R.layout.wcvi_hurricane_tracker_ad
        } else if (_cardId == ReportFormatter.cardId(11)) {
            _layoutId = R.layout.wcvi_radar
        } else if (_cardId == ReportFormatter.cardId(12)) {
            // no layout for this card here
        }

        // The second pass creates the card, attaches its layout and then loads it; loading comes
        // after inflation so the card's views already exist under rootView.
        if (_cardId == ReportFormatter.cardId(1)) {
            currentConditionsCard = CurrentConditionsCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            currentConditionsCard?._populate()
        } else if (_cardId == ReportFormatter.cardId(2)) {
            dailyCard = DailyForecastCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            dailyCard?._populate()
        } else if (_cardId == ReportFormatter.cardId(3)) {
            hourlyCard = HourlyForecastSection(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            hourlyCard?.populate()
        } else if (_cardId == ReportFormatter.cardId(13)) {
            minuteCard = MinuteForecastCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            minuteCard?._populate()
        } else if (_cardId == ReportFormatter.cardId(14)) {
            premiumCard = ItemViewHolder(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            premiumCard?._populate()
        } else if (_cardId == ReportFormatter.cardId(4)) {
            airQualityCard = AirQualityCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            airQualityCard?._populate()
        } else if (_cardId == ReportFormatter.cardId(5)) {
            comfortCard = ComfortCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            comfortCard?.load()
        } else if (_cardId == ReportFormatter.cardId(6)) {
            windCard = WindCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            windCard?.refresh()
        } else if (_cardId == ReportFormatter.cardId(7)) {
            sunCard = SunCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            sunCard?.refresh()
        } else if (_cardId == ReportFormatter.cardId(8)) {
            moonCard = MoonForecastCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            moonCard?.startLoad()
        } else if (_cardId == ReportFormatter.cardId(9)) {
            // The UV card is added only when ScaleUtils.isSupported accepts the state's condition
            // code, and a null renderData or code throws here. If the code is rejected, the
            // position is still used up, and this card puts nothing in its container.
            if (ScaleUtils.isSupported(renderData?.conditionCode!!)) {
                uvCard = UvCard(renderData, rootView)
                inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
                uvCard?.refresh()
            }
        } else if (_cardId == ReportFormatter.cardId(10)) {
            hurricaneCard = HurricaneCard(renderData, rootView)
            inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            hurricaneCard?._startLoad()
        } else if (_cardId == ReportFormatter.cardId(11)) {
            // The radar layout is attached only when the remote flag allows radar on the main
            // screen; the map itself is set up later by initRadarCard.
            if (RemoteConfigManager.getInstance().isAbShowRadarOnMain()) {
                radarCard = RadarCard(renderData, rootView)
                inflateCardLayout(_inflater, _layoutParams, _layoutResId, _layoutId)
            }
        } else if (_cardId == ReportFormatter.cardId(12)) {
            // no card is added for this id
        }
    }

    /**
     * Inflates with a null parent, so the layout's own root layout params are not applied; the
     * shared MATCH_PARENT by WRAP_CONTENT params are set instead. Throws if rootView is null or
     * the container id is not found. The container is made visible only once a layout has been
     * added to it.
     */
    private fun inflateCardLayout(`inflater`: LayoutInflater, `layoutParams`: LinearLayout.LayoutParams, `layoutResId`: Int, `layoutId`: Int) {
        val `layout` = inflater.inflate(`layoutId`, null)
        val `llContainer`: LinearLayout = rootView!!.findViewById(`layoutResId`)!!
        `layout`.layoutParams = `layoutParams`
        `llContainer`.addView(`layout`)
        `llContainer`.visibility = View.VISIBLE
    }

    /**
     * Frees each card that was created; null fields are skipped by the safe calls.
     */
    fun release() {
        currentConditionsCard?.releaseResources()
        hourlyCard?.cancelPending()
        dailyCard?.releaseResources()
        comfortCard?.releaseResources()
        airQualityCard?.releaseResources()
        uvCard?.releaseResources()
        premiumCard?.releaseResources()
        windCard?.releaseResources()
        sunCard?.releaseResources()
        moonCard?.cancelLoad()
        hurricaneCard?.releaseResources()
        radarCard?.releaseResources()
        appInfoCard?.releaseResources()
    }

    /**
     * Sets up the radar card and its map once the card layout is in place.
     */
    fun initRadarCard() {
        // Returns when no radar card was added, or when its root view or activity is gone or
        // finishing.
        if (radarCard?.rootView == null || radarCard?.screenState?.activity == null || radarCard?.screenState?.activity!!.isFinishing) {
            return
        }
        if (!RemoteConfigManager.getInstance().isAbShowRadarOnMain()) return

        radarCard?.setupLayout(R.id.radarLayout)
        val radarTitle = radarCard!!.rootView!!.findViewById<TextView>(R.id.radar_title)!!
        radarTitle.typeface = radarCard?.screenState?.typeface
        val btnLaunchRadar = radarCard!!.rootView!!.findViewById<View>(R.id.btnLaunchRadar)
        if (radarCard?.screenState?.displaySettings != null) {
            radarTitle.setTextColor(radarCard?.screenState?.displaySettings!!.getTitleColor())
        }

        try {
            // Runs the pending transactions of the activity's fragment manager before the
            // fragment's child manager is touched.
            if (radarCard?.screenState?.activity!!.getFragmentManager() != null) {
                radarCard?.screenState?.activity!!.getFragmentManager().executePendingTransactions()
            }
            // The child fragment manager is used only while the fragment is added to its host.
            if (radarCard?.screenState?.fragment!!.isAdded()) {
                val childFragmentManager: FragmentManager = radarCard?.screenState?.fragment!!.getChildFragmentManager()
                val supportMapFragment = SupportMapFragment.newInstance()
                // A new map fragment replaces whatever is in map_fragment. commitAllowingStateLoss
                // avoids the exception that commit throws after the state is saved, and
                // executePendingTransactions attaches the fragment at once so getMapAsync is
                // called on an attached fragment.
                childFragmentManager.beginTransaction().replace(R.id.map_fragment, supportMapFragment, "map_fragment").commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
                if (supportMapFragment != null) {
                    val activity : Activity = radarCard?.screenState?.activity!!
                    // The map is initialised below API 23, or when either the fine or the coarse
                    // location permission is granted.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || SystemPermissionUtils.checkFineLocationPermission(activity) == PackageManager.PERMISSION_GRANTED || PermissionUtils.checkCoarseLocationPermission(activity) == PackageManager.PERMISSION_GRANTED) {
                        // The callback arrives later, once the map is ready, and passes the radar
                        // card, the launch button and the map to RadarCard.initMap.
                        supportMapFragment.getMapAsync { googleMap -> RadarCard.initMap(radarCard!!, btnLaunchRadar, googleMap) }
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun updateCurrentConditions() {
        currentConditionsCard?._refresh()
    }

    /**
     * Moves the sun on its orbit to the current time of day.
     */
    fun updateSunOrbit() {
        // Runs only for a sun card with a live activity; any exception ends the update without
        // moving the orbit.
        if (sunCard != null && sunCard?.screenState?.activity != null && !sunCard?.screenState?.activity!!.isFinishing) {
            try {
                AppLogger2.logAsync(sunCard?.screenState?.activity, "[ani] start sun")
                val currentDayChartData = sunCard?.screenState?.forecastData
                var totalMin: Long
                var totalSec: Long

                try {
                    val sunrise = currentDayChartData?.todayForecast?.sunrise
                    val sunset = currentDayChartData?.todayForecast?.sunset
                    // totalMin holds sunrise and totalSec holds sunset, both as millisecond values
                    // from toMillis. If either conversion throws, the method returns and leaves
                    // the orbit unchanged.
                    totalMin = ForecastSectionBase.toMillis(sunrise)
                    totalSec = ForecastSectionBase.toMillis(sunset)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return
                }

                // Day length in whole minutes, used to scale the position along the arc.
                val dayLength = ((totalSec - totalMin) / (1000 * 60)).toFloat()
                // The current time comes from the card's calendar for the screen's day index.
                val cal = sunCard?.calendarFor(sunCard?.screenState?.dayIndex!!)
                val currentMin = ((cal?.timeInMillis!! - totalMin) / (1000 * 60)).toFloat()
                val currentSec = ForecastSectionBase.toMillis(cal)
                // Position runs over a 0 to 180 arc: -10 before sunrise, 0 at sunrise, 180 at
                // sunset and 200 after it. Example: a sunrise of 06:00 and a sunset of 18:00 give
                // a dayLength of 720; at 12:00 currentMin is 360, so the position is 180 * 360 /
                // 720 = 90.
                val position: Int = if (currentSec < totalMin) {
                    -10
                } else if (currentSec == totalMin) {
                    0
                } else if (currentSec < totalSec) {
                    (180.0f * currentMin / dayLength).toInt()
                } else if (currentSec == totalSec) {
                    180
                } else {
                    200
                }

                // The icon and fill color are set again on each call before the position is
                // applied.
                val orbit = sunCard!!.rootView!!.findViewById<SunMoonOrbit>(R.id.sunf_orbit)!!
                orbit.setIconDrawable(ColorUtils.getDrawable(R.drawable.sun, sunCard!!.screenState!!.activity))
                orbit.setFillColor(SystemHelper.getColorById(R.color.smo_sun_orbit_fill, sunCard!!.screenState!!.activity))
                orbit.setPosition(position)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Updates the moon card's orbit.
     */
    fun updateMoonCard() {
        moonCard?.updateOrbit()
    }

    fun refreshOnUiThread() {
        // Does nothing until render has stored a state with an activity. runOnUiThread runs the
        // task at once when the caller is already on the UI thread and posts it otherwise.
        renderData?.activity?.runOnUiThread(RefreshTask(this, 3))
    }

}
