package app.weather

import android.os.PowerManager

/**
 * Keeps the CPU awake while an alarm rings. The lock is not reference counted, so one release
 * undoes any number of acquires.
 */
class WakeLockHolder(powerManager: PowerManager) {

    private val wakeLock: PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "d3flipclock:alarm").apply {
            setReferenceCounted(false)
        }

    fun acquire() {
        // Ten minutes at most, in case the service is never destroyed.
        wakeLock.acquire(10 * 60 * 1000L)
    }

    fun release() {
        if (wakeLock.isHeld) wakeLock.release()
    }
}
