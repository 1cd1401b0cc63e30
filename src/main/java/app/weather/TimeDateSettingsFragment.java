package app.weather;

import android.os.Bundle;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;

/**
 * Time and date settings screen: the widget's clock and date options. The widgets read the values
 * when they are next drawn (PreferencesActivity refreshes them on leaving).
 */
public class TimeDateSettingsFragment extends PreferencesFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_timedate);
        setToolbarTitle(getResources().getString(R.string.clock_settings));
        showUpNavigationIcon();
    }
}
