/*
 * Base for animation layers that halt on pause and restart on resume; subclasses fill in both
 * hooks, which the lifecycle library calls once the layer is registered.
 */
package net.elrilin.weather.animation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

abstract class BaseAnimation implements LifecycleObserver {
    /**
     * Runs on ON_PAUSE, not ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract void onStop();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract void onResume();

    /**
     * The layer then follows the owner's pause and resume.
     */
    final void registerLifecycle(LifecycleOwner owner) {
        // Until this is called, neither hook fires.
        owner.getLifecycle().addObserver(this);
    }
}
