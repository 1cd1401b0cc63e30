/*
 * Caches a user id that is read once from the default shared preferences under a fixed key.
 * getUserID loads on demand if initStore was skipped, then returns the cached value under the read
 * lock. A volatile flag checked before the write lock keeps loading to a single read.
 */
package app.weather

import android.preference.PreferenceManager
import android.util.Log
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.jvm.Volatile

object UserIdStore {
    private val TAG = UserIdStore::class.java.simpleName

    private val lock = ReentrantReadWriteLock()
    @Volatile
    private var isLoaded = false
    private var userId: String? = null

    fun initStore() {
        loadUserId()
    }

    fun getUserID(): String? {
        if (!isLoaded) {
            Log.w(TAG, "initStore should have been called before calling setUserID")
            loadUserId()
        }

        lock.readLock().withLock {
            return userId
        }
    }

    private fun loadUserId() {
        if (isLoaded) {
            return
        }

        // The flag is checked again under the write lock, so a thread that passed the outer check
        // while another was loading waits here, then skips the second read.
        lock.writeLock().withLock {
            if (!isLoaded) {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplicationContext())
                userId = sharedPref.getString("com.facebook.appevents.AnalyticsUserIDStore.userID", null)
                isLoaded = true
            }
        }
    }

    fun startUserIdRefresh() {
        if (isLoaded) {
            return
        }

        AnalyticsLogger.getExecutor().execute(UserIdRunnable(0))
    }
}
