/*
 * Wraps an AlarmDao to observe, load, delete, update and insert alarms, and works out when the
 * next enabled alarm fires. Before an update or insert, it asks the dao for an alarm at the same
 * hour and minute and throws if one is found. getNextPendingAlarm turns every enabled alarm into
 * one or more candidate times and returns the earliest one strictly after now.
 */
package app.weather

import timber.log.Timber

import kotlinx.coroutines.flow.Flow
import java.util.Calendar
import kotlin.math.abs

/**
 * Concrete implementation of [AlarmDataSource].
 * It provides access to the alarm data.
 * @param dao the database access object
 */
class AlarmRepositoryImpl(private val dao: AlarmDao) : AlarmDataSource {

    override fun observeItems(): Flow<List<AlarmEntity>> {
        return dao.getAll()
    }

    override suspend fun loadItem(id: Int): AlarmEntity {
        // Throws rather than returning null, so removeItem fails before reaching the dao when the
        // id is unknown.
        return dao.getSingle(id) ?: throw Exception("the alarm does not exist")
    }

    override suspend fun removeItem(id: Int) {
        val alarm = loadItem(id)
        dao.delete(alarm)
    }

    override suspend fun saveItem(entity: AlarmEntity) {
        // The update check passes the entity's own id to getSingleByTime, while findIndex passes
        // 0.
        dao.getSingleByTime(entity.hour, entity.minute, entity.id)?.run {
            throw Exception("Duplicate alarms are found")
        }

        dao.update(entity)
    }

    override suspend fun findIndex(entity: AlarmEntity): Int {
        dao.getSingleByTime(entity.hour, entity.minute, 0)?.run {
            throw Exception("Duplicate alarms are found")
        }

        // The dao's Long insert result is narrowed to Int.
        return  dao.insert(entity).toInt()
    }

    /*
    Get the earliest upcoming scheduled alarm time.
    @return Calendar The nearest scheduled time after now, or null if there is none.
     */
    suspend fun getNextPendingAlarm(): Calendar? {
        // This snapshot is taken once and used both to roll one-off alarms forward and to filter
        // the candidates at the end.
        val currentDateTime = Calendar.getInstance()
        val currentHour = currentDateTime[Calendar.HOUR_OF_DAY]
        val currentMinute = currentDateTime[Calendar.MINUTE]
        val currentInMillis = currentDateTime.timeInMillis
        val result: ArrayList<Calendar> = arrayListOf()

        dao.getAllAlarms().filter{ it.isEnabled }.forEach { entity ->
            Timber.d("scheduled alarm: $entity")
            var scheduledDateTime = Calendar.getInstance()
            scheduledDateTime.apply {
                set(Calendar.HOUR_OF_DAY, entity.hour)
                set(Calendar.MINUTE, entity.minute)
                set(Calendar.SECOND,0)
                set(Calendar.MILLISECOND, 0)
            }

            // A null or empty days value means a one-off alarm. It is set for today, or for
            // tomorrow if that minute has already been reached. With now at 14:30, an alarm at
            // 14:30 moves to tomorrow, but one at 14:31 stays today.
            if (entity.days.isNullOrEmpty()) {
                if (currentHour > entity.hour
                    || currentHour == entity.hour
                    && currentMinute >= entity.minute
                ) {
                    scheduledDateTime.add(Calendar.DATE, 1)
                }

                result.add(scheduledDateTime)

            } else {
                // Tokens must be exact two-letter codes. Any other token, including one with a
                // space after a comma, throws "invalid day" and aborts the whole lookup.
                val days = entity.days.split(",")

                days.forEach {
                    val scheduledDay = when (it) {
                        "Su" -> Calendar.SUNDAY
                        "Mo" -> Calendar.MONDAY
                        "Tu" -> Calendar.TUESDAY
                        "We" -> Calendar.WEDNESDAY
                        "Th" -> Calendar.THURSDAY
                        "Fr" -> Calendar.FRIDAY
                        "Sa" -> Calendar.SATURDAY
                        else -> throw Exception("invalid day")
                    }
                    var scheduledDateTime = Calendar.getInstance()

                    if (scheduledDateTime[Calendar.DAY_OF_WEEK] != scheduledDay) {
                        // This counts days forward to the target weekday. For today Friday (6) and
                        // target Monday (2), (2 - 6 + 7) % 7 = 3 days ahead.
                        val toAdd =
                            (scheduledDay - scheduledDateTime[Calendar.DAY_OF_WEEK] + 7) % 7
                        scheduledDateTime.add(Calendar.DATE, toAdd)

                    } else {
                        // On the same weekday, times are compared in minutes since midnight, read
                        // from this new Calendar. An equal minute counts as passed.
                        val scheduledHourMinutes = entity.hour * 60 + entity.minute
                        val currentHourMinutes =
                            scheduledDateTime[Calendar.HOUR_OF_DAY] * 60 + scheduledDateTime[Calendar.MINUTE]

                        // The time has already passed today, so use the same day next week
                        if (scheduledHourMinutes <= currentHourMinutes) {
                            scheduledDateTime.add(Calendar.DATE, 7)
                        }
                    }

                    // The time is set after the date shift, and seconds and milliseconds are
                    // zeroed.
                    scheduledDateTime.apply {
                        set(Calendar.HOUR_OF_DAY, entity.hour)
                        set(Calendar.MINUTE, entity.minute)
                        set(Calendar.SECOND,0)
                        set(Calendar.MILLISECOND, 0)
                    }

                    result.add(scheduledDateTime)
                }
            }
        }

        // Nearest scheduled time after now
        result.filter { it.timeInMillis > currentInMillis }.minByOrNull {
            // The filter has already removed past times, so abs is just the distance ahead.
            // minByOrNull yields null when no candidate remains, which falls through to return
            // null.
            abs(it.timeInMillis - currentInMillis)
        }?.also {
            return it
        }

        return null
    }
}
