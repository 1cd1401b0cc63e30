/*
 * Runs locationDetector.fetch() on the IO dispatcher inside viewModelScope, then publishes the
 * result to locationData back on the launching context.
 */
package com.zalrotra.weatherinterface

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun WeatherForecastViewModel.findLocation() {
    viewModelScope.launch {
        val r = withContext(Dispatchers.IO) {
            locationDetector.fetch()
        }
        locationData.value = r
    }
}
