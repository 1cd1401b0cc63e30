/*
 * Stores each resumed result, sets the sign bit of stateFlags, then re-enters
 * collector.onSubscription with this continuation and returns whatever that call returns to the
 * coroutine machinery.
 */
package app.weather

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SubscriptionContinuation(
    @JvmField
    val collector: SubscribedFlowCollector<Any?>,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    internal var stateCollector: SubscribedFlowCollector<Any?>? = null
    internal var result: Result<Any?> = Result.success(null)
    internal var subscription: SafeCollector<*>? = null
    internal var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Or-ing in Int.MIN_VALUE sets only the top bit, leaving the other flag bits intact.
        stateFlags = stateFlags or Int.MIN_VALUE
        return collector.onSubscription(this)
    }
}
