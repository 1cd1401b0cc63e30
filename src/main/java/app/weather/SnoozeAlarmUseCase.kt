package app.weather

import com.zalrotra.alarm.service.AlarmSoundPlayer

/**
 * Silences a ringing alarm and rings it again after its repeat interval (ten minutes when it has
 * none).
 */
class SnoozeAlarmUseCase(
    private val scheduler: AlarmScheduler,
    private val player: AlarmSoundPlayer
) {
    fun execute(alarm: AlarmItem) {
        player.stop()
        val minutes = if (alarm.repeatIntervalMinutes > 0) alarm.repeatIntervalMinutes else 10
        scheduler.snooze(alarm, minutes)
    }
}
