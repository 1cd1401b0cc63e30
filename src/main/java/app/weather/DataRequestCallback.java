package app.weather;

import android.content.Context;

/**
 * Told on the main thread when a weather data request has finished.
 */
public abstract class DataRequestCallback {
    /**
     * locationIndex is the index the request was made for (-1 for all locations); success is
     * false when no location got new data.
     */
    public abstract void onResult(Context context, int locationIndex, boolean success);
}
