/*
 * Fills the forecast screen's air-quality section. _populate styles the title and, unless the ad
 * variant of the layout is in place, queues a background load whose result show writes to the
 * value and category views. The task reaches the activity only through a WeakReference and checks
 * it again before loading and before showing. releaseResources cancels the card's queue.
 */
package app.weather;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;

/**
 * Air quality (premium, remote flag enable_aeris_api): the air-quality index of the current
 * period, its category and the dominant pollutant, loaded in the background through
 * WeatherRepository.getAirQuality and kept on the location.
 */
final class AirQualityCard extends ForecastSectionBase {

    private final TaskQueue taskQueue = new TaskQueue();

    AirQualityCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void _populate() {
        // Nothing is set up when there is no activity or it is finishing.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.airQualityLayout);
        TextView title = rootView.findViewById(R.id.aq_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        // the ad layout (wcvi_air_quality_ad) has no value to fill
        if (rootView.findViewById(R.id.aq_value) == null) return;
        // The weak reference lets the activity be collected while the load runs. location is
        // captured now, so the load uses the location the card was populated for.
        final WeakReference<Activity> activityRef = new WeakReference<>(screenState.activity);
        final Location2 location = screenState.location;
        taskQueue.submit(new BackgroundTask() {
            AirQualityData data;

            @Override
            public Object call() {
                // Once the activity is gone, the request is skipped and data stays null.
                if (activityRef.get() == null) return null;
                data = new WeatherRepository().getAirQuality(activityRef.get(), 0, location, false);
                return null;
            }

            @Override
            public void onPostExecute() {
                // Showing is skipped if the activity was collected or is finishing. Otherwise even
                // a null data reaches show, which then displays the not-available state.
                if (activityRef.get() == null || activityRef.get().isFinishing()) return;
                show(data);
            }
        });
    }

    private void show(AirQualityData data) {
        TextView value = rootView.findViewById(R.id.aq_value);
        TextView category = rootView.findViewById(R.id.aq_category);
        value.setTextColor(screenState.displaySettings.accentColor);
        category.setTextColor(screenState.displaySettings.textColor);
        // Any missing level of the result shows "-" with the not-available text and leaves the
        // location's stored data as it was.
        if (data == null || data.current == null || data.current.summary == null) {
            value.setText("-");
            category.setText(R.string.wcv_not_available);
            return;
        }
        screenState.location.airQualityData = data;
        int aqi = data.current.summary.aqi;
        value.setText(String.valueOf(aqi));
        // US AQI categories: 0-50 good, 51-100 moderate, 101-150 unhealthy for sensitive groups,
        // 151-200 unhealthy, 201-300 very unhealthy, above hazardous
        String[] categories = screenState.resources.getStringArray(R.array.aqi_categories);
        // Picks an index into aqi_categories, which needs at least six entries. For example, 120
        // is above 100 and at most 150, so it gives band 2; 350 gives band 5.
        int band = aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5;
        String[] pollutants = screenState.resources.getStringArray(R.array.aqi_pollutants);
        int code = data.current.summary.code;
        // The pollutant name is appended after a middle dot only when code is a valid index into
        // aqi_pollutants. A negative or too-large code shows the category alone.
        category.setText(categories[band] + (code >= 0 && code < pollutants.length ? " \u00b7 " + pollutants[code] : ""));
    }

    @Override
    void releaseResources() {
        // Cancels the queue that _populate submitted the load to, when the section releases its
        // resources.
        taskQueue.cancel();
    }
}
