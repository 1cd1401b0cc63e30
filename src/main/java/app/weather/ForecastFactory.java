package app.weather;

public interface ForecastFactory {

    /**
     * One Forecast is built for each request; each implementation decides how.
     */
    Forecast create(ForecastRequest request);
}
