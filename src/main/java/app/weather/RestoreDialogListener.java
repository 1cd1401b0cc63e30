package app.weather;

import android.content.DialogInterface;

/**
 * Buttons of the restore-locations confirmation; passes the button to
 * WeatherLocationPrefsFragment.onRestoreConfirmed. The int is the listener's slot number in the
 * screen and picks no action.
 */
final class RestoreDialogListener implements DialogInterface.OnClickListener {

    private final WeatherLocationPrefsFragment fragment;

    RestoreDialogListener(WeatherLocationPrefsFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WeatherLocationPrefsFragment.onRestoreConfirmed(fragment, which);
    }
}
