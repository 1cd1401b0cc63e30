package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

object TimeoutUtils {
    /**
     * Runs a blocking task on the IO pool and gives up on it (interrupting it) after timeMillis.
     */
    @JvmStatic
    suspend fun runWithTimeout(timeMillis: Long, task: Runnable) {
        withTimeoutOrNull(timeMillis) {
            runInterruptible(Dispatchers.IO) { task.run() }
        }
    }
}
