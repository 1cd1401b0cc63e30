/*
 * Holds process-wide theme settings: getInstance builds one object with defaults, then load fills
 * it from PreferenceStore under tdp_ keys, and save writes the same keys back. On a load where the
 * stored version is 1, a theme serialized under the legacy key is first copied into those keys and
 * the version is set to 2, so the migration runs before the per-key reads. The class is
 * Serializable so the legacy string can be deserialized back into it.
 */
package app.weather;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;

public final class ThemeSettings implements Serializable {
    /**
     * Null until the first getInstance call, then shared.
     */
    private static ThemeSettings instance = null;

    public String backgroundImage;
    public int batteryColor;
    public int amPmColor;
    public int dateColor;
    public int digitsColor;
    public int fontSize;
    public int layout;
    public int locationColor;
    public String packageName;
    public int themeId;
    public int version;
    public int weatherConditionColor;

    /**
     * Defaults here differ from load's fallbacks for layout (0 vs 1) and packageName (empty vs the
     * app's package), but getInstance always overwrites them by calling load.
     */
    public ThemeSettings(Context context) {
        themeId = 1;
        packageName = "";
        layout = 0;
        backgroundImage = "flip_black_01";
        digitsColor = Color.WHITE;
        fontSize = 68;
        dateColor = Color.BLACK;
        amPmColor = Color.WHITE;
        locationColor = Color.WHITE;
        batteryColor = Color.WHITE;
        weatherConditionColor = Color.WHITE;
        version = 1;
        // Logged on every construction; through getInstance that happens once.
        AppLogger2.logAsync(context, "[theme] creating Theme");
    }

    /**
     * Synchronized so concurrent first calls create and load only one instance; the context
     * matters only on that first call.
     */
    public static synchronized ThemeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeSettings(context);
            instance.load(context);
        }
        return instance;
    }

    // Copies a theme stored in the old serialized format into the individual preferences.
    public final synchronized void loadLegacyTheme(Context context) {
        try {
            String res = PreferenceStore.getInstance().getString(context, "theme_data_048", "");
            // An absent key yields the empty default and skips migration.
            if (!res.equals("")) {
                ThemeSettings settings = (ThemeSettings) Serializer.deserialize(res);
                if (settings != null) {
                    // themeId is stored as a string because load reads it with getString and
                    // parseInt; putInt takes the value before the key, unlike putString.
                    PreferenceStore.getInstance().putString(context, "tdp_theme", "" + settings.themeId);
                    PreferenceStore.getInstance().putString(context, "tdp_themeBackgroundImage", settings.backgroundImage);
                    PreferenceStore.getInstance().putString(context, "tdp_themePackageName", settings.packageName);
                    PreferenceStore.getInstance().putInt(context, settings.layout, "tdp_themeLayout");
                    PreferenceStore.getInstance().putInt(context, settings.digitsColor, "tdp_themeDigitsColor");
                    PreferenceStore.getInstance().putInt(context, settings.fontSize, "tdp_themeFontSize");
                    PreferenceStore.getInstance().putInt(context, settings.dateColor, "tdp_dateColor");
                    PreferenceStore.getInstance().putInt(context, settings.amPmColor, "tdp_amPmColor");
                    PreferenceStore.getInstance().putInt(context, settings.locationColor, "tdp_locationColor");
                    PreferenceStore.getInstance().putInt(context, settings.batteryColor, "tdp_batteryColor");
                    PreferenceStore.getInstance().putInt(context, settings.weatherConditionColor, "tdp_weatherConditionColor");
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad cast or a deserialize error, is only logged, and load
            // continues with whatever keys exist.
            StringBuilder sb = new StringBuilder();
            sb.append("[theme] error loading v1 theme, ");
            sb.append(e.getMessage());
            AppLogger2.logAsync(context, sb.toString());
        }
    }

    public final synchronized void load(Context context) {
        // A missing version reads as 1, so fresh installs also pass through migration once: the
        // first load reads 1, migrates and stores 2, and the next load reads 2 and skips it.
        this.version = PreferenceStore.getInstance().getInt(context, 1, "theme_version");
        if (this.version == 1) {
            loadLegacyTheme(context);
            this.version = 2;
            PreferenceStore.getInstance().putInt(context, this.version, "theme_version");
        }
        // Preset to 1 so a NumberFormatException leaves 1; the default "01" parses to 1, while
        // "abc" would hit the catch and keep 1.
        this.themeId = 1;
        try {
            this.themeId = Integer.parseInt(PreferenceStore.getInstance().getString(context, "tdp_theme", "01"));
            StringBuilder sb = new StringBuilder();
            sb.append("[theme] setting theme to ");
            sb.append(this.themeId);
            AppLogger2.logAsync(context, sb.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Each field takes its stored value, or the listed fallback when the key is absent.
        this.backgroundImage = PreferenceStore.getInstance().getString(context, "tdp_themeBackgroundImage", "flip_black_01");
        this.packageName = PreferenceStore.getInstance().getString(context, "tdp_themePackageName", context.getPackageName());
        this.layout = PreferenceStore.getInstance().getInt(context, 1, "tdp_themeLayout");
        this.digitsColor = PreferenceStore.getInstance().getInt(context, Color.WHITE, "tdp_themeDigitsColor");
        this.fontSize = PreferenceStore.getInstance().getInt(context, 68, "tdp_themeFontSize");
        this.dateColor = PreferenceStore.getInstance().getInt(context, Color.BLACK, "tdp_dateColor");
        this.amPmColor = PreferenceStore.getInstance().getInt(context, Color.WHITE, "tdp_amPmColor");
        this.locationColor = PreferenceStore.getInstance().getInt(context, Color.WHITE, "tdp_locationColor");
        this.batteryColor = PreferenceStore.getInstance().getInt(context, Color.WHITE, "tdp_batteryColor");
        this.weatherConditionColor = PreferenceStore.getInstance().getInt(context, Color.WHITE, "tdp_weatherConditionColor");
    }

    /**
     * Writes every field under the same keys and types that load reads, so save followed by load
     * restores the same values.
     */
    public final void save(Context context) {
        PreferenceStore.getInstance().putString(context, "tdp_theme", this.themeId + "");
        PreferenceStore.getInstance().putString(context, "tdp_themeBackgroundImage", this.backgroundImage);
        PreferenceStore.getInstance().putString(context, "tdp_themePackageName", this.packageName);
        PreferenceStore.getInstance().putInt(context, this.layout, "tdp_themeLayout");
        PreferenceStore.getInstance().putInt(context, this.digitsColor, "tdp_themeDigitsColor");
        PreferenceStore.getInstance().putInt(context, this.fontSize, "tdp_themeFontSize");
        PreferenceStore.getInstance().putInt(context, this.dateColor, "tdp_dateColor");
        PreferenceStore.getInstance().putInt(context, this.amPmColor, "tdp_amPmColor");
        PreferenceStore.getInstance().putInt(context, this.locationColor, "tdp_locationColor");
        PreferenceStore.getInstance().putInt(context, this.batteryColor, "tdp_batteryColor");
        PreferenceStore.getInstance().putInt(context, this.weatherConditionColor, "tdp_weatherConditionColor");
    }
}
