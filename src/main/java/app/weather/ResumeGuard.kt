/*
 * Holds a cancellation cause together with a one-shot flag. tryResume atomically changes _resumed
 * from 0 to 1, so only the first caller gets true. When no cause is given, a CancellationException
 * naming the continuation is used.
 */
package app.weather

import kotlin.coroutines.Continuation
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

@Suppress("PrivatePropertyName")
internal class ResumeGuard(continuation: Continuation<*>, cause: Throwable?, handled: Boolean)
    : ResumeBase(handled, cause ?: CancellationException("Continuation $continuation was cancelled normally")) {

    companion object {
        private val resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeGuard::class.java, "_resumed")
    }

    @Volatile
    private var _resumed: Int = 0

    fun tryResume(): Boolean = resumedUpdater.compareAndSet(this, 0, 1)
}
