package core;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zalrotra.weatherinterface.WeatherForecastViewModel;

import weather.LocationDetector;

/**
 * The activities' view model factory: builds the view models that take dependencies and hands
 * every other class to the activity's default factory.
 */
public final class ViewModelFactoryHelper {

    private ViewModelFactoryHelper() {
    }

    public static ViewModelProvider.Factory getFactory(final Activity activity, final ViewModelProvider.Factory delegate) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass == WeatherForecastViewModel.class) {
                    return (T) new WeatherForecastViewModel(new LocationDetector(activity.getApplicationContext()));
                }
                return delegate.create(modelClass);
            }
        };
    }
}
