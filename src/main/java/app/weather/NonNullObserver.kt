/*
 * Unwraps each Event passed to onChanged and forwards its non-null content to the callback.
 */
package app.weather

import androidx.lifecycle.Observer

class NonNullObserver<T> constructor(
    private val callback: (T) -> Unit
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        (value as Event<*>?)?.getContent()?.let {
            callback.invoke(it as T)
        }
    }
}
