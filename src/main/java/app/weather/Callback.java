/*
 * Listener with a single no-argument onComplete notification.
 */
package app.weather;

public interface Callback 
{
    void onComplete();
}
