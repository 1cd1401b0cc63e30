/*
 * Lazily builds and caches one activity-scoped dependency component for an activity, using Hilt's
 * generated builder. getComponent uses double-checked locking, so at most one component is created
 * per holder, even when threads race. createComponent first checks that the Application implements
 * Provider, then builds the component from an entry point reached through the retained component
 * provider, with the activity bound in.
 */
package app.weather;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

public final class ActivityComponentHolder {
    private final Object lock = new Object();
    protected final Activity activity;
    private final Provider<RetainedComponent> entryPointProvider;
    /**
     * Volatile so that a component published inside the lock is fully visible to threads that read
     * it outside the lock.
     */
    private volatile Object component;

    public ActivityComponentHolder(Activity paramActivity) {
        activity = paramActivity;
        entryPointProvider = new RetainedComponentProvider((ComponentActivity) paramActivity);
    }


    protected final Object createComponent() {
        // A plain android.app.Application gets its own message; any other non-Provider application
        // is named by class in the error.
        if (!(activity.getApplication() instanceof Provider)) {
            if (Application.class.equals(activity.getApplication().getClass())) {
                throw new IllegalStateException("Hilt Activity must be attached to an @HiltAndroidApp Application. Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?");
            }
            throw new IllegalStateException(LogHelper.newBuilder("Hilt Activity must be attached to an @AndroidEntryPoint Application. Found: ").append(activity.getApplication().getClass()).toString());
        }
        ActivityComponentBuilder builder = WeatherHelper.getComponent(ComponentBuilderEntryPoint.class, entryPointProvider).buildComponent();
        builder.bindActivity(activity);
        return builder.build();
    }


    public final Object getComponent() {

        if (component == null) {
            synchronized (lock) {
                // Checked a second time under the lock, because another thread may have created
                // the component while this one waited.
                if (component == null) {
                    component = createComponent();
                }
            }
        }
        return component;
    }

    public interface ComponentBuilderEntryPoint {

        ActivityComponentBuilder buildComponent();
    }
}
