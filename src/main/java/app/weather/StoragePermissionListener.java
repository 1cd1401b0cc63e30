package app.weather;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Result of the storage permission request of the location backup and restore; passes it to
 * WeatherLocationPrefsFragment.onStoragePermissionResult. The int is the callback's slot number
 * in the screen and picks no action.
 */
final class StoragePermissionListener implements ActivityResultCallback<Map<String, Boolean>> {

    private final WeatherLocationPrefsFragment fragment;

    StoragePermissionListener(WeatherLocationPrefsFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> isGranted) {
        WeatherLocationPrefsFragment.onStoragePermissionResult(fragment, isGranted);
    }
}
