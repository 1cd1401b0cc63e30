package app.weather;

import android.app.Activity;

import com.zalrotra.weatherinterface.WeatherForecastActivity;

/**
 * Builds the component of one activity. The forecast screen has no injected fields, so its
 * injection only checks that the component belongs to that activity.
 */
public final class ActivityComponentBuilder {
    private Activity activity;

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public Object build() {
        final Activity bound = activity;
        return new ForecastActivityInjector() {
            @Override
            public void inject(WeatherForecastActivity target) {
                if (target != bound) {
                    throw new IllegalStateException("component of another activity");
                }
            }
        };
    }
}
