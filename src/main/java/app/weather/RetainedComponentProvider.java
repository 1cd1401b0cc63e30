package app.weather;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Hands out the activity's retained component, kept in the activity's view model store.
 */
final class RetainedComponentProvider implements Provider<RetainedComponent> {
    private final ComponentActivity activity;

    RetainedComponentProvider(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public RetainedComponent get() {
        return new ViewModelProvider(activity.getViewModelStore(), new ViewModelProvider.NewInstanceFactory()).get(RetainedComponent.class);
    }
}
