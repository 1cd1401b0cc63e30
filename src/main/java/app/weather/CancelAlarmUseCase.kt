package app.weather

import com.zalrotra.alarm.service.AlarmSoundPlayer

/**
 * Stops a ringing alarm's sound. Its next regular time stays set.
 */
class CancelAlarmUseCase(private val player: AlarmSoundPlayer) {
    fun execute(alarm: AlarmItem) {
        player.stop()
    }
}
