package app.weather;

import android.os.Bundle;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;

/**
 * Advanced appearance settings screen: the widget's panels, shadows and texts. The widgets read the
 * values when they are next drawn (PreferencesActivity refreshes them on leaving).
 */
public class AppearanceAdvancedSettingsFragment extends PreferencesFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_appearance_advanced);
        setToolbarTitle(getResources().getString(R.string.appearance_advanced_settings));
        showUpNavigationIcon();
    }
}
