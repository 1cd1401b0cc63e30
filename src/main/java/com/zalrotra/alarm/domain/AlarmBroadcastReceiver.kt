package com.zalrotra.alarm.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.weather.AlarmRepositoryImpl
import app.weather.AlarmScheduler
import timber.log.Timber
import app.weather.LoadAlarmUseCase
import app.weather.PermissionChecker
import app.weather.Resource2
import com.zalrotra.alarm.data.AppDatabase
import com.zalrotra.alarm.service.AlarmService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AlarmBroadcastReceiver : BroadcastReceiver() {
    /**
     * SupervisorJob keeps one failed launch from cancelling this scope for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        Timber.e("AlarmBroadcastReceiver instance: $this")
    }

    companion object {
        const val defaultAlarmId = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Initialize dependencies

        val scheduler = AlarmScheduler(context)
        val repository = AlarmRepositoryImpl(AppDatabase.provider.getDatabase(context).getAlarmDao())
        val loadAlarmUseCase = LoadAlarmUseCase(repository)

        // Without the permission the broadcast is dropped. Nothing is rescheduled and no service
        // is started.
        if(!PermissionChecker.isGranted(context)) {
            return
        }

        // Use a coroutine for asynchronous operations
        scope.launch {
            val alarmId = intent.getIntExtra("ALARM_ID", defaultAlarmId)
            if (intent.getBooleanExtra("ALARM_RECURRING", false)) {
                // Returns if the load is not a Success or its data is null, and that ends this
                // launch.
                val alarm = (loadAlarmUseCase.execute(alarmId) as? Resource2.Success)?.data
                    ?: return@launch

                // Reschedule the recurring alarm
                scheduler.schedule(alarm, alarmId)
                // The scheduler does not set a disabled alarm again, and it does not ring.
                if (!alarm.isEnabled) return@launch

                // Check if the alarm should ring today
                val alarmDays = intent.getStringArrayListExtra("ALARM_DAYS")
                // Two-letter English day name: for example, Monday gives "Mo". ALARM_DAYS entries
                // must use the same form.
                val today =
                    SimpleDateFormat("EEE", Locale.ENGLISH).format(Date()).take(2)
                if (alarmDays == null || !alarmDays.contains(today)) {
                    return@launch
                }
            }

            // Start the AlarmService to handle the next step of the alarm
            if(alarmId <= 0) return@launch
            // Ids of 0 or below, including the default for a missing extra, have already returned
            // above.
            val serviceIntent = Intent(context, AlarmService::class.java)
            serviceIntent.putExtra("ALARM_ID", alarmId)
            // Uses startForegroundService on API 26 and later. If the start throws, startService
            // is tried once more.
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            }.onFailure {
                // Fall back to a plain start when the first attempt fails
                context.startService(serviceIntent)
            }
        }
    }
}
