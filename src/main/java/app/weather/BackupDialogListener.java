package app.weather;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;

/**
 * Buttons of the "overwrite the location backup?" confirmation. Yes writes the saved locations
 * to the backup file and tells where; No leaves the old backup. The int is the listener's slot
 * number in the screen and picks no action.
 */
final class BackupDialogListener implements DialogInterface.OnClickListener {

    private final WeatherLocationPrefsFragment fragment;
    private final WeakReference<Activity> activityRef;

    BackupDialogListener(WeatherLocationPrefsFragment fragment, WeakReference<Activity> activityRef, int slot) {
        this.fragment = fragment;
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = activityRef.get();
        if (which != AlertDialog.BUTTON_POSITIVE || activity == null || activity.isFinishing()) {
            return;
        }
        WeatherRepository.saveLocations(activity, LocationSettings.getInstance(activity), true);
        AppLogger2.showToast(activity, String.format(fragment.getResources().getString(R.string.lbr_locations_backed_up), WeatherRepository.getLocationsDir(activity, true)));
    }
}
