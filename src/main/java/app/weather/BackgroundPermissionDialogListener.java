package app.weather;

import android.content.DialogInterface;

/**
 * OK of the dialog that explains the background location option; goes on to
 * WeatherLocationPrefsFragment.onBackgroundPermissionConfirmed.
 */
final class BackgroundPermissionDialogListener implements DialogInterface.OnClickListener {

    private final WeatherLocationPrefsFragment fragment;

    BackgroundPermissionDialogListener(WeatherLocationPrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeatherLocationPrefsFragment.onBackgroundPermissionConfirmed(fragment, dialog);
    }
}
