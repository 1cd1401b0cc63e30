package app.weather

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * A stream that takes [P] and gives [R] values, produced on the given dispatcher; invoke wraps
 * each value as Resource2.Success.
 */
abstract class FlowUseCase<in P, R>(private val dispatcher: CoroutineDispatcher) {

    operator fun invoke(parameters: P): Flow<Resource2<R>> =
        execute(parameters).map<R, Resource2<R>> { Resource2.Success(it) }.flowOn(dispatcher)

    abstract fun execute(parameters: P): Flow<R>
}
