package app.weather;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Activity results of the weather and location settings screen. Slot 0 is the foreground
 * location permission request (onLocationPermissionsResult), slot 1 the location picker
 * (onLocationPickerResult).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class PrefsResultCallback implements ActivityResultCallback {

    private final WeatherLocationPrefsFragment fragment;
    private final int slot;

    PrefsResultCallback(WeatherLocationPrefsFragment fragment, int slot) {
        this.fragment = fragment;
        this.slot = slot;
    }

    @Override
    public void onActivityResult(Object result) {
        if (slot == 0) {
            WeatherLocationPrefsFragment.onLocationPermissionsResult(fragment, (Map<String, Boolean>) result);
        } else {
            WeatherLocationPrefsFragment.onLocationPickerResult(fragment, (ActivityResult) result);
        }
    }
}
