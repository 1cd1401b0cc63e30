/*
 * Subclass of WeatherHostBase whose only constructor calls the superclass constructor.
 */
package com.zalrotra.weatherinterface;

import weather.WeatherHostBase;

final class DefaultWeatherHost extends WeatherHostBase {
    DefaultWeatherHost() {
        super();
    }
}
