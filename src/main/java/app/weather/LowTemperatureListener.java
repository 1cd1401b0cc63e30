package app.weather;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.seekbarpreference.SeekBarPreference;

/**
 * Value listener of the low-temperature threshold: a low threshold at or above the high one is
 * refused with a toast. The int is the listener's slot number in the screen and picks no action.
 */
final class LowTemperatureListener implements SeekBarPreference.ValueListener {

    private final NotificationPreferencesFragment fragment;

    LowTemperatureListener(NotificationPreferencesFragment fragment, int slot) {
        this.fragment = fragment;
    }

    @Override
    public boolean onValueSelected(SeekBarPreference preference, int value) {
        if (fragment.getActivity() == null) {
            return false;
        }
        int high = PreferenceStore.getInstance().getInt(fragment.getActivity(),
                fragment.getResources().getInteger(R.integer.notif_default_high_temperature_warning), "highTemperatureWarning");
        if (value >= high) {
            AppLogger2.showToast(fragment.getActivity(), fragment.getResources().getString(R.string.msg_low_above_high));
            return false;
        }
        return true;
    }
}
