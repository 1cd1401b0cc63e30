package app.weather;

/**
 * The background of the forecast screens, as SettingsLoader reads it from the settings:
 * backgroundType is "photo" (weather photos, theme 0), "animated" (a background pack, theme 30 and
 * up), "color" or "gradient" (the colour themes 1 to 29). packageName is the chosen pack.
 */
public final class DisplaySettings {
    public String packageName = "";
    public String backgroundType = "photo";
    public int backgroundColor;
    public int startColor;
    public int centerColor;
    public int endColor;
}
