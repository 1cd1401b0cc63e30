package com.zalrotra.d3flipclockweather.skinning.weathericons;

/**
 * One weather icon pack as listed in the icon-pack JSON (remote config "weather_icons_json_v2" or
 * the bundled list); field names are the JSON keys. Colours are hex strings.
 */
public final class WeatherIconsPack {
    public String packageName;
    public String previewImage;
    public String previewImageSquare;
    public String backColor;
    public String headerBackColor;
    public String headerTextColor;
    public String footerBackColor;
    public String footerTextColor;
    public String footerText;
    public boolean isWhiteBased;
    public int themeNo;
    public boolean requiresPremium;
    public boolean isAnimated;
    public boolean isFeatured;
    public int version;
    public String moduleName;
}
