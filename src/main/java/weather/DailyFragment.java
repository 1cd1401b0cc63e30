package weather;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.DailyForecastAdapter;
import app.weather.Location2;

/**
 * The daily forecast of one location as a list, one row per day.
 */
public class DailyFragment extends DetailListFragment {

    @Override
    protected int getTitle() {
        return R.string.wcv_title_daily;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(Location2 location) {
        return new DailyForecastAdapter(requireActivity(), location.weatherData, getLocationIndex());
    }
}
