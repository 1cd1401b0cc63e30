package weather;

/**
 * Base of the hosts of the forecast pages. It has no state: building one (as the detail screen
 * does through DefaultWeatherHost) only runs this constructor.
 */
public class WeatherHostBase {
    public WeatherHostBase() {
    }
}
