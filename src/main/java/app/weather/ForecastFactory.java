package app.weather;

public interface ForecastFactory {

    /**
     * One ForecastModel is built for each request; each implementation decides how.
     */
    ForecastModel create(ForecastRequest request);
}
