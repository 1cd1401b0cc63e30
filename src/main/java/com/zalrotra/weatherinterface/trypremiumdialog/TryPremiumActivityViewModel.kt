/*
 * Reads the premium trial colors from remote config once, when the view model is created, and
 * keeps them for its lifetime. hasValidColors is true only for a non-null array of exactly six
 * entries.
 */
package com.zalrotra.weatherinterface.trypremiumdialog

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.weather.AppLogger2
import app.weather.RemoteConfigManager
import timber.log.Timber

class TryPremiumActivityViewModel : ViewModel(), LifecycleObserver {

    private val colors: IntArray?

    init {
        MutableLiveData<IntArray?>()
        Timber.d("[tpa] [vm] init")
        colors = RemoteConfigManager.getInstance().premiumTrialColors
    }

    fun getColors(): IntArray? {
        return colors
    }

    fun hasValidColors(): Boolean {
        return colors?.size == 6
    }
}
