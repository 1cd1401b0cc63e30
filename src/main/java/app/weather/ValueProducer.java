/*
 * Declares one produce method that takes no arguments and returns an Object.
 */
package app.weather;

public interface ValueProducer {
    Object produce();
}
