/*
 * Application class that applies the stored language to the base context before the framework
 * attaches it. On creation it plants a debug log tree, runs the app version check and publishes
 * itself and the localized context through static fields for other code to reach.
 */
package com.zalrotra.apputilities

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import app.weather.LocaleHelper
import app.weather.PreferenceStore
import app.weather.Provider
import app.weather.RemoteConfigManager
import app.weather.WeatherHelper
import timber.log.Timber
import timber.log.Timber.DebugTree

class WeatherApplication : BaseApplication(), Provider<Any> {

    /** The application-wide component the activities' components hang from: the application itself. */
    override fun get(): Any = this


    override fun attachBaseContext(base: Context) {
        MultiDex.install(base)
        // If reading the preference throws, the empty default is what reaches LocaleHelper.
        var savedLanguageCode: String? = ""
        try {
            savedLanguageCode = PreferenceStore.getInstance().getString(base, "weatherLanguage", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stored before super, so localizedContext is set before onCreate runs.
        localizedContext = LocaleHelper.wrapContext(base, savedLanguageCode)
        super.attachBaseContext(localizedContext)
    }

    override fun onCreate() {
        Timber.plant(DebugTree())
        super.onCreate()
        WeatherHelper.checkAppVersion(this)
        instance = this

        // initialize remote config
        RemoteConfigManager.getInstance()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: WeatherApplication? = null
        @SuppressLint("StaticFieldLeak")
        lateinit var localizedContext: Context
    }
}
