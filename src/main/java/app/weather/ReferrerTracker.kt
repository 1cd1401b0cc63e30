/*
 * Fetches the app's install referrer, guarded by a boolean flag in a private shared-preferences
 * file. fetchReferrer opens an InstallReferrerClient connection only while that flag is unset, and
 * hands the client and the caller's callback to a ReferrerConnectionListener. markReferrerUpdated
 * sets the flag, so any fetchReferrer call after it does nothing.
 */
package app.weather

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient

object ReferrerTracker {
    interface ReferrerCallback {
        fun onReferrerReceived(referrerUrl: String?)
    }

    @JvmStatic
    fun markReferrerUpdated() {
        val pref = AppContext.applicationContext().getSharedPreferences(
            "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        editor.putBoolean("is_referrer_updated", true).apply()
    }

    @JvmStatic
    fun fetchReferrer(callback: ReferrerReceiver) {
        val pref = AppContext.applicationContext().getSharedPreferences(
            "com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE
        )

        if (!pref.getBoolean("is_referrer_updated", false)) {
            val referrerClient: InstallReferrerClient =
                InstallReferrerClient.newBuilder(AppContext.applicationContext()).build()
            val listener = ReferrerConnectionListener(referrerClient, callback)

            try {
                // An exception from starting the connection is swallowed here, so in that case
                // this method never invokes the callback.
                referrerClient.startConnection(listener)
            } catch (e: Exception) {

            }
        }
    }
}
