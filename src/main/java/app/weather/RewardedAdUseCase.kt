package app.weather

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Stand-in for the rewarded ad: no ad network is reached, so no ad is shown and no reward is
 * granted (the trial it would start never starts).
 */
class RewardedAdUseCase(private val activity: Activity) :
    SuspendUseCase<Unit, Boolean>(Dispatchers.Main) {

    override suspend fun execute(parameters: Unit): Boolean {
        Timber.d("[ads] rewarded ad requested by %s: no ad network, no reward", activity.localClassName)
        return false
    }
}

/** Whether the rewarded ad granted its reward; null while nothing was loaded. */
val Resource2<Boolean>.isGranted: Boolean?
    get() = unwrap()
