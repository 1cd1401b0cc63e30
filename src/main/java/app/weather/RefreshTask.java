package app.weather;

/**
 * A Runnable that refreshes shown data on the thread it is handed to; type picks the job.
 */
public final class RefreshTask implements Runnable {
    public final int type;
    public final Object target;

    public RefreshTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 3: {
                // WeatherCardRenderer.refreshOnUiThread: the current conditions and the orbits
                // follow the clock
                WeatherCardRenderer renderer = (WeatherCardRenderer) target;
                renderer.updateCurrentConditions();
                renderer.updateSunOrbit();
                renderer.updateMoonCard();
                break;
            }
            default:
                break;
        }
    }
}
