/*
 * Boot-completed receiver that runs the premium trial check and, in parallel, reschedules each
 * stored alarm. It holds the broadcast open with goAsync until both coroutines end.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrotra.alarm.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import app.weather.AlarmListUseCase
import app.weather.AlarmRepositoryImpl
import app.weather.AlarmScheduler
import app.weather.PremiumTrialChecker

/**
 * After a device reboot, runs the premium trial check and reschedules the stored alarms
 */
class PremiumBackgroundPreviewAlarmBootBroadcastReceiver : BroadcastReceiver() {

    /**
     * SupervisorJob stops a failure in one job from cancelling the other.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action is ignored.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            // Keeps the process alive until both jobs are done.
            val pendingResult = goAsync()
            val trialCheck = scope.launch {
                PremiumTrialChecker(context).invoke(Unit)
            }
            val reschedule = scope.launch {
                val alarmScheduler = AlarmScheduler(context)
                val repository = AlarmRepositoryImpl(AppDatabase.provider.getDatabase(context).getAlarmDao())
                // Only the first emission of the alarm list is taken; unwrap may give null, in
                // which case nothing is scheduled.
                val alarms = AlarmListUseCase(repository).invoke(Unit).first().unwrap()
                alarms?.let {
                    if (it.isEmpty()) return@launch
                    // Each alarm is scheduled under its own id.
                    it.forEach { alarm ->
                        alarmScheduler.schedule(alarm, alarm.id)
                    }
                }
            }
            scope.launch {
                // finish runs only after both jobs complete, releasing the broadcast held by
                // goAsync.
                joinAll(trialCheck, reschedule)
                pendingResult.finish()
            }
        }
    }

}
