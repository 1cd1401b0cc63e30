/*
 * Plays a loaded alarm as a service and handles the snooze and stop actions from its notification.
 * onCreate builds the use cases over the shared database and sound player, takes the wake lock and
 * registers an inner receiver for both actions, and onDestroy undoes each of these. Each start
 * command loads the alarm named by ALARM_ID on a background coroutine, keeps it in currentAlarm,
 * then shows the notification, rings and vibrates. The receiver reads currentAlarm on the main
 * thread to snooze or stop it.
 */
package com.zalrotra.alarm.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Toast
import app.weather.AlarmItem
import app.weather.AlarmNotifier
import app.weather.AlarmRepositoryImpl
import app.weather.AlarmScheduler
import app.weather.CancelAlarmUseCase
import app.weather.LoadAlarmUseCase
import app.weather.RingAlarmActionUseCase
import app.weather.Resource2
import app.weather.SnoozeAlarmUseCase
import app.weather.UpdateAlarmUseCase
import app.weather.WakeLockHolder
import com.zalrotra.alarm.data.AppDatabase
import com.zalrotra.d3flipclockweather.premium.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AlarmService : Service() {

    private lateinit var notification: AlarmNotifier
    private lateinit var wakelocks: WakeLockHolder
    private lateinit var updateAlarmUseCase: UpdateAlarmUseCase
    private lateinit var loadAlarmUseCase: LoadAlarmUseCase
    private lateinit var cancelAlarmUseCase: CancelAlarmUseCase
    private lateinit var ringAlarmActionUseCase: RingAlarmActionUseCase
    private lateinit var snoozeAlarmUseCase: SnoozeAlarmUseCase
    private lateinit var vibrator: Vibrator

    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private var actionReceiver: AlarmActionReceiver? = null
    /**
     * Written by the start-command coroutine and read by the action receiver; while it is null, an
     * action only cancels vibration, broadcasts and leaves the foreground.
     */
    private var currentAlarm: AlarmItem? = null

    companion object {
        const val defaultAlarmId = 0

    }

    private fun vibrateAlarm(vibrate: Boolean) {
        if (vibrate) {
            // Timings alternate off and on, starting with off: 0 ms wait, 400 ms buzz, 800 ms
            // pause, 600 ms buzz, and so on up to a final 1000 ms buzz, giving one cycle of 5200
            // ms.
            val pattern = longArrayOf(
                0, 400, 800, 600, 800, 800, 800, 1000
            )
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeat index 0 loops the whole pattern from its start until vibrator.cancel()
                // runs in the action receiver or in onDestroy.
                val vibrationEffect = VibrationEffect.createWaveform(pattern, 0)
                vibrator.vibrate(vibrationEffect)
            } else {
                vibrator.vibrate(pattern, 0)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Initialize dependencies
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notification = AlarmNotifier(this, notificationManager)

        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakelocks = WakeLockHolder(powerManager)

        val scheduler = AlarmScheduler(this)
        val player = AlarmSoundPlayer.provider.getPlayer(this)

        // We need a repository for the use case
        val repository = AlarmRepositoryImpl(AppDatabase.provider.getDatabase(this).getAlarmDao())
        updateAlarmUseCase = UpdateAlarmUseCase(repository, scheduler)
        loadAlarmUseCase = LoadAlarmUseCase(repository)
        cancelAlarmUseCase = CancelAlarmUseCase(player)
        ringAlarmActionUseCase = RingAlarmActionUseCase(player)
        snoozeAlarmUseCase = SnoozeAlarmUseCase(scheduler, player)

        // Acquired once per service instance and released in onDestroy, so the two calls stay
        // paired.
        wakelocks.acquire()

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Register broadcast receiver for notification actions
        actionReceiver = AlarmActionReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("action.SNOOZE")
            addAction("action.STOP")
        }
        // From API 33 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED lets
        // only broadcasts from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(actionReceiver, intentFilter)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        // Cleanup
        vibrator.cancel()
        notification.cancelAllNotifications()
        actionReceiver?.let { unregisterReceiver(it) }
        wakelocks.release()
        super.onDestroy()
    }

    /**
     * A null intent, which the system passes when it restarts a sticky service, skips all of the
     * work.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            scope.launch {
                val alarmId = it.getIntExtra("ALARM_ID", defaultAlarmId)
                // A missing extra gives 0, and any result other than a Success with data ends the
                // coroutine before anything is shown or played.
                val alarm = (loadAlarmUseCase.execute(alarmId) as? Resource2.Success)?.data ?: return@launch
                currentAlarm = alarm

                // Create notification channel and show notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose ID already exists does not reset it, so repeating
                    // this on every start keeps the existing channel.
                    val channel = NotificationChannel(
                        "action.ALARM_CHANNEL", "Alarm", NotificationManager.IMPORTANCE_HIGH
                    )
                    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                }

                notification.showAlarmNotification(this@AlarmService, currentAlarm!!)

                // Ring the alarm
                ringAlarmActionUseCase.execute(currentAlarm!!.ringtoneUri)

                // Vibrate the device
                vibrateAlarm(currentAlarm!!.vibrate)
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null intent above is handled.
        return START_STICKY
    }

    @SuppressLint("MissingPermission")
    inner class AlarmActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            scope.launch(Dispatchers.Main) { // the toasts below need the main thread
                when (intent.action) {
                    "action.SNOOZE" -> {
                        currentAlarm?.let {
                            snoozeAlarmUseCase.execute(it)
                            Toast.makeText(context, R.string.alarm_snooze_message, Toast.LENGTH_LONG).show()
                        }
                    }
                    "action.STOP" -> {
                        currentAlarm?.let {
                            cancelAlarmUseCase.execute(it)
                            Toast.makeText(context, R.string.btnCancel, Toast.LENGTH_LONG).show()
                            // Only a one-time alarm is switched off and saved after stopping; a
                            // repeating alarm keeps its enabled flag.
                            if (!currentAlarm!!.isRepeating) {
                                updateAlarmUseCase.execute(currentAlarm!!.copy(isEnabled = false))
                            }
                        }
                    }
                }
                vibrator.cancel()

                // Sent after either action, even when currentAlarm is null.
                sendBroadcast(Intent("finishRingActivity"))

                // Passing true removes the notification together with the foreground state.
                stopForeground(true)
            }
        }
    }
}
