package app.weather;

import android.app.Activity;

import com.zalrotra.weatherinterface.WeatherForecastActivity;
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

/**
 * Builds the component of one activity. The forecast screen has no injected fields, so its
 * injection only checks that the component belongs to that activity; the autocomplete add screen
 * gets its settings.
 */
public final class ActivityComponentBuilder {
    private Activity activity;

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public Object build() {
        final Activity bound = activity;
        abstract class Component implements ForecastActivityInjector, AddLocationInjector {
        }
        return new Component() {
            @Override
            public void inject(WeatherForecastActivity target) {
                if (target != bound) {
                    throw new IllegalStateException("component of another activity");
                }
            }

            @Override
            public void inject(AddLocationAutocompleteActivity target) {
                if (target != bound) {
                    throw new IllegalStateException("component of another activity");
                }
                target.settings = PreferenceStore.getInstance();
            }
        };
    }
}
