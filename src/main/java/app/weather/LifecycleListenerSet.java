package app.weather;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Weak keys let a listener that nothing else references drop out without removeListener.
 */
final class LifecycleListenerSet implements LifecycleObserver2 {
    private final Set<LifecycleListener2> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener2, Boolean>());
    private boolean isStarted;
    private boolean isDestroyed;

    final void dispatchDestroy() {
        isDestroyed = true;
        // Iterates a copy so a listener can add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        for (LifecycleListener2 lifecycleListener : ListCopier.copyOf(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public final void addListener(@NonNull LifecycleListener2 lifecycleListener) {
        // A new listener receives the current state at once. Before any start it gets onStop.
        lifecycleListeners.add(lifecycleListener);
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
        for (LifecycleListener2 lifecycleListener : ListCopier.copyOf(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public final void removeListener(@NonNull LifecycleListener2 lifecycleListener) {
        this.lifecycleListeners.remove(lifecycleListener);
    }

    final void dispatchStop() {
        isStarted = false;
        for (LifecycleListener2 lifecycleListener : ListCopier.copyOf(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }
}
