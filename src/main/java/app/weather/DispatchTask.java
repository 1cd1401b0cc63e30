package app.weather;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Result of the background location permission request of the weather and location settings;
 * passes it to WeatherLocationPrefsFragment.onForegroundLocationResult. The int is the callback's
 * slot number in the screen and picks no action.
 */
final class DispatchTask implements ActivityResultCallback<Map<String, Boolean>> {

    private final WeatherLocationPrefsFragment fragment;

    DispatchTask(WeatherLocationPrefsFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> isGranted) {
        WeatherLocationPrefsFragment.onForegroundLocationResult(fragment, isGranted);
    }
}
