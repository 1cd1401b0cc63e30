/*
 * A forecast page that shows its location's hourly temperature graph. onCreateView inflates the
 * layout. onViewCreated stores the two scroll views and registers a scroll listener that reaches
 * them through the static getters. When the location has an hourly forecast, it draws one
 * HourlyGraphView into an ImageView one column wide per remaining hour. A label of the same height
 * goes into the left column. Both scroll fields stay null until onViewCreated runs.
 */
package app.weather;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import com.zalrotra.d3flipclockweather.premium.R;

import weather.ForecastFragment;

/**
 * The hourly graphs of one location (HourlyGraphView), scrolled sideways through the hours; the
 * graphs' names stay at the left and follow their vertical scroll (ScrollChangedListener).
 */
public class ScrollSyncView extends ForecastFragment {

    /**
     * The graph's scroll view, whose scroll events are listened to.
     */
    private ScrollView scrollSource;
    /**
     * The label column's scroll view.
     */
    private ScrollView scrollTarget;

    /** What ScrollChangedListener reaches the two scroll views through. */
    public static final class ScrollSyncHolder {
        public final ScrollSyncView parent;

        ScrollSyncHolder(ScrollSyncView parent) {
            this.parent = parent;
        }
    }

    public static ScrollView getScrollSource(ScrollSyncView view) {
        return view.scrollSource;
    }

    public static ScrollView getScrollTarget(ScrollSyncView view) {
        return view.scrollTarget;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forecast_hourly_graphs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.fccTitle)).setText(R.string.wcv_title_hourly);
        scrollSource = view.findViewById(R.id.graphScroll);
        scrollTarget = view.findViewById(R.id.graphLabels);
        // Registered before the early return, so the listener is in place even when there is
        // nothing to draw.
        scrollSource.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(new ScrollSyncHolder(this)));
        Location2 location = getLocationWithWeather();
        // Without weather data or an hourly forecast, only the title and the listener are set up.
        if (location == null || location.weatherData.getHourlyForecast() == null) return;

        Resources res = getResources();
        DisplaySettings ds = SettingsLoader.loadSettings(requireContext());
        int itemWidth = (int) res.getDimension(R.dimen.wcv_hf_record_width_v2);
        // Both the ImageView and the label use this height, so the graph and its name line up.
        int height = (int) res.getDimension(R.dimen.wcv_hf_graph_height) * 2;
        // Caps the first hour at the last index. Example: 48 hours with the first 5 over gives
        // first 5 and count 43. An empty list gives first 0 and count 0.
        int first = Math.min(ScaleUtils.getFirstHourIndex(requireContext(), location.weatherData, getLocationIndex()),
                Math.max(0, location.weatherData.getHourlyForecast().getHours().size() - 1));
        int count = location.weatherData.getHourlyForecast().getHours().size() - first;
        // The temperature unit is passed as 0 when the app shows Celsius, else 1. All three colour
        // arguments are the accent colour.
        HourlyGraphView graph = new HourlyGraphView(requireContext(), location.weatherData, first, itemWidth,
                ApplicationUtilities.isCelsius(requireContext()) ? 0 : 1, count,
                (int) res.getDimension(R.dimen.wcv_ts_graph_value), ds.textColor,
                (int) res.getDimension(R.dimen.graph_minor_point_radius), (int) res.getDimension(R.dimen.wcv_hf_graph_circle_stroke_width),
                (int) res.getDimension(R.dimen.wcv_hf_graph_line_width), ds.accentColor, ds.accentColor, ds.accentColor, itemWidth / 2);
        ImageView graphView = new ImageView(requireContext());
        // One column per remaining hour: 43 hours at an itemWidth of 60 px make a 2580 px wide
        // image.
        graphView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * count, height));
        ((LinearLayout) view.findViewById(R.id.graphRows)).addView(graphView);
        // Drawn with the same width and height as the ImageView's layout params.
        graph.drawGraph(graphView, itemWidth * count, height);

        TextView label = new TextView(requireContext());
        label.setText(R.string.detail_graph_temperature);
        label.setTextColor(ds.textColor);
        // Padding is in raw pixels, not dp.
        label.setPadding(8, 0, 8, 0);
        // Given the graph's height so the label sits level with its row.
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        ((LinearLayout) view.findViewById(R.id.graphLabelRows)).addView(label);
    }
}
