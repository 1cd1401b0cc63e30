package weather;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.ForecastAdapterSettings;
import app.weather.HourlyForecastAdapter;
import app.weather.Location2;

/**
 * The hourly forecast of one location as a list, one row per hour from the current hour on.
 */
public class HourlyFragment extends DetailListFragment {

    @Override
    protected int getTitle() {
        return R.string.wcv_title_hourly;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(Location2 location) {
        return new HourlyForecastAdapter(getViewLifecycleOwner(), requireActivity(),
                new ForecastAdapterSettings(), location.weatherData, getLocationIndex());
    }
}
