/*
 * Returns the next pending alarm time synchronously. runBlocking holds the calling thread while
 * the repository query runs on Dispatchers.IO, then the result is logged at error level through
 * Timber.
 */
package app.weather

import timber.log.Timber

import android.content.Context
import com.zalrotra.alarm.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Calendar

object GetNextPendingAlarmUseCase {
    fun execute(
        context: Context
    ): Calendar? {
        return runBlocking {
            val repository: AlarmRepositoryImpl = AlarmRepositoryImpl(AppDatabase.provider.getDatabase(context).getAlarmDao())
            val nextAlarmTime = withContext(
                Dispatchers.IO
            )
            {
                repository.getNextPendingAlarm()
            }
            Timber.e("next scheduled alarm: $nextAlarmTime")
            return@runBlocking nextAlarmTime
        }
    }
}
