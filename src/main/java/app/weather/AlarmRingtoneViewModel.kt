/*
 * Loads the device's alarm sounds off the main thread into ringtones, tracks which one is chosen
 * and previews it through the sound player. Each selection cancels the previous preview job before
 * starting a new one, and clearRingtone stops both the job and the player. previewPlayerState
 * mirrors the player's playing flow, and the row binding reads it together with the selection to
 * animate icons. getInstance hands out one process-wide instance.
 */
package app.weather

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.zalrotra.alarm.service.AlarmSoundPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ringtone picker's state: the device's alarm sounds (the default alarm sound first), the one
 * chosen, and whether its preview is playing.
 */
class AlarmRingtoneViewModel(
    context: Context,
    private val player: AlarmSoundPlayer
) : ViewModel() {

    /**
     * Only the application context is kept, so the shared instance does not hold on to a screen.
     */
    private val context: Context = context.applicationContext
    private val playPreview = PlayPreviewRingtoneUseCase(player)
    /**
     * The running preview, if any, kept so it can be cancelled before the next one starts.
     */
    private var previewJob: Job? = null

    private val selectedRingtone = MutableLiveData<DisplayItem?>()
    val ringtones = MutableLiveData<List<DisplayItem>>()
    val previewPlayerState: LiveData<Boolean> = player.isPlaying().asLiveData()

    fun getSelectedRingtone(): LiveData<DisplayItem?> = selectedRingtone

    /** Lists the alarm sounds and selects the one with [uri], if any. */
    fun loadRingtone(uri: String?) {
        viewModelScope.launch {
            // The cursor query runs on the IO pool, and the assignments after it run back on the
            // scope's main dispatcher.
            val list = withContext(Dispatchers.IO) { queryRingtones() }
            ringtones.value = list
            // Matches on the URI's string form. A null uri, or one that is not in the list, leaves
            // nothing selected.
            selectedRingtone.value = list.firstOrNull { it.uri.toString() == uri }
        }
    }

    /** Selects a sound and plays it for a few seconds. */
    fun selectRingtone(item: DisplayItem) {
        selectedRingtone.value = item
        previewJob?.cancel()
        previewJob = viewModelScope.launch { playPreview(item.uri) }
    }

    /** Stops the preview and forgets the selection. */
    fun clearRingtone() {
        previewJob?.cancel()
        player.stop()
        selectedRingtone.value = null
    }

    private fun queryRingtones(): List<DisplayItem> {
        // The title here is a string key rather than display text; the row binding passes titles
        // to bindTitleFromKey.
        val result = arrayListOf(DisplayItem(Settings.System.DEFAULT_ALARM_ALERT_URI, "alarm_default_sound"))
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_ALARM)
        // A failing query is swallowed, and the list then holds the default entry plus any rows
        // read before the failure.
        runCatching {
            manager.cursor.use { cursor ->
                while (cursor.moveToNext()) {
                    val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                    // Each URI is looked up by the cursor's current row position.
                    val uri: Uri = manager.getRingtoneUri(cursor.position)
                    result.add(DisplayItem(uri, title))
                }
            }
        }
        return result
    }

    companion object {
        @Volatile
        private var instance: AlarmRingtoneViewModel? = null

        fun getInstance(context: Context): AlarmRingtoneViewModel {
            // Double-checked locking: once the instance is set, the volatile read skips the lock,
            // and the second check inside the lock stops two threads from each creating one. Only
            // the first caller's context is used.
            return instance ?: synchronized(this) {
                instance ?: AlarmRingtoneViewModel(context, AlarmSoundPlayer.provider.getPlayer(context))
                    .also { instance = it }
            }
        }
    }
}
