package app.weather;

/**
 * A request for the minute forecast of one saved location; refresh bypasses the cache.
 */
public final class ForecastRequest {
    public final int locationIndex;
    public final boolean refresh;

    public ForecastRequest(int locationIndex, boolean refresh) {
        this.locationIndex = locationIndex;
        this.refresh = refresh;
    }
}
