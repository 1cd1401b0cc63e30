/*
 * Fills the hurricane card. _startLoad styles the title and, when the storm list view exists,
 * queues a background fetch through NumberBase.fetchStormData. onPostExecute hands the result to
 * show, which stores it on the location and writes one line per storm. releaseResources cancels
 * the queue when the page goes away.
 */
package app.weather;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The hurricane tracker (premium, remote flag enable_aeris_api): the tropical cyclones closest to
 * the location, loaded in the background through NumberBase.fetchStormData and kept on the
 * location: each storm's name, category and distance.
 */
final class HurricaneCard extends ForecastSectionBase {

    private final TaskQueue taskQueue = new TaskQueue();

    HurricaneCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void _startLoad() {
        // With no activity, or one already finishing, the page is closing, so nothing is styled or
        // loaded.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.hurricaneLayout);
        TextView title = rootView.findViewById(R.id.ht_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        // the ad layout (wcvi_hurricane_tracker_ad) has no list to fill
        if (rootView.findViewById(R.id.ht_storms) == null) return;
        // The queued task holds only a weak reference, so it does not keep a closed activity
        // alive; call and onPostExecute each check the reference again.
        final WeakReference<Activity> activityRef = new WeakReference<>(screenState.activity);
        final Location2 location = screenState.location;
        taskQueue.submit(new BackgroundTask() {
            // Written by call on the background thread and read by onPostExecute; it stays null if
            // the activity was already gone.
            StorageSession data;

            @Override
            public Object call() {
                if (activityRef.get() == null) return null;
                data = new NumberBase().fetchStormData(activityRef.get(), 8, location);
                return null;
            }

            @Override
            public void onPostExecute() {
                if (activityRef.get() == null || activityRef.get().isFinishing()) return;
                show(data);
            }
        });
    }

    private void show(StorageSession data) {
        TextView storms = rootView.findViewById(R.id.ht_storms);
        storms.setTextColor(screenState.displaySettings.textColor);
        // A failed fetch shows "not available" and leaves the location's stored storm data
        // unchanged. A real result replaces that data, even when it holds no storms.
        if (data == null || data.storms == null) {
            storms.setText(R.string.wcv_not_available);
            return;
        }
        screenState.location.tropicalCyclonesData = data;
        if (data.storms.isEmpty()) {
            storms.setText(R.string.wcv_no_storms);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (ForecastRecord storm : data.storms) {
            if (text.length() > 0) text.append('\n');
            text.append(storm.name);
            // An empty category adds nothing, so such a line shows only the name and, when known,
            // the distance.
            if (!storm.maxCategory.isEmpty()) text.append(" (").append(storm.maxCategory).append(')');
            if (storm.latestPosition != null) {
                // Distance from the location to the storm's latest position, rounded to whole
                // kilometres.
                text.append(String.format(Locale.getDefault(), " \u00b7 %.0f km",
                        distanceKm(screenState.location.latitude, screenState.location.longitude,
                                storm.latestPosition.latitude, storm.latestPosition.longitude)));
            }
        }
        storms.setText(text);
    }

    /** Great-circle distance (haversine, earth radius 6371 km). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        // Example: from (0, 0) to (0, 1) degrees, dLon is 0.01745 rad and a is about 7.6e-5. That
        // gives 2 × atan2 of about 0.00873 rad, times 6371, which is about 111 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    void releaseResources() {
        // Cancels the fetch that _startLoad queued.
        taskQueue.cancel();
    }
}
