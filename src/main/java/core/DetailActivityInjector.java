package core;

import com.zalrotra.weatherinterface.WeatherDetailActivity;

public interface DetailActivityInjector {
    /**
     * Supplies the detail activity's dependencies before it is used.
     */
    void inject(WeatherDetailActivity activity);
}
