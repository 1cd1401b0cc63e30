package app.weather;

/**
 * The result that ResultCallback.onComplete hands over.
 */
public interface CallbackResult {
}
