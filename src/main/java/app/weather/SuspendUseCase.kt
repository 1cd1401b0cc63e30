package app.weather

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * One piece of work that takes [P] and gives [R], run on the given dispatcher; invoke wraps the
 * result as Resource2.Success.
 */
abstract class SuspendUseCase<in P, R>(private val dispatcher: CoroutineDispatcher) {

    suspend operator fun invoke(parameters: P): Resource2<R> =
        withContext(dispatcher) { Resource2.Success(execute(parameters)) }

    abstract suspend fun execute(parameters: P): R
}
