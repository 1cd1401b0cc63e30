package app.weather;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.seekbarpreference.SeekBarPreference;

/**
 * Value listener of the high-temperature threshold: a high threshold at or below the low one is
 * refused with a toast. The int is the listener's slot number in the screen and picks no action.
 */
final class HighTemperatureListener implements SeekBarPreference.ValueListener {

    private final NotificationPreferencesFragment fragment;

    HighTemperatureListener(NotificationPreferencesFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public boolean onValueSelected(SeekBarPreference preference, int value) {
        if (fragment.getActivity() == null) {
            return false;
        }
        int low = PreferenceStore.getInstance().getInt(fragment.getActivity(),
                fragment.getResources().getInteger(R.integer.notif_default_low_temperature_warning), "lowTemperatureWarning");
        if (value <= low) {
            AppLogger2.showToast(fragment.getActivity(), fragment.getResources().getString(R.string.msg_low_above_high));
            return false;
        }
        return true;
    }
}
