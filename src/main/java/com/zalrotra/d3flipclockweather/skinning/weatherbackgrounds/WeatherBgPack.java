package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds;

/**
 * One weather background pack of the remote-config list "animated_backgrounds_json_v2" (a JSON
 * array of these objects; field names are the JSON keys). themeNo is 30 or above.
 */
public final class WeatherBgPack {
    public int themeNo;
    public String title;
    public String packageName;
    public String moduleName;
    public String assetPrefixName;
    public String previewImage;
    public boolean requiresPremium;
}
