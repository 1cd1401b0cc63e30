/*
 * Holds the state of the alarm list and of the alarm edit form as LiveData, and turns the form
 * into stored, scheduled alarms. init reads the 24-hour flag and then follows the alarm list flow.
 * loadAlarm fills the form fields, setDisplayTime keeps hour, minute and the formatted text in
 * step, and saveAlarm reads those fields back into an AlarmItem for the store or editor use case.
 * Outcomes reach the UI as one-shot Event values. getInstance builds one shared instance whose use
 * cases all wrap a single repository and scheduler.
 */
package app.weather

import timber.log.Timber

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.alarm.data.AppDatabase
import com.zalrotra.d3flipclockweather.premium.R
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AlarmViewModel(
    private val sActiveAlarmSetter: ActiveAlarmsManager,
    private val sAlarmRecordReader: LoadAlarmUseCase,
    private val sAlarmStore: AlarmStore,
    private val sAlarmEditor: UpdateAlarmUseCase,
    private val sAlarmRecurrenceStore: AlarmRecurrenceStore,
    private val sAlarmListUseCase: AlarmListUseCase,
    private val appSettings: PreferenceStore
) : ViewModel() {

    // data
    val alarms = MutableLiveData<Resource2<List<AlarmItem>>>()
    val is24HourFormat = MutableLiveData<Boolean>()
    val selectedAlarm = MutableLiveData<DisplayItem>()
    val alarmNames = MutableLiveData<MutableList<String>>()
    val alarmName = MutableLiveData<String>()
    val isAlarmEnabled = MutableLiveData<Boolean>()
    val isSnoozeEnabled = MutableLiveData<Boolean>()
    val vibrateEnabled = MutableLiveData<Boolean>()

    // events
    val timeChanged = MutableLiveData<Boolean>()
    val displayTime = MutableLiveData<String>()
    private val cancelAlarmEvent = MutableLiveData<Event<Unit>>()
    val displayHour = MutableLiveData<Int>()
    val displayMinute = MutableLiveData<Int>()
    val saveAlarmEvent = MutableLiveData<Event<Unit>>()
    val snoozeIntervalEvent = MutableLiveData<Event<Int>>()
    val snoozeDuration = MutableLiveData<Event<Int>>()
    val setAlarmEvent = MutableLiveData<Event<DisplayItem>>()

    init {
        Timber.d("the " + AlarmViewModel::class.java.name + " instance is " + this)

        viewModelScope.launch {
            // The 24-hour flag is set before the list starts loading. Until it is set,
            // is24HourFormat is null and formatTime uses the 12-hour pattern. The `!!` throws if
            // the use case returns null data.
            is24HourFormat.value = sActiveAlarmSetter(Unit).data!!

            alarms.value = Resource2.Loading

            // collectLatest keeps this coroutine alive for the ViewModel's lifetime, and each
            // emission of the list flow replaces alarms.value.
            sAlarmListUseCase(Unit).collectLatest {
                alarms.value = it
            }
        }

        // The picker starts at 0:00 until loadAlarm or setDisplayTime supplies a time.
        displayHour.value = 0
        displayMinute.value = 0
    }

    /**
     * Fills the form from the stored alarm, or with the current time and the default alarm sound
     * for a new one (id 0).
     */
    suspend fun loadAlarm(id: Int) {
        // An id of 0 or below skips the lookup. A lookup that is not a Resource2.Success also
        // yields null, so the form gets the same defaults as a new alarm.
        val alarm = if (id > 0) (sAlarmRecordReader.execute(id) as? Resource2.Success)?.data else null
        val now = Calendar.getInstance()
        setDisplayTime(alarm?.hour ?: now[Calendar.HOUR_OF_DAY], alarm?.minute ?: now[Calendar.MINUTE])
        // setDisplayTime has just set timeChanged to true; this resets it to false for a new
        // alarm.
        timeChanged.value = alarm != null
        alarmName.value = alarm?.label ?: ""
        isAlarmEnabled.value = alarm?.isEnabled ?: true
        vibrateEnabled.value = alarm?.vibrate ?: false
        // Holds the alarm's day codes, or an empty list for a new alarm; saveAlarm reads this list
        // back into days.
        alarmNames.value = alarm?.days.orEmpty().toMutableList()
        selectedAlarm.value = DisplayItem(
            alarm?.ringtoneUri ?: Settings.System.DEFAULT_ALARM_ALERT_URI,
            alarm?.title ?: "alarm_default_sound"
        )
    }

    /**
     * Stores the form as the alarm [id] (0 adds a new one) and sets it. A clash with another
     * alarm's time posts the error message on snoozeIntervalEvent; success posts saveAlarmEvent.
     */
    suspend fun saveAlarm(id: Int) {
        // Destructuring works on Array<Int> through component1 and component2, giving hour first.
        val (hour, minute) = getDisplayHourMinute()
        val alarm = AlarmItem(
            id = id,
            hour = hour,
            minute = minute,
            isEnabled = isAlarmEnabled.value ?: true,
            vibrate = vibrateEnabled.value ?: false,
            ringtoneUri = selectedAlarm.value?.uri,
            repeatIntervalMinutes = 0,
            title = selectedAlarm.value?.title,
            label = alarmName.value,
            days = alarmNames.value?.let { days -> DAY_CODES.filter { it in days } }
        )
        // Any exception thrown by either use case ends in the same duplicate-time message below.
        val result = runCatching {
            if (id > 0) sAlarmEditor(alarm) else sAlarmStore(alarm)
        }
        if (result.isSuccess) {
            saveAlarmEvent.value = Event(Unit)
        } else {
            Timber.e(result.exceptionOrNull(), "[alrm] save failed")
            snoozeIntervalEvent.value = Event(R.string.alarm_duplicate_time)
        }
    }

    /** Rings the stored alarm [id] at once, as if its time had come. */
    suspend fun testAlarm(id: Int) {
        // A failed or missing lookup returns early, with nothing scheduled and no event posted.
        val alarm = (sAlarmRecordReader.execute(id) as? Resource2.Success)?.data ?: return
        sAlarmEditor.scheduler.snooze(alarm, 0)
        saveAlarmEvent.value = Event(Unit)
    }

    /** Turns a listed alarm on or off. */
    suspend fun setAlarmEnabled(alarm: AlarmItem, enabled: Boolean) {
        // Failures are only logged, and no event is posted to the UI.
        runCatching { sAlarmEditor(alarm.copy(isEnabled = enabled)) }
            .onFailure { Timber.e(it, "[alrm] update failed") }
    }

    suspend fun deleteAlarm(id: Int) {
        // Deletion goes through AlarmRecurrenceStore, which holds both the repository and the
        // scheduler; failures are only logged.
        runCatching { sAlarmRecurrenceStore(id) }
            .onFailure { Timber.e(it, "[alrm] delete failed") }
    }

    fun save() {
        // The `!!` throws if no sound has been selected yet; loadAlarm always sets one.
        setAlarmEvent.value = Event(selectedAlarm.value!!)
    }

    fun setSelectedAlarm(alarm: DisplayItem) {
        selectedAlarm.value = alarm
    }

    fun requestDuration(duration: Int) {
        this.snoozeDuration.value = Event(duration)
    }

    fun setDisplayTime(hour: Int, minute: Int) {
        Timber.d("[alrm] setting display time to $hour:$minute")
        displayHour.value = hour
        displayMinute.value = minute
        displayTime.value = formatTime(hour, minute)
        // timeChanged becomes true on every call, including the one made from loadAlarm.
        timeChanged.value = true
    }

    fun getDisplayHourMinute(): Array<Int> {
        // Missing values fall back to 0, so the array always has two entries, hour first.
        return arrayOf(displayHour.value ?: 0, displayMinute.value ?: 0)
    }

    fun formatTime(hour: Int, minute: Int): String {
        // Only hour and minute are replaced on the current calendar; the date does not affect
        // either pattern.
        val c = Calendar.getInstance()
        c[Calendar.HOUR_OF_DAY] = hour
        c[Calendar.MINUTE] = minute

        // format
        return if (is24HourFormat.value == true) {
            // For example, 13:05 gives "13:05" with HH:mm and "01:05" with hh:mm. The AM/PM marker
            // comes separately from getAmPmFormat.
            timeFormat24Hour.format(c.timeInMillis)
        } else {
            timeFormat12Hour.format(c.timeInMillis)
        }
    }

    companion object {
        /** Day codes in the order the week is shown, the order days are stored in. */
        private val DAY_CODES = listOf("Su", "Mo", "Tu", "We", "Th", "Fr", "Sa")

        @SuppressLint("SimpleDateFormat")
        private val timeFormat12Hour = SimpleDateFormat("hh:mm")

        @SuppressLint("SimpleDateFormat")
        private val timeFormat24Hour = SimpleDateFormat("HH:mm")

        @SuppressLint("SimpleDateFormat")
        private val amPmFormat = SimpleDateFormat("a")

        @Volatile
        private var instance: AlarmViewModel? = null

        @JvmStatic
        fun getAmPmFormat(): SimpleDateFormat = amPmFormat

        fun getInstance(context: Context): AlarmViewModel {
            // @Volatile makes a published instance visible to other threads. The second check
            // inside synchronized stops two threads that both saw null from each building an
            // instance.
            return instance ?: synchronized(this) {
                instance?.let { return it }
                val rt = ActiveAlarmsManager(context)
                val p = AlarmScheduler(context)
                val dao = AppDatabase.provider.getDatabase(context).getAlarmDao()
                // The store, editor, recurrence and load use cases all share this repository, and
                // those that schedule share scheduler p.
                val r = AlarmRepositoryImpl(dao)
                val lu = LoadAlarmUseCase(r)
                val s = AlarmStore(r, p)
                val ae = UpdateAlarmUseCase(r, p)
                val re = AlarmRecurrenceStore(r, p)
                val le = AlarmListUseCase(r)
                val ap = PreferenceStore.getInstance()
                AlarmViewModel(rt, lu, s, ae, re, le, ap).also { instance = it }
            }
        }
    }
}
