/*
 * Base for interstitial ad wrappers that observe a lifecycle; on every resume it computes a
 * diffLoad value from the current clock and logs it.
 */
package net.elrilin.ads.share

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber
import java.util.concurrent.TimeUnit

abstract class BaseInterstitialAd : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        val diffLoad = System.currentTimeMillis() - 0
        Timber.d("[AD-INT] diffLoad $diffLoad")
        TimeUnit.MINUTES
    }
}
