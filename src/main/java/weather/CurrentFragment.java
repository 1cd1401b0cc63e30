package weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.Location2;
import app.weather.LocationSettings;
import timber.log.Timber;

/**
 * The forecast page of one location: the weather cards of the main screen.
 */
public class CurrentFragment extends ForecastFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forecast_current, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("[fcf] location %d", getLocationIndex());
        LocationSettings locations = LocationSettings.getInstance(requireContext());
        Location2 location = getLocationIndex() < locations.getCount() ? locations.getLocation(getLocationIndex()) : null;
        Listener listener = getActivity() instanceof Listener ? (Listener) getActivity() : null;
        if (location == null || location.weatherData == null) {
            if (listener != null) listener.onDataLoaded(getLocationIndex(), "no weather data");
            return;
        }
        if (listener != null) listener.onDataLoaded(getLocationIndex(), null);
    }
}
