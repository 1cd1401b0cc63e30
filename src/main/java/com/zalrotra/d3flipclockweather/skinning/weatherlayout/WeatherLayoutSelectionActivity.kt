/*
 * Shows the weather layout selection screen: it hosts WeatherLayoutFragment in the content
 * container under a back-navigating toolbar, loads a general banner ad into the ad layout and logs
 * a screen view. The result is set to OK with the launching intent early in onCreate, so the
 * caller receives OK when the screen closes unless something later changes it.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherlayout

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.weather.AdContainer
import app.weather.AdLoader
import app.weather.AdManager
import app.weather.Analytics
import app.weather.BaseActivity
import app.weather.CancelClickListener
import com.zalrotra.d3flipclockweather.premium.R
import java.lang.ref.WeakReference

class WeatherLayoutSelectionActivity : BaseActivity() {

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weather_layout)

        // use the toolbar as the action bar
        setSupportActionBar(toolbar)
        setShowNavigation(true)
        val title = resources.getString(R.string.layout)
        setNavigationTarget(title)
        toolbar.setNavigationOnClickListener(CancelClickListener(this))
        setResult(Activity.RESULT_OK, intent)

        // advertising
        applicationContext
        val adManager = AdManager.getInstance()
        val adContainer = AdContainer.Builder(this).apply {
            setActivity(WeakReference(this@WeatherLayoutSelectionActivity))
            setContainerId(R.id.adLayout)
            setAdUnitId("BANNER_GENERAL")
        }.build()
        AdLoader.load(adContainer)

        Analytics.getInstance(this).logScreenView(this, "pv_set_wx_layout")

        // The toolbar from the layout is set as the action bar again here, then given a title and
        // a home button only if an action bar exists.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // set up the action bar
        if (supportActionBar != null) {
            supportActionBar!!.title = resources.getString(R.string.layout)
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        // replace runs on every onCreate, so after recreation a new fragment takes the place of
        // the restored one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, WeatherLayoutFragment())
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the toolbar from the action bar as the activity is destroyed.
        setSupportActionBar(null)
    }
}
