/*
 * Holds the choices made during initial setup as LiveData that screens can observe, each paired
 * with a setter. Every setter assigns value, so it must run on the main thread, and observers get
 * each new value even when it equals the old one. The timeZone and countryCode setters also accept
 * null.
 */
package com.zalrotra.d3flipclockweather.ui.setup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class InitialSetupViewModel : ViewModel() {

    val localePref = MutableLiveData<String>()
    fun setLocalePref(pref: String) {
        localePref.value = pref
    }

    val timeZone = MutableLiveData<String>()
    fun setTimeZone(x: String?) {
        timeZone.value = x
    }

    val countryCode = MutableLiveData<String>()
    fun setCountryCode(x: String?) {
        countryCode.value = x
    }

    val unitPref = MutableLiveData<String>()
    fun setUnitPref(pref: String) {
        unitPref.value = pref
    }

    val autoLocation = MutableLiveData<Boolean>()
    fun setAutoLocation(x: Boolean) {
        autoLocation.value = x
    }

    val done = MutableLiveData<Boolean>()
    fun setDone(x: Boolean) {
        done.value = x
    }

    val permissionGranted = MutableLiveData<Boolean>()
    fun setPermissionGranted(x: Boolean) {
        permissionGranted.value = x
    }

    val settingsSaved = MutableLiveData<Boolean>()
    fun setSettingsSaved(x: Boolean) {
        settingsSaved.value = x
    }
}
