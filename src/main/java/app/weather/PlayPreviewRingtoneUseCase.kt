/*
 * Plays a ringtone Uri as a ten-second preview on Dispatchers.Main, calling stop before playing
 * and again after the delay.
 */
package app.weather

import android.net.Uri
import com.zalrotra.alarm.service.AlarmSoundPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class PlayPreviewRingtoneUseCase(
    private val player: AlarmSoundPlayer,
) : SuspendUseCase<Uri, Unit>(Dispatchers.Main) {
    override suspend fun execute(parameters: Uri) {
        player.stop()
        player.play(parameters)
        delay(10_000)
        player.stop()
    }
}
