/*
 * Tracks Glide lifecycle listeners and relays lifecycle state to them. dispatchStart, dispatchStop
 * and dispatchDestroy update the flags and notify every registered listener. addListener
 * immediately calls onDestroy, onStart or onStop to match the state at the time of registration.
 */
package app.weather;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

final class LifecycleListenerSet implements Lifecycle {
    /**
     * Weak keys let listeners that are no longer referenced elsewhere drop out without a
     * removeListener call.
     */
    private final Set<LifecycleListener> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean isStarted;
    private boolean isDestroyed;

    final void dispatchDestroy() {
        isDestroyed = true;
        // Iterates a snapshot so that callbacks can add or remove listeners without a concurrent
        // modification error.
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public final void addListener(@NonNull LifecycleListener lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
        // Destroyed takes precedence over started, so a late listener on a destroyed lifecycle
        // only receives onDestroy.
        if (isDestroyed) {
            lifecycleListener.onDestroy();
        } else if (isStarted) {
            lifecycleListener.onStart();
        } else {
            lifecycleListener.onStop();
        }
    }

    final void dispatchStart() {
        isStarted = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public final void removeListener(@NonNull LifecycleListener lifecycleListener) {
        this.lifecycleListeners.remove(lifecycleListener);
    }

    final void dispatchStop() {
        isStarted = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }
}
