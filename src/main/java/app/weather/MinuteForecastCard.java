/*
 * Fills the minute forecast card: it styles the title and sends clicks to the screen's see-more
 * listener. Where the layout has a summary view, it loads the forecast off the main thread through
 * ForecastClient, and onPostExecute hands the result to show, which turns the first change between
 * dry and wet into a sentence. releaseResources cancels the task queue.
 */
package app.weather;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;

/**
 * The minute forecast (premium, remote flag enable_aeris_api): precipitation in the next hour in
 * five-minute steps from ForecastClient.fetchForecast, told as when it starts or stops.
 */
final class MinuteForecastCard extends ForecastSectionBase {

    private final TaskQueue taskQueue = new TaskQueue();

    MinuteForecastCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void _populate() {
        // Nothing is built for a screen whose activity is gone or closing.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.minuteForecastLayout);
        TextView title = rootView.findViewById(R.id.mf_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        rootView.findViewById(R.id.minuteForecastLayout).setOnClickListener(screenState.seeMoreListener);
        // the ad layout (wcvi_minute_forecast_ad) has no summary to fill
        if (rootView.findViewById(R.id.mf_summary) == null) return;
        // The task holds the activity only weakly, so a pending fetch does not keep a closed
        // activity in memory, and each step checks it again.
        final WeakReference<Activity> activityRef = new WeakReference<>(screenState.activity);
        final Location2 location = screenState.location;
        taskQueue.submit(new BackgroundTask() {
            Forecast forecast;

            @Override
            public Object call() {
                if (activityRef.get() == null) return null;
                forecast = new ForecastClient().fetchForecast(activityRef.get(), location, 5, false);
                return null;
            }

            @Override
            public void onPostExecute() {
                // The activity may have closed while the fetch ran; in that case its views are
                // left alone.
                if (activityRef.get() == null || activityRef.get().isFinishing()) return;
                show(forecast);
            }
        });
    }

    /** "Rain starting in 25 min", "Rain stopping in 10 min", or no precipitation in the next hour. */
    private void show(Forecast forecast) {
        TextView summary = rootView.findViewById(R.id.mf_summary);
        summary.setTextColor(screenState.displaySettings.textColor);
        if (forecast == null || forecast.periods == null || forecast.periods.isEmpty()) {
            summary.setText(R.string.wcv_not_available);
            return;
        }
        // The first period sets the current state, and the loop finds the first later period whose
        // state differs. Example: periods at 0 to 20 min are dry and the one at 25 min has rain,
        // so minutes is 25 and the starting message is used.
        boolean rainingNow = forecast.periods.get(0).precipMm > 0;
        int minutes = -1;
        for (ForecastPeriod period : forecast.periods) {
            if ((period.precipMm > 0) != rainingNow) {
                minutes = (int) ((period.time.getTimeInMillis() - forecast.periods.get(0).time.getTimeInMillis()) / 60000L);
                break;
            }
        }
        // A minutes value of -1 means no period differs from the first, so the state holds for the
        // whole span.
        if (minutes < 0) {
            summary.setText(rainingNow ? R.string.wcv_minute_rain_continues : R.string.wcv_minute_no_rain);
        } else {
            summary.setText(screenState.resources.getString(rainingNow ? R.string.wcv_minute_rain_stops
                    : R.string.wcv_minute_rain_starts, minutes));
        }
    }

    @Override
    void releaseResources() {
        taskQueue.cancel();
    }
}
