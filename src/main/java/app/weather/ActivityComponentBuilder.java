package app.weather;

import android.app.Activity;

import com.zalrotra.weatherinterface.WeatherDetailActivity;
import com.zalrotra.weatherinterface.WeatherForecastActivity;
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

import core.DetailActivityInjector;
import core.ModuleChecker;

/**
 * Builds the component of one activity. The forecast screen has no injected fields, so its
 * injection only checks that the component belongs to that activity; the autocomplete add screen
 * gets its settings, the detail screen its background-pack checker.
 */
public final class ActivityComponentBuilder {
    private Activity activity;

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public Object build() {
        return new ActivityComponent(activity);
    }

    private static final class ActivityComponent implements ForecastActivityInjector, DetailActivityInjector, AddLocationInjector {
        private final Activity bound;

        ActivityComponent(Activity bound) {
            this.bound = bound;
        }

        @Override
        public void inject(WeatherForecastActivity target) {
            if (target != bound) {
                throw new IllegalStateException("component of another activity");
            }
        }

        @Override
        public void inject(WeatherDetailActivity target) {
            if (target != bound) {
                throw new IllegalStateException("component of another activity");
            }
            target.themeValidator = new ModuleChecker(target);
        }

        @Override
        public void inject(AddLocationAutocompleteActivity target) {
            if (target != bound) {
                throw new IllegalStateException("component of another activity");
            }
            target.settings = PreferenceStore.getInstance();
        }
    }
}
