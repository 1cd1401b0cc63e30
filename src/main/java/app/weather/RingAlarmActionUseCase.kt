package app.weather

import android.net.Uri
import com.zalrotra.alarm.service.AlarmSoundPlayer

/**
 * Starts the alarm sound; a null ringtone plays the device's default alarm sound.
 */
class RingAlarmActionUseCase(private val player: AlarmSoundPlayer) {
    fun execute(ringtoneUri: Uri?) {
        player.play(ringtoneUri)
    }
}
