/*
 * Turns provider weather descriptions into the app's numeric condition codes and codes into text,
 * copies provider forecasts into a caller's ChartData, and supplies the layer lists of the
 * animated background. Codes come from two parsers: getConditionCode scans NWS phrases by keyword,
 * and parseConditionCode reads the three colon-separated Aeris fields. getConditionText then
 * indexes R.array.condition_texts with such a code. updateCurrentConditions and updateForecast
 * make the same WeatherRequest.loadForecast call and differ only in what they copy out. Every
 * load* method is a single AnimationSpec.load call with a layer name, a draw mode and fixed
 * numbers, and all but loadThunder return its result unchanged.
 */
package app.weather;

import android.content.Context;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Condition codes and provider names shared by the weather loaders.
 */
public final class ConditionUtils {

    /**
     * Text of a condition code from R.array.condition_texts (indexed by code); at night a clear or
     * sunny sky reads as the night text.
     */
    public static String getConditionText(Context context, int code, boolean isNight) {
        // The array is indexed directly by code, so its order must stay aligned with the codes the
        // parsers below return.
        String[] texts = context.getResources().getStringArray(R.array.condition_texts);
        // The night swap happens before any range check, and only codes 1, 3, 41 and 52 are
        // swapped. For example, code 3 with isNight set gives the clear-night string instead of
        // texts[3].
        if (isNight && (code == 1 || code == 3 || code == 41 || code == 52)) {
            return context.getString(R.string.condition_clear_night);
        }
        // Negative or too large codes and empty entries fall back to texts[0], which is also what
        // code 0 (no match) reads. The array must therefore hold at least one entry.
        if (code < 0 || code >= texts.length || texts[code].length() == 0) {
            return texts[0];
        }
        return texts[code];
    }

    /**
     * A zone difference in hours ("5.5", "-3", "+1") as "h:mm": "5:30", "-3:00", "1:00". Text that
     * is not a number gives "0:00".
     */
    public static String formatTimezoneOffset(String hours) {
        int minutes;
        try {
            // The hours are trimmed, stripped of "+" and rounded to whole minutes. For example,
            // "5.75" becomes 345 and "-3" becomes -180. A null argument is not caught here.
            minutes = Math.round(Float.parseFloat(hours.trim().replace("+", "")) * 60);
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        // The sign is taken before abs, so the minutes part is never negative: "-5.5" gives -330
        // and then "-5:30". A value that rounds to 0, such as "-0.001", gives "0:00" with no sign.
        String sign = minutes < 0 ? "-" : "";
        minutes = Math.abs(minutes);
        // Hours are not padded and are not limited to 23. Minutes always have two digits, for
        // example 61 minutes gives "1:01".
        return sign + (minutes / 60) + ":" + String.format("%02d", minutes % 60);
    }

    /**
     * Condition code of an NWS short forecast text such as "Chance Rain Showers" or "Mostly
     * Sunny"; 0 when no word matches.
     */
    public static int getConditionCode(String shortForecast) {
        // Matching is by substring on the lower-cased text. The first test that hits wins, so the
        // order of the checks below is their priority. An empty string falls through to 0.
        String s = shortForecast.toLowerCase();
        boolean chance = s.contains("chance");
        // Thunder comes first, so "Chance Showers And Thunderstorms" gives 16, not the rain code
        // 10.
        if (s.contains("thunder") || s.contains("t-storm")) return chance ? 16 : 18;
        if (s.contains("tornado") || s.contains("funnel")) return 43;
        // Freezing is checked before rain and snow, so "Freezing Rain" gives 28, never 12.
        if (s.contains("freezing")) return 28;
        if (s.contains("sleet") || s.contains("ice pellets")) return 32;
        // Blowing snow and flurries are checked before plain snow, which would otherwise catch
        // "Blowing Snow" and "Snow Flurries".
        if (s.contains("blowing snow")) return 25;
        if (s.contains("flurries")) return 39;
        if (s.contains("snow")) return chance ? 23 : 24;
        if (s.contains("drizzle")) return 11;
        // "showers" alone counts as rain. "Chance Rain Showers" gives 10, "Light Rain" gives 11
        // and "Rain" gives 12.
        if (s.contains("rain") || s.contains("showers")) {
            if (chance) return 10;
            return s.contains("light") ? 11 : 12;
        }
        if (s.contains("fog")) return 36;
        if (s.contains("haze")) return 38;
        if (s.contains("smoke")) return 37;
        if (s.contains("dust") || s.contains("sand")) return 35;
        if (s.contains("mist")) return 34;
        // The sky phrases run from most to least specific. "Mostly Cloudy" must precede "cloudy",
        // and "Partly Sunny" gives 4 only because it is tested before "sunny" (3). Likewise
        // "Mostly Clear" gives 6 before "clear" could give 1.
        if (s.contains("mostly cloudy")) return 2;
        if (s.contains("partly cloudy") || s.contains("partly sunny")) return 4;
        if (s.contains("mostly sunny") || s.contains("mostly clear")) return 6;
        if (s.contains("cloudy") || s.contains("overcast")) return 7;
        if (s.contains("sunny")) return 3;
        if (s.contains("clear") || s.contains("fair")) return 1;
        return 0;
    }

    /**
     * Condition code of an Aeris "coverage:intensity:weather" code such as "C:L:RW" or "::OV"; 0
     * when the weather part is unknown.
     */
    public static int parseConditionCode(String coded) {
        // Limit -1 keeps trailing empty fields, so "C:L:" still yields three parts and reaches the
        // switch with an empty weather field, which gives 0. Fields after the third are ignored.
        String[] parts = coded.split(":", -1);
        if (parts.length < 3) return 0;
        String coverage = parts[0].toUpperCase();
        String intensity = parts[1].toUpperCase();
        String weather = parts[2].toUpperCase();
        // Only C, S and SC count as chance, and only L and VL count as light. Any other value,
        // including an empty one, counts as neither.
        boolean chance = coverage.equals("C") || coverage.equals("S") || coverage.equals("SC");
        boolean light = intensity.equals("L") || intensity.equals("VL");
        // Worked cases: "C:L:RW" is a chance, giving 10. ":L:RW" is light, giving 11. "::S" gives
        // 24, ":VL:S" gives 39 and "::OV" gives 7. SC here is a weather value giving 4, distinct
        // from SC as coverage; the field's position decides.
        switch (weather) {
            case "T":
                return chance ? 16 : 18;
            case "R":
            case "RW":
                if (chance) return 10;
                return light ? 11 : 12;
            // L gives 11 whatever the coverage or intensity.
            case "L":
                return 11;
            case "ZR":
            case "ZL":
            case "ZY":
            case "IC":
            case "FR":
                return 28;
            case "A":
                return 30;
            case "IP":
            case "RS":
            case "SI":
            case "WM":
                return 32;
            case "S":
            case "SW":
                if (chance) return 23;
                return light ? 39 : 24;
            case "BS":
                return 25;
            case "F":
            case "ZF":
            case "IF":
                return 36;
            case "BR":
                return 34;
            case "H":
                return 38;
            case "K":
            case "VA":
                return 37;
            case "BD":
            case "BN":
            case "BY":
                return 35;
            case "FC":
            case "WP":
                return 43;
            case "CL":
                return 1;
            case "FW":
                return 6;
            case "SC":
                return 4;
            case "BK":
                return 2;
            case "OV":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Puts the current conditions of the selected provider ("weatherServer") into data, when
     * updateCC is set. appWidgetId is the widget that asked.
     */
    public static void updateCurrentConditions(int appWidgetId, Context context, Location2 location, ChartData data, boolean forceRefresh, boolean updateCC) {
        // When updateCC is false, no load happens and data is left untouched.
        if (!updateCC) {
            return;
        }
        // The last two arguments are always opposite: forceRefresh is passed as is, then negated.
        ChartData loaded = WeatherRequest.loadForecast(context, ApplicationUtilities.getDataProvider(context), location, forceRefresh, !forceRefresh);
        // A null result leaves data as it was. Otherwise the current conditions are replaced, even
        // by null if the loaded data has none.
        if (loaded != null) {
            data.setCurrentConditions(loaded.getCurrentConditions());
        }
    }

    /**
     * Appends the daily and hourly forecasts of the selected provider to data.
     */
    public static void updateForecast(int appWidgetId, Context context, Location2 location, ChartData data, boolean forceRefresh, boolean updateCC) {
        // This runs whatever updateCC is, and it makes the same load call as
        // updateCurrentConditions, so calling both calls loadForecast twice.
        ChartData loaded = WeatherRequest.loadForecast(context, ApplicationUtilities.getDataProvider(context), location, forceRefresh, !forceRefresh);
        if (loaded != null) {
            // Entries are appended, not replaced. Calling this twice on one ChartData duplicates
            // every day and hour, and entries already present keep the first places that
            // getTodayForecast and getHourlyForecast read.
            data.getDailyForecasts().addAll(loaded.getDailyForecasts());
            data.getHourlyForecasts().addAll(loaded.getHourlyForecasts());
        }
    }

    /**
     * Copies in to out until the end of in; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The copy runs in 8192-byte chunks. read can return fewer bytes than the buffer holds, so
        // only the bytes read are written. An IOException from either stream propagates after a
        // partial copy.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Layers of an animated background (WindUnitConverter.buildBackgroundData), each read from
    // the string "ad_<resPrefix>_<layer>" of the theme or asset-pack document; see
    // AnimationSpec.load. Sizes and speeds are in dp, alphas 0..255, bands are fractions of the
    // view height. Layers drawn with the wind-dependent alpha take cloudAlpha; the view size comes
    // from the renderer, so width, height and dpi are not needed here.

    public static AnimationSpec[] loadStarAnimations(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // A fresh ResourceLoader is built for the module on each call. The rain, stars, meteors
        // and thunder loaders use the caller's res instead.
        return AnimationSpec.load(ctx, module, resPrefix, "star", AnimationSpec.MODE_DRIFT, 3, 0.4f, 0f, 250f, cloudAlpha, 0f, 0.5f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadRainAnimations(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, ResourceLoader res, org.w3c.dom.Document doc, String path) {
        // Rain takes the caller's res and cloudAlpha, so its alpha is the wind-dependent one.
        return AnimationSpec.load(ctx, module, resPrefix, "rain", AnimationSpec.MODE_FALL, 40, 1f, 22f, 6f, cloudAlpha, 0f, 1f, doc, path, res);
    }

    public static AnimationSpec[] loadFogParticles(Context ctx, String module, String resPrefix, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // Fog passes a fixed alpha of 180 instead of cloudAlpha, so the wind-dependent alpha does
        // not change it.
        return AnimationSpec.load(ctx, module, resPrefix, "fog", AnimationSpec.MODE_DRIFT, 3, 0.25f, 0f, 320f, 180, 0.3f, 0.9f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadRainSplashes(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // The splash, wave and splash-back layers all use MODE_TWINKLE with cloudAlpha, so they
        // share one alpha with the rain layer.
        return AnimationSpec.load(ctx, module, resPrefix, "rain_splash", AnimationSpec.MODE_TWINKLE, 20, 0.3f, 0f, 12f, cloudAlpha, 0.85f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadRainWaves(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        return AnimationSpec.load(ctx, module, resPrefix, "rain_waves", AnimationSpec.MODE_TWINKLE, 10, 0.15f, 0f, 40f, cloudAlpha, 0.8f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadSnowParticles(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // The snow, icy-snow, flake and sleet layers all use MODE_FALL with cloudAlpha. They
        // differ only in their layer name and fixed numbers.
        return AnimationSpec.load(ctx, module, resPrefix, "snow_particles", AnimationSpec.MODE_FALL, 60, 0.5f, 2.5f, 5f, cloudAlpha, 0f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadSnowIcy(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        return AnimationSpec.load(ctx, module, resPrefix, "snow_icy", AnimationSpec.MODE_FALL, 40, 1.5f, 8f, 4f, cloudAlpha, 0f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadSnowFlakes(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        return AnimationSpec.load(ctx, module, resPrefix, "snow_flakes", AnimationSpec.MODE_FALL, 20, 0.6f, 1.8f, 18f, cloudAlpha, 0f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadSun(Context ctx, String module, String resPrefix, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // The sun is one static image at a fixed alpha of 255, whatever cloudAlpha is.
        return AnimationSpec.load(ctx, module, resPrefix, "sun", AnimationSpec.MODE_STATIC, 1, 0f, 0f, 180f, 255, 0.1f, 0.1f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadStars(int height, int dpi, Context ctx, String module, String resPrefix, String path, ResourceLoader res, org.w3c.dom.Document doc) {
        // Stars and meteors use the caller's res and fixed alphas of 255 and 220, so cloudAlpha
        // never dims them.
        return AnimationSpec.load(ctx, module, resPrefix, "stars", AnimationSpec.MODE_TWINKLE, 40, 0.05f, 0f, 4f, 255, 0f, 0.6f, doc, path, res);
    }

    public static AnimationSpec[] loadMeteors(int height, int dpi, Context ctx, String module, String resPrefix, String path, ResourceLoader res, org.w3c.dom.Document doc) {
        return AnimationSpec.load(ctx, module, resPrefix, "meteors", AnimationSpec.MODE_FALL, 1, -14f, 7f, 60f, 220, 0f, 0.5f, doc, path, res);
    }

    /**
     * Without res the flashes have no bolt image.
     */
    public static AnimationSpec loadThunder(int height, int dpi, Context ctx, String module, String resPrefix, String path, ResourceLoader res, org.w3c.dom.Document doc) {
        // Thunder is loaded as an array and only its first element is returned. A null from
        // AnimationSpec.load is passed on as null.
        AnimationSpec[] thunder = AnimationSpec.load(ctx, module, resPrefix, "thunder", AnimationSpec.MODE_FLASH, 1, 0f, 0f, 200f, 255, 0f, 0.6f, doc, path, res);
        return thunder == null ? null : thunder[0];
    }

    public static AnimationSpec[] loadRainSplashBack(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        return AnimationSpec.load(ctx, module, resPrefix, "rain_splash_back", AnimationSpec.MODE_TWINKLE, 15, 0.25f, 0f, 8f, cloudAlpha, 0.75f, 0.9f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadMistFreezing(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        // Freezing mist drifts like fog but, unlike fog, takes cloudAlpha.
        return AnimationSpec.load(ctx, module, resPrefix, "mist_freezing", AnimationSpec.MODE_DRIFT, 2, 0.2f, 0f, 360f, cloudAlpha, 0.5f, 0.9f, doc, path, new ResourceLoader(ctx, module));
    }

    public static AnimationSpec[] loadSnowSleet(Context ctx, String module, String resPrefix, int cloudAlpha, int width, int height, int dpi, org.w3c.dom.Document doc, String path) {
        return AnimationSpec.load(ctx, module, resPrefix, "snow_sleet", AnimationSpec.MODE_FALL, 40, 1f, 12f, 4f, cloudAlpha, 0f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    /**
     * One image across the whole width, at the bottom.
     */
    public static AnimationSpec[] loadSnowForeground(Context ctx, String module, String resPrefix, org.w3c.dom.Document doc, String path) {
        // The foreground takes no cloudAlpha and is always loaded with alpha 255.
        return AnimationSpec.load(ctx, module, resPrefix, "snow_foreground", AnimationSpec.MODE_STATIC, 1, 0f, 0f, 0f, 255, 1f, 1f, doc, path, new ResourceLoader(ctx, module));
    }

    /** Whether the hour (0-23) is between the rounded sunrise and sunset hours. */
    public static boolean isDaytime(int hour, int sunrise, int sunset) {
        // The range is half-open: the sunrise hour is day and the sunset hour is not. With 6 and
        // 20, hour 6 is daytime and 20 is not. If sunset is not after sunrise, no hour counts as
        // daytime.
        return hour >= sunrise && hour < sunset;
    }
}
