package app.weather;

/**
 * The background of the forecast screens, as SettingsLoader reads it from the settings:
 * backgroundType is "photo" (weather photos, theme 0), "animated" (a background pack, theme 30 and
 * up), "color" or "gradient" (the colour themes 1 to 29). packageName is the chosen pack.
 * The forecast cards read their colours here too (ForecastScreenState): titles, text, values,
 * links, and the graphs' value text (graphColor), line (ticks) and highest value (scaleFactor).
 */
public final class DisplaySettings {
    public String packageName = "";
    public String backgroundType = "photo";
    public int backgroundColor;
    public int startColor;
    public int centerColor;
    public int endColor;
    public int primaryColor;
    public int accentColor;
    public int titleColor;
    public int textColor;
    public int linkColor;
    public int graphColor;
    public int ticks;
    public int scaleFactor;

    public int getTitleColor() {
        return titleColor;
    }
}
