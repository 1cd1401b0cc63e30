package app.weather;

/**
 * A Runnable that the forecast cards post to run after the views are in place; type picks the job.
 */
public final class DeferredRefresh implements Runnable {
    public final int type;
    public final Object target;

    public DeferredRefresh(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 1: {
                // after the cards of WeatherCardRenderer.render are added: the radar map, then the
                // sun and the moon on their orbits
                WeatherCardRenderer renderer = (WeatherCardRenderer) target;
                renderer.initRadarCard();
                renderer.updateSunOrbit();
                renderer.updateMoonCard();
                break;
            }
            default:
                break;
        }
    }
}
