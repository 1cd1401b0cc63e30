/*
 * Registers the connectivity listener with the ConnectivityMonitor for the application context on
 * start, and unregisters it on stop; destroy does nothing.
 */
package app.weather;

import android.content.Context;

import androidx.annotation.NonNull;

final class LifecycleListenerBinder implements LifecycleListener 
{
    final LifecycleListener.ConnectivityListener listener;
    private final Context appContext;

    LifecycleListenerBinder(@NonNull Context context, @NonNull LifecycleListener.ConnectivityListener listenerArg) 
    {
        // Keeping the application context means the same context is passed to
        // ConnectivityMonitor.get in both onStart and onStop.
        appContext = context.getApplicationContext();
        listener = listenerArg;
    }

    @Override
    public final void onStart() 
    {
        ConnectivityMonitor.get(appContext).register(listener);
    }

    @Override
    public final void onStop() 
    {
        ConnectivityMonitor.get(appContext).unregister(listener);
    }

    @Override
    public final void onDestroy() 
    {
    }
}
