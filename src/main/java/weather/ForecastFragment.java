package weather;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.weather.Location2;
import app.weather.LocationSettings;
import core.WeatherFragment;

/**
 * Base of the current-version forecast pages: the page shows the location at locationIndex, and
 * its activity implements Listener.
 */
public class ForecastFragment extends WeatherFragment {

    private int locationIndex;

    public interface Listener {
        /** The page's data is shown; errorMessage is null when it loaded. */
        void onDataLoaded(int locationIndex, String errorMessage);

        void onCleared();

        void onItemChanged(int itemIndex);

        void onRefreshDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored after its activity is recreated shows the location it showed before.
        if (savedInstanceState != null) {
            locationIndex = savedInstanceState.getInt("location_index", locationIndex);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("location_index", locationIndex);
    }

    public int getLocationIndex() {
        return locationIndex;
    }

    public void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }

    /**
     * The stored location shown, or null when it or its weather is missing; the activity then hears
     * of it through onDataLoaded, as it hears of a page that loaded.
     */
    protected Location2 getLocationWithWeather() {
        LocationSettings locations = LocationSettings.getInstance(requireContext());
        Location2 location = locationIndex < locations.getCount() ? locations.getLocation(locationIndex) : null;
        Listener listener = getActivity() instanceof Listener ? (Listener) getActivity() : null;
        if (location == null || location.weatherData == null) {
            if (listener != null) listener.onDataLoaded(locationIndex, "no weather data");
            return null;
        }
        if (listener != null) listener.onDataLoaded(locationIndex, null);
        return location;
    }
}
