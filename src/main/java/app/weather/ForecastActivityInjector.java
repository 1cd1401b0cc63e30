/*
 * Declares one method that receives a WeatherForecastActivity; implementations supply its body.
 */
package app.weather;

import com.zalrotra.weatherinterface.WeatherForecastActivity;

public interface ForecastActivityInjector {
    void inject(WeatherForecastActivity activity);
}
