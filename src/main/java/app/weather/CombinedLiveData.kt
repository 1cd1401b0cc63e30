package app.weather

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A value computed from two LiveData sources, again each time either of them changes.
 */
class CombinedLiveData<A, B, R>(
    first: LiveData<A>,
    second: LiveData<B>,
    private val combine: (A?, B?) -> R
) : MediatorLiveData<R>() {

    init {
        addSource(first) { value = combine(it, second.value) }
        addSource(second) { value = combine(first.value, it) }
    }
}
