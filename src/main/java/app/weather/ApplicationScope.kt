package app.weather

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The scope of work that belongs to the whole app rather than to one screen: it lives as long as
 * the process, and one failing job doesn't cancel the others.
 */
object ApplicationScope : CoroutineScope {

    /** CPU work that is no screen's: the default pool. */
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    override val coroutineContext: CoroutineContext = SupervisorJob() + defaultDispatcher
}
