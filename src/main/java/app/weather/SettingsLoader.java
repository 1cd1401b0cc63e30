package app.weather;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Reads the forecast screens' background from what the background picker saves:
 * "weatherBackgroundTheme" (0 photos, 1 to 29 a colour theme of R.array.weather_background_colors,
 * 30 and up an animated pack) and "weatherBackgroundModuleName" (the pack).
 */
public final class SettingsLoader {

    public static DisplaySettings loadSettings(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        DisplaySettings settings = new DisplaySettings();
        settings.packageName = prefs.getString(context, "weatherBackgroundModuleName", "");
        int theme;
        try {
            theme = Integer.parseInt(prefs.getString(context, "weatherBackgroundTheme", "0"));
        } catch (NumberFormatException e) {
            theme = 0;
        }
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        settings.backgroundColor = primary;
        settings.startColor = primary;
        settings.endColor = primary;
        // the forecast lists' text colours, as on the cards
        settings.primaryColor = ContextCompat.getColor(context, R.color.wcv_text_color);
        settings.textColor = settings.primaryColor;
        settings.accentColor = ContextCompat.getColor(context, R.color.wcv_accent_color);
        settings.titleColor = ContextCompat.getColor(context, R.color.wcv_title_color);
        if (isAnimatedTheme(theme)) {
            settings.backgroundType = "animated";
        } else if (theme > 0) {
            settings.backgroundType = "color";
            String[] themes = context.getResources().getStringArray(R.array.weather_background_colors);
            // A theme without an entry keeps the primary colour.
            if (theme <= themes.length) {
                String[] colors = themes[theme - 1].split(",");
                settings.startColor = Color.parseColor(colors[0].trim());
                settings.endColor = Color.parseColor(colors[colors.length - 1].trim());
                if (colors.length > 1) {
                    settings.backgroundType = "gradient";
                }
                if (colors.length > 2) {
                    settings.centerColor = Color.parseColor(colors[1].trim());
                }
                settings.backgroundColor = settings.startColor;
            }
        }
        return settings;
    }

    /** Back to the weather photos, as the picker's first entry saves them. */
    public static void resetTheme(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.putString(context, "weatherBackgroundTheme", "0");
        prefs.putString(context, "weatherBackgroundModuleName", "");
        prefs.putString(context, "weatherBackgroundAssetPrefixName", "");
    }

    public static boolean isAnimatedTheme(int theme) {
        return theme >= 30;
    }
}
