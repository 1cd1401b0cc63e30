/*
 * Fills the hourly forecast strip. populate lays out up to twelve hour cells from hours, starting
 * at startIndex, into hf_data_container, then drawGraph queues an HourlyGraphTask that draws a
 * matching graph into hf_graphView. Each cell shows its hour, or the new date where the day
 * changes, plus an optional temperature alert, a precipitation figure and a day or night condition
 * icon chosen from today's sunrise and sunset hours. The task builds HourlyGraphView in call() and
 * draws it in onPostExecute, reaching the activity and image view only through weak references.
 * cancelPending cancels whatever taskQueue still holds.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.lang.ref.WeakReference;
import java.util.Calendar;

final class HourlyForecastSection extends ForecastSectionBase {
    /**
     * Refreshed from settings on each populate. When false, every cell's alert icon is set to
     * GONE.
     */
    boolean alertsEnabled;

    /**
     * The one queue for graph tasks, shared by drawGraph and cancelPending.
     */
    private TaskQueue taskQueue = new TaskQueue();

    HourlyForecastSection(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void cancelPending() {
        if (taskQueue != null) {
            taskQueue.cancel();
        }
    }

    @SuppressLint("SetTextI18n")
    void populate() {
        // Stops when there is no activity or it is finishing, because cells are inflated through
        // that activity's layout inflater.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.hourlyForecastLayout);
        alertsEnabled = ApplicationUtilities.isWeatherAlertsEnabled(screenState.activity);

        TextView tvHfTitle = rootView.findViewById(R.id.hf_title);
        tvHfTitle.setTypeface(screenState.typeface);
        tvHfTitle.setTextColor(screenState.displaySettings.primaryColor);

        // Both hot spots get the same click listener, and the links take the accent colour.
        if (screenState.showMoreLinks) {
            ((TextView) rootView.findViewById(R.id.hfTxtMoreGraphs)).setTextColor(screenState.displaySettings.accentColor);
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setOnClickListener(screenState.moreClickListener);
            ((TextView) rootView.findViewById(R.id.hfTxtMore)).setTextColor(screenState.displaySettings.accentColor);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setOnClickListener(screenState.moreClickListener);
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hfSeeMoreLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.hfSeeMoreLayout).setVisibility(View.GONE);
        }
        int hourWidth = (int) screenState.resources.getDimension(R.dimen.wcv_hf_record_width_v2);
        int count = 12;
        // Index of the last cell to build, inclusive. With startIndex 0 and 48 hours it is 11, so
        // cells 0 to 11 are built. With only 8 hours it is 7, and eight cells are built.
        int itemsToShow = startIndex + count > hours.size() ? hours.size() - 1 : startIndex + count - 1;
        int margin = (int) screenState.resources.getDimension(R.dimen.wcv_main_layout_padding);
        // Widens the cells to fill the screen when twelve cells plus both margins are narrower
        // than it. For example, width 80, margin 16 and screen 1080 give 960 + 32 = 992, which is
        // less than 1080, so hourWidth becomes (1080 - 16) / 12 = 88 by integer division.
        if ((hourWidth * 12) + (margin * 2) < screenState.screenWidth) {
            hourWidth = (screenState.screenWidth - margin) / 12;

        }
        // The graph width always spans twelve cells, even when fewer cells are built.
        int totalWidth = hourWidth * 12;
        LinearLayout cells = rootView.findViewById(R.id.hf_data_container);
        // Removes the cells of any earlier populate so that a repeat call replaces rather than
        // appends.
        cells.removeAllViews();

        // sunset is only read when sunrise could be read
        int sunrise;
        int sunset;
        try {
            Calendar cRiSe = screenState.forecastData.getTodayForecast().sunrise;
            // Rounds to the nearest hour and caps at 23. For example, 6:45 becomes 7, and 23:50
            // becomes 24 and is brought back to 23.
            sunrise = cRiSe.get(Calendar.HOUR_OF_DAY);
            if (cRiSe.get(Calendar.MINUTE) > 30) sunrise++;
            if (sunrise >= 24) sunrise--;
            try {
                Calendar cSeT = screenState.forecastData.getTodayForecast().sunset;
                sunset = cSeT.get(Calendar.HOUR_OF_DAY);
                if (cSeT.get(Calendar.MINUTE) > 30) sunset++;
                if (sunset >= 24) sunset--;
            } catch (Exception e) {
                e.printStackTrace();
                sunset = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading sunrise, such as a missing today forecast, sets both hours to 0,
            // and those zeros are then passed to isDaytime.
            sunrise = 0;
            sunset = 0;
        }
        LayoutInflater layoutinflater = screenState.activity.getLayoutInflater();
        // One LayoutParams object is shared by every cell: fixed hour width and content height.
        FrameLayout.LayoutParams hourlyLayoutParams = new FrameLayout.LayoutParams(
                hourWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Date label of the last cell built. It is null before the first cell, so the first cell
        // shows its hour.
        String prevDate = null;
        // Precipitation unit code, used only when amounts rather than percentages are shown.
        int tempVal = WindUnitConverter.getPrecipitationUnitCode(
                ApplicationUtilities.getPrecipitationUnit(screenState.activity));
        // Percent or amount mode is decided by screenState.units.
        boolean showPercentPrecipitation = ScaleUtils.usesPercentPrecip(screenState.units);
        try {
            for (int i = startIndex; i <= itemsToShow; i++) {
                if (i < hours.size()) {
                    HourlyForecast hr = hours.get(i);
                    View v = layoutinflater.inflate(R.layout.wcvi_hourly_record,
                            cells, false);
                    // Gives each inflated cell a fresh id so the cells do not all carry the
                    // layout's id.
                    v.setId(View.generateViewId());
                    v.setLayoutParams(hourlyLayoutParams);
                    ImageView icon = v.findViewById(androidx.media.R.id.icon);
                    ImageView alert = v.findViewById(R.id.alertIcon);
                    TextView time = v.findViewById(androidx.media.R.id.time);
                    time.setTypeface(screenState.typeface);
                    String date = formatDateLabel(hr.date).toUpperCase();
                    // A cell whose date label differs from the previous cell's, ignoring case,
                    // shows the date instead of the hour and uses the accent colours to mark the
                    // day change.
                    if ((prevDate != null) && (!prevDate.equalsIgnoreCase(date))) {
                        time.setText(date);
                        v.setBackgroundColor(SystemHelper.getColorById(R.color.wcv_hourly_layout_back_color_accent, screenState.activity)); // wcv_hourly_layout_back_color_accent
                        time.setBackgroundColor(SystemHelper.getColorById(R.color.wcv_hourly_back_color_accent, screenState.activity)); // wcv_hourly_back_color_accent
                        time.setTextColor(SystemHelper.getColorById(R.color.wcv_hourly_text_color_accent, screenState.activity)); // wcv_hourly_text_color_accent
                    } else {
                        time.setText(WeatherHelper.formatHourLabelLines(hr.hour, screenState.use24Hour));
                        v.setBackgroundColor(SystemHelper.getColorById(R.color.wcv_hourly_layout_back_color, screenState.activity)); //wcv_hourly_layout_back_color
                        time.setBackgroundColor(SystemHelper.getColorById(R.color.wcv_hourly_back_color, screenState.activity)); // wcv_hourly_back_color
                        time.setTextColor(SystemHelper.getColorById(R.color.wcv_hourly_text_color, screenState.activity)); // wcv_hourly_text_color

                    }
                    // Defaults to invisible while still taking space. With alerts on, a
                    // temperature within the thresholds or one that does not parse leaves it that
                    // way.
                    alert.setVisibility(ViewGroup.INVISIBLE);
                    alert.setImageResource(R.drawable.ic_wi_high_temp_alert_n);
                    try {
                        if (alertsEnabled) {
                            // The temperature is truncated toward zero before the strict
                            // comparisons. For example, "30.9" gives 30, so a high threshold of 30
                            // shows no alert.
                            int temp = (int) Float.parseFloat(hr.temperature);
                            if (temp > screenState.highTempThreshold) {
                                alert.setImageResource(R.drawable.ic_wi_high_temp_alert_n);
                                alert.setVisibility(ViewGroup.VISIBLE);
                            } else if (temp < screenState.lowTempThreshold) {
                                alert.setImageResource(R.drawable.ic_wi_low_temp_alert_n);
                                alert.setVisibility(ViewGroup.VISIBLE);
                            }
                        } else {
                            alert.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    ImageView precipIcon = v.findViewById(R.id.precipIcon);
                    TextView precipProb = v.findViewById(R.id.precipProb);
                    precipProb.setTypeface(screenState.typeface);
                    precipProb.setTextColor(screenState.displaySettings.primaryColor);
                    // Stays 0 when the temperature does not parse, and that value then feeds snow
                    // detection and the precipitation format.
                    float temperature = 0;
                    try {
                        temperature = Float.parseFloat(hr.temperature);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    boolean isSnow = ScaleUtils.isSnowCondition(temperature, hr.conditionId);
                    if (showPercentPrecipitation) {
                        try {
                            // The percentage is truncated, so "57.8" shows 57%. Unparseable text
                            // is shown as given with a percent sign appended.
                            precipProb.setText((int) Float.parseFloat(hr.precipitationProbability) + "%");
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            precipProb.setText(hr.precipitationProbability + "%");
                        }
                    } else {
                        // Show formatted precipitation amount
                        String formattedPrecip = ScaleUtils.formatPrecipitation(
                                screenState.activity, screenState.units,
                                hr.precipitation, hr.conditionId,
                                temperature, tempVal);
                        precipProb.setText(formattedPrecip);
                    }
                    // The snow or rain icon follows isSnowCondition in both percent and amount
                    // modes.
                    precipIcon.setImageResource(isSnow
                            ? R.drawable.ic_precip_snow
                            : R.drawable.ic_precip_rain);
                    // Day or night comes from the cell's hour compared with the rounded sunrise
                    // and sunset hours.
                    boolean isDay = ConditionUtils.isDaytime(hr.hour,
                            sunrise, sunset);
                    // When useResourceIcons is true, IconResolver builds the drawable. Otherwise
                    // the icon resource id is set directly.
                    if (!screenState.useResourceIcons) {
                        icon.setImageResource(IconResolver.getIconResId(0, hr.conditionId, isDay));
                    } else {
                        icon.setImageDrawable(IconResolver.loadIconDrawable(screenState.activity, 0, hr.conditionId, isDay));
                    }
                    // add view to the cells linear layout
                    cells.addView(v);
                    // Updated only for built cells, so each comparison is against the cell added
                    // just before.
                    prevDate = date;
                }
            }
            // Called after all cells are added. hourWidth / 2 is passed as hourStartX and then as
            // the task's halfItemWidth.
            drawGraph(totalWidth, hourWidth / 2, hourWidth, startIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the graph view to the given width and the graph height dimension, then queues a task
     * that builds and draws the graph.
     */
    private void drawGraph(final int width, final int hourStartX, final int hourWidth, final int startIndex) {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        final ImageView graphView = rootView.findViewById(R.id.hf_graphView);
        int scale = screenState.scaleType;
        int height = (int) screenState.resources.getDimension(R.dimen.wcv_hf_graph_height);

        graphView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        try {
            // The task is queued only while the fragment is added.
            if (screenState.activity != null &&
                    screenState.fragment.isAdded()) {
                HourlyGraphTask task = new HourlyGraphTask(
                        hourWidth, scale, width, height,
                        startIndex, hourStartX, screenState.displaySettings,
                        screenState.forecastData,
                        new WeakReference<>(screenState.activity),
                        new WeakReference<>(graphView));
                taskQueue.submit(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds plain copies of the layout numbers, plus weak references, so that a queued task does
     * not keep the activity or the graph view alive.
     */
    private static final class HourlyGraphTask extends BackgroundTask {
        int itemWidth;
        int totalWidth;
        int scale;
        int count;
        int startIndex;
        int halfItemWidth;
        int graphHeight;
        HourlyGraphView graph;
        DisplaySettings ds;
        ChartData forecastData;
        WeakReference<Activity> activityRef;
        WeakReference<ImageView> graphViewRef;

        HourlyGraphTask(
                int itemWidth,
                int scale,
                int totalWidth,
                int graphHeight,
                int startIndex,
                int halfItemWidth,
                DisplaySettings ds,
                ChartData forecastData,
                WeakReference<Activity> activity,
                WeakReference<ImageView> graphImageView) {
            super();
            this.activityRef = activity;
            this.forecastData = forecastData;
            this.itemWidth = itemWidth;
            this.ds = ds;
            this.scale = scale;
            // count is fixed at 12, matching the twelve-cell width used by populate.
            this.count = 12;
            this.graphViewRef = graphImageView;
            this.totalWidth = totalWidth;
            this.graphHeight = graphHeight;
            this.startIndex = startIndex;
            this.halfItemWidth = halfItemWidth;
        }

        @Override
        public void onPostExecute() {
            // Draws only while the activity is alive and the image view still exists, using the
            // graph built in call().
            if (activityRef.get() == null || activityRef.get().isFinishing()) return;
            if (graphViewRef.get() != null) {
                graph.drawGraph(graphViewRef.get(), totalWidth, graphHeight);
            }
        }

        @Override
        public Object call() throws Exception {
            // Returns without building when the activity is gone or finishing, which leaves graph
            // null.
            if (activityRef.get() == null || activityRef.get().isFinishing()) return null;
            // Pixel sizes come from dimension resources of the live activity and are truncated to
            // int.
            int graphValuePixels = (int) activityRef.get().getResources().getDimension(R.dimen.wcv_ts_graph_value);
            int pointRadius = (int) activityRef.get().getResources().getDimension(R.dimen.graph_minor_point_radius);
            int strokeWidth = (int) activityRef.get().getResources().getDimension(R.dimen.wcv_hf_graph_circle_stroke_width);
            int lineWidth = (int) activityRef.get().getResources().getDimension(R.dimen.wcv_hf_graph_line_width);

            // ds.ticks is passed for two arguments, and the graph colour and scale factor also
            // come from the display settings.
            graph = new HourlyGraphView(
                    activityRef.get(),
                    forecastData,
                    startIndex,
                    itemWidth,
                    scale,
                    count,
                    graphValuePixels,
                    ds.graphColor,
                    pointRadius,
                    strokeWidth,
                    lineWidth,
                    ds.ticks,
                    ds.ticks,
                    ds.scaleFactor,
                    halfItemWidth
            );
            return null;
        }
    }
}
