/*
 * Plays alarm sounds through a single MediaPlayer held in a field and reports the state through a
 * StateFlow. play calls stop first, so a new sound releases the previous player before replacing
 * it. Both methods are synchronized on the instance, so they never interleave on that field. A
 * null uri falls back to the system's default alarm sound. Any failure while setting up is logged
 * and ends in stop, which leaves the flow false.
 */
package app.weather

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import com.zalrotra.alarm.service.AlarmSoundPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Plays one sound at a time on the alarm stream, looping until stopped. isPlaying tells whether a
 * sound is playing now.
 */
class SoundPlayerImpl(context: Context) : AlarmSoundPlayer {

    /**
     * The application context lets the long-lived player avoid holding on to a caller's activity.
     */
    private val context: Context = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null
    private val playing = MutableStateFlow(false)

    @Synchronized
    override fun play(uri: Uri?) {
        stop()
        val sound = uri ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        try {
            // The field is assigned before setup, so the catch's stop() can release a half-built
            // player.
            MediaPlayer().also { mediaPlayer = it }.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(context, sound)
                isLooping = true
                // prepare() blocks until the source is ready. An unreadable source throws here and
                // lands in the catch.
                prepare()
                start()
            }
            // Set only after start() returned, so a failed setup never reports playing.
            playing.value = true
        } catch (e: Exception) {
            Timber.e(e, "cannot play $sound")
            stop()
        }
    }

    override fun isPlaying(): Flow<Boolean> = playing

    @Synchronized
    override fun stop() {
        mediaPlayer?.let {
            // stop() throws IllegalStateException on a player that never started, for example
            // after a failed prepare. runCatching lets release() still run.
            runCatching { it.stop() }
            it.release()
        }
        mediaPlayer = null
        playing.value = false
    }
}
