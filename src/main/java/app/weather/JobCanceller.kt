/*
 * A callback that cancels the held job and ignores the passed Throwable.
 */
package app.weather

import kotlin.jvm.internal.Lambda

internal class JobCanceller(private val job: Cancellable) : Lambda<Unit>(1), (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        job.cancel()
    }
}
