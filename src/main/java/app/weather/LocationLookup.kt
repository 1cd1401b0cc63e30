/*
 * Holds an optional label and offers a suspending lookup by coordinates. The lookup runs a
 * LookupTask under a timeout and returns whatever value the task placed in its ValueRef.
 */
package app.weather

import android.content.Context

class LocationLookup {
    @JvmField
    var label: String? = null

    companion object {
        @JvmStatic
        suspend fun requestWithDelay(lookup: LocationLookup, context: Context, lat: Double, lon: Double): Any? {
            val result = ValueRef<Any?>()
            // the lookup is abandoned after five seconds
            TimeoutUtils.runWithTimeout(5000L, LookupTask(result, null, context, lat, lon))
            // This is read only after runWithTimeout returns, so it is whatever the task stored
            // before then.
            return result.value
        }
    }
}
