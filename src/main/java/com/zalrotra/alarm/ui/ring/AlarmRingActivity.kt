/*
 * Shows a ringing alarm's time and label over the lock screen and turns the screen on. The snooze
 * and stop buttons broadcast actions that are limited to this app's package. A receiver registered
 * in onCreate and unregistered in onDestroy closes the screen when "finishRingActivity" arrives.
 * The alarm is loaded by its ALARM_ID through LoadAlarmUseCase in the lifecycle scope.
 */
package com.zalrotra.alarm.ui.ring

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.weather.AlarmRepositoryImpl
import app.weather.AlarmRingActivityBinding
import app.weather.LoadAlarmUseCase
import app.weather.Resource2
import com.zalrotra.alarm.data.AppDatabase
import com.zalrotra.d3flipclockweather.premium.R
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The screen of a ringing alarm, opened from its notification with ALARM_ID. Snooze and stop are
 * sent to AlarmService, which answers with "finishRingActivity" and this screen closes.
 */
class AlarmRingActivity : AppCompatActivity() {

    private lateinit var binding: AlarmRingActivityBinding

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown over the lock screen and turns the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // These methods exist from API 27 on, and earlier releases use the window flags
            // instead.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.alarm_ring_activity)
        binding.snoozeButton.setOnClickListener { sendAction("action.SNOOZE") }
        binding.stopButton.setOnClickListener { sendAction("action.STOP") }

        val filter = IntentFilter("finishRingActivity")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered at runtime must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching it.
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(finishReceiver, filter)
        }

        // Gives 0 when the extra is missing.
        val alarmId = intent.getIntExtra("ALARM_ID", 0)
        val repository = AlarmRepositoryImpl(AppDatabase.provider.getDatabase(this).getAlarmDao())
        lifecycleScope.launch {
            val alarm = (LoadAlarmUseCase(repository).execute(alarmId) as? Resource2.Success)?.data
                ?: return@launch
            // Zero-padded to two digits. Example: hour 7 and minute 5 show "07:05".
            binding.timeText.text = String.format(Locale.getDefault(), "%02d:%02d", alarm.hour, alarm.minute)
            // A null or empty label falls back to the generic alarm title.
            binding.labelText.text = alarm.label?.takeIf { it.isNotEmpty() } ?: getString(R.string.alarm_title)
        }
    }

    private fun sendAction(action: String) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(Intent(action).setPackage(packageName))
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(finishReceiver)
        super.onDestroy()
    }
}
