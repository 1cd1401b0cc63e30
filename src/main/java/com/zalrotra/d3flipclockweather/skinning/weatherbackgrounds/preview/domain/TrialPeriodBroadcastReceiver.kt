/*
 * Receiver that launches the premium trial check on a background coroutine for every broadcast,
 * whatever its action, and logs each new instance under the PremiumBackground tag.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.weather.PremiumTrialChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs the premium trial check whenever a broadcast is received.
 **/

private const val TAG = "PremiumBackground"

class TrialPeriodBroadcastReceiver : BroadcastReceiver() {

    init {
        Timber.tag(TAG).d("TrialPeriodBroadcastReceiver instance: $this")
    }

    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    override fun onReceive(context: Context, intent: Intent?) {
        // There is no goAsync here, so onReceive returns at once while the check keeps running in
        // the scope.
        scope.launch {
            PremiumTrialChecker(context).invoke(Unit)
        }
    }

}
