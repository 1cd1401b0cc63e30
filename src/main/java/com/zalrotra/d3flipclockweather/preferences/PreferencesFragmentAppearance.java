/*
 * Builds the appearance settings screen, which opens theme, icon, font and skin selection
 * activities, an advanced appearance sub-screen, and a color picker for each colored widget
 * element. Each color picker reads its stored color from PreferenceStore under the preference key
 * and hands that key to ColorOkClickListener, which gets this fragment. The static accessors give
 * those listener classes access to the picker and the initial color. Turning on the feels-like
 * temperature refreshes the widgets only when the forecast notification is shown.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.skinning.externalthemes.ExternalThemeSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.fonts.FontSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.themes.WidgetThemeSelectionActivity;

import common.ColorCancelClickListener;
import common.ColorOkClickListener;
import common.ColorPickerDialog;
import app.weather.PreferenceStore;
import common.WidgetUpdater;

public class PreferencesFragmentAppearance extends PreferencesFragmentBase
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Replaced on every showColorPicker call; onPause dismisses it but keeps the reference.
     */
    private ColorPickerDialog colorDialog = null;

    public Context appContext = null;
    /**
     * The color the picker dialog is built with; it starts as white and changes only through
     * setInitialColor.
     */
    private int initialColor = Color.WHITE;

    // accessors for the color dialog state
    public static int setInitialColor(PreferencesFragmentAppearance appearance, int color) {
        // Stores the color on the given fragment and returns the same value, so callers can use
        // the assignment inline.
        appearance.initialColor = color;
        return color;
    }

    public static ColorPickerDialog getColorDialog(PreferencesFragmentAppearance appearance) {
        // May be null until the first color preference is tapped.
        return appearance.colorDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context when one exists, so intents and preference reads do not
        // hold onto the activity.
        appContext = getActivity();
        if (getActivity() != null) {
            if (getActivity().getApplicationContext() != null) {
                appContext = appContext.getApplicationContext();
            }
        }

        addPreferencesFromResource(R.xml.preferences_appearance);
        setToolbarTitle(getResources().getString(R.string.appearance_settings));
        showUpNavigationIcon();

        Preference pref = findPreference("widgetThemeSelection");
        // None of these lookups is null-checked, so every key, including the string resource key,
        // must exist in preferences_appearance.
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("weatherIconsTheme");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("timeFontSelection");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("downloadSkins");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference(getResources().getString(R.string.prefs_appearance_advanced));
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("use_feels_like_temp");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("timeColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("dateColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("amPmColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("nextAlarmColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("locationColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("weatherConditionColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("temperatureColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("hiColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("loColor");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("lastUpdateColor");
        pref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onPause() {
        if (colorDialog != null) {
            // Dismisses a visible picker so it does not outlive the activity while paused.
            if (colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * Builds the picker from initialColor, then sets the preview, the selected color and the
     * picker to the stored value for key, with white as the default when nothing is stored. The
     * stored color therefore wins over initialColor. Any exception stops the dialog from showing
     * and is only printed.
     */
    private void showColorPicker(String key) {
        int color;
        try {
            PrefsStore store = PreferenceStore.getInstance();
            color = store.getInt(appContext, key, Color.WHITE);

            colorDialog = new ColorPickerDialog(getActivity(), initialColor);
            // The alpha slider is hidden, so the user cannot choose transparency in this picker.
            colorDialog.colorPicker.setAlphaSliderVisible(false);
            colorDialog.colorPreview.setBackgroundColor(color);
            colorDialog.selectedColor = color;
            colorDialog.colorPicker.setColor(color, true);
            // The OK listener gets the key, so the chosen color is tied to the same preference the
            // stored color was read from.
            colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                    new ColorOkClickListener(this, key));
            colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new ColorCancelClickListener(this));
            colorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // No change listener is registered in this fragment, so this rejecting path is not reached
        // from onCreate's setup.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The launcher branches do not return, so control goes on through the later key checks and
        // ends at the final return false.
        if (preference.getKey().equals("widgetThemeSelection")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    Intent i = new Intent(appContext, WidgetThemeSelectionActivity.class);
                    // Passes this app's package name to the theme selection activity as
                    // package_name.
                    i.putExtra("package_name", getActivity().getPackageName());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (preference.getKey().equals("weatherIconsTheme")) {
            try {
                Intent i = new Intent(appContext, WeatherIconsThemeSelectionActivity.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (preference.getKey().equals(getResources().getString(R.string.prefs_appearance_advanced))) {
            // Swaps the advanced appearance fragment into R.id.container and adds it to the back
            // stack, so Back returns to this screen.
            if (getFragmentManager() != null) {
                // load the advanced appearance settings fragment
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new PreferencesFragmentAppearanceAdvanced())
                        .addToBackStack(getResources().getString(R.string.appearance_advanced_settings))
                        .commit();
            }
        }

        if (preference.getKey().equals("downloadSkins")) {
            try {
                Intent i = new Intent(getActivity(), ExternalThemeSelectionActivity.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (preference.getKey().equals("timeFontSelection")) {
            try {
                Intent i = new Intent(appContext, FontSelectionActivity.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (preference.getKey().equals("textColor")) {
            showColorPicker("textColor");
            return false;
        }
        if (preference.getKey().equals("timeColor")) {
            showColorPicker("timeColor");
            return false;
        }
        if (preference.getKey().equals("nextAlarmColor")) {
            showColorPicker("nextAlarmColor");
            return false;
        }
        if (preference.getKey().equals("amPmColor")) {
            showColorPicker("amPmColor");
            return false;
        }
        if (preference.getKey().equals("dateColor")) {
            showColorPicker("dateColor");
            return false;
        }
        if (preference.getKey().equals("locationColor")) {
            showColorPicker("locationColor");
            return false;
        }
        if (preference.getKey().equals("weatherConditionColor")) {
            showColorPicker("weatherConditionColor");
            return false;
        }
        if (preference.getKey().equals("temperatureColor")) {
            showColorPicker("temperatureColor");
            return false;
        }
        if (preference.getKey().equals("hiColor")) {
            showColorPicker("hiColor");
            return false;
        }
        if (preference.getKey().equals("loColor")) {
            showColorPicker("loColor");
            return false;
        }

        if (preference.getKey().equals("use_feels_like_temp")) {
            PrefsStore store = PreferenceStore.getInstance();
            // The widgets are refreshed only when displayWeatherForecastNotification is true. The
            // checkbox value itself is still saved by the framework, because click handling does
            // not decide persistence.
            boolean displayNotification = store.getBoolean(appContext,
                    "displayWeatherForecastNotification", false);
            if (displayNotification) {
                WidgetUpdater.update(getActivity());
            }
            return false;
        }

        if (preference.getKey().equals("lastUpdateColor")) {
            showColorPicker("lastUpdateColor");
            return false;
        }

        // Every path returns false, so the framework's own click handling always still runs.
        return false;
    }

}
