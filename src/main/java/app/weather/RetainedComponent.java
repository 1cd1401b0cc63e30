package app.weather;

import androidx.lifecycle.ViewModel;

/**
 * The part of an activity's injection that survives configuration changes; it makes the builders
 * of the activity components.
 */
public final class RetainedComponent extends ViewModel implements ActivityComponentHolder.ComponentBuilderEntryPoint {

    @Override
    public ActivityComponentBuilder buildComponent() {
        return new ActivityComponentBuilder();
    }
}
