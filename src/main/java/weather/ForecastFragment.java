package weather;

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

    public int getLocationIndex() {
        return locationIndex;
    }

    public void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }
}
