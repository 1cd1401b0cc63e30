/*
 * Holds an owner, a listener and an error so that a later run() passes the owner's outer value and
 * the error to listener.onError.
 */
package app.weather;

public final class ErrorDispatchRunnable implements Runnable {
    public final RequestOwner owner;
    public final ErrorListener listener;
    public final Throwable error;

    public ErrorDispatchRunnable(
            RequestOwner owner,
            ErrorListener listener,
            Throwable error) {
        this.owner = owner;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.onError(owner.outer, error);
    }
}
