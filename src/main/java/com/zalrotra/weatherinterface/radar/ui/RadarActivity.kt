package com.zalrotra.weatherinterface.radar.ui

import android.os.Bundle
import app.weather.BaseActivity
import app.weather.ClickHandler
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.weatherinterface.radar.preference.RadarPreferencesFragment

/**
 * The radar screen: the map area and, below it, the radar settings (opacity, layer, map style).
 * The map is a plain stand-in without tiles; the up arrow closes the screen.
 */
class RadarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.radar_activity)
        getToolbar().setNavigationOnClickListener(ClickHandler(this, 9))
        setNavigationTarget(getString(R.string.radar_title))
        setShowNavigation(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.radar_settings_container, RadarPreferencesFragment())
                .commit()
        }
    }
}
