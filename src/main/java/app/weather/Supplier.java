/*
 * Declares a generic get method that takes no arguments and returns a T.
 */
package app.weather;

public interface Supplier<T> {
    T get();
}
