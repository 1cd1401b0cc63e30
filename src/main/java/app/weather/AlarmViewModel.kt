package app.weather

import timber.log.Timber

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.alarm.data.AppDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AlarmViewModel(
    private val sActiveAlarmSetter: ActiveAlarmsManager,
    private val sAlarmRecordReader: AlarmRecordReader,
    private val sAlarmStore: AlarmStore,
    private val sAlarmEditor: AlarmEditor,
    private val sAlarmRecurrenceStore: AlarmRecurrenceStore,
    private val sAlarmListUseCase: AlarmListUseCase,
    private val appSettings: AppSettings
) : ViewModel() {

    // data
    val alarms = MutableLiveData<Resource2<List<AlarmModel>>>()
    val is24HourFormat = MutableLiveData<Boolean>()
    val selectedAlarm = MutableLiveData<AlarmRingtone>()
    val alarmNames = MutableLiveData<List<String>>()
    val alarmName = MutableLiveData<String>()
    val isAlarmEnabled = MutableLiveData<Boolean>()
    val isSnoozeEnabled = MutableLiveData<Boolean>()

    // events
    val timeChanged = MutableLiveData<Boolean>()
    val displayTime = MutableLiveData<String>()
    private val cancelAlarmEvent = MutableLiveData<Event<Unit>>()
    val displayHour = MutableLiveData<Int>()
    val displayMinute = MutableLiveData<Int>()
    val saveAlarmEvent = MutableLiveData<Event<Unit>>()
    val snoozeIntervalEvent = MutableLiveData<Event<Int>>()
    val snoozeDuration = MutableLiveData<Event<Int>>()
    val setAlarmEvent = MutableLiveData<Event<AlarmRingtone>>()

    init {
        Timber.d("the " + AlarmViewModel::class.java.name + " instance is " + this)

        viewModelScope.launch {
            // Throws if the result carries no data, and that also stops the list below from
            // loading. Until this value is set, formatTime falls back to 12-hour output.
            is24HourFormat.value = sActiveAlarmSetter(Unit).data!!

            alarms.value = Resource2.Loading

            // collectLatest suspends for the life of viewModelScope, so this coroutine ends only
            // when the ViewModel is cleared. Each emission replaces the list.
            sAlarmListUseCase(Unit).collectLatest {
                alarms.value = it
            }
        }

        displayHour.value = 0
        displayMinute.value = 0
    }

    fun save() {
        // Throws if setSelectedAlarm has not been called first.
        setAlarmEvent.value = Event(selectedAlarm.value!!)
    }

    fun setSelectedAlarm(alarm: AlarmRingtone) {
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
        timeChanged.value = true
    }

    /**
     * Returns [hour, minute]. Missing values read as 0.
     */
    fun getDisplayHourMinute(): Array<Int> {
        return arrayOf(displayHour.value ?: 0, displayMinute.value ?: 0)
    }

    /**
     * Only the hour and minute matter here. The date and seconds come from the current time. For
     * example, 14 and 5 give "14:05" in 24-hour mode and "02:05" otherwise, with no AM/PM marker.
     */
    fun formatTime(hour: Int, minute: Int): String {
        val c = Calendar.getInstance()
        c[Calendar.HOUR_OF_DAY] = hour
        c[Calendar.MINUTE] = minute

        // format
        return if (is24HourFormat.value == true) {
            timeFormat24Hour.format(c.timeInMillis)
        } else {
            timeFormat12Hour.format(c.timeInMillis)
        }
    }

    /**
     * These SimpleDateFormat instances are shared by every caller. SimpleDateFormat is not
     * thread-safe, so formatting relies on calls coming from one thread.
     */
    companion object {
        @SuppressLint("SimpleDateFormat")
        private val timeFormat12Hour = SimpleDateFormat("hh:mm")

        @SuppressLint("SimpleDateFormat")
        private val timeFormat24Hour = SimpleDateFormat("HH:mm")

        @SuppressLint("SimpleDateFormat")
        private val amPmFormat = SimpleDateFormat("a")

        @Volatile
        private var instance: AlarmViewModel? = null

        /**
         * Once an instance is stored, later calls return it and their context is not used. The
         * context is held by the objects built here.
         */
        fun getInstance(context: Context): AlarmViewModel {
            return instance ?: synchronized(this) {
                val rt = ActiveAlarmsManager(context, 1)
                val p = AlarmPreferences(context)
                val dao = AppDatabase.getDatabase(context).alarmDao()
                // One repository backs every use case, so they all see the same alarm data.
                val r = AlarmRepositoryImpl(dao)
                val lu = AlarmRecordReader(r)
                val s = AlarmStore(r, p)
                val ae = AlarmEditor(r, p)
                val re = AlarmRecurrenceStore(r, p)
                val le = AlarmListUseCase(r)
                val ap = AppSettings(context)
                AlarmViewModel(rt, lu, s, ae, re, le, ap).also { instance = it }
            }
        }
    }
}
