/*
 * Wraps one non-null instance as a Dagger Factory and a Supplier whose get returns that same
 * object each time; of rejects null with a NullPointerException.
 */
package app.weather;

import dagger.internal.Factory;

public final class InstanceFactory<T> implements Factory<T>, Supplier<T> {
    private final T value;

    private InstanceFactory(T value) {
        this.value = value;
    }

    public static InstanceFactory of(Object value) {
        if (value == null) {
            throw new NullPointerException("instance cannot be null");
        }
        return new InstanceFactory<>(value);
    }

    @Override
    public final T get() {
        return value;
    }
}
