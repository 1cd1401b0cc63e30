/*
 * Fetches a location's weather from OpenWeatherMap and maps weather condition codes to icons.
 * fetchWeather first parses the one-call JSON into a ChartData, filling current conditions, then
 * daily and then hourly entries. It then parses an XML daily forecast with XmlForecastHandler,
 * whose result replaces the data when that stage succeeds. The opt* helpers turn missing, "null"
 * or unparsable JSON values into defaults so that parsing keeps going, and parseTimestamp shifts
 * epoch seconds into the location's wall-clock time. The icon methods turn a condition code into a
 * resource id, a named drawable or an animation frame, filterForecastTimes thins a list of UTC
 * timestamps, and transcode lets Glide turn a GifDrawable into its encoded bytes.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.zalrotra.d3flipclockweather.premium.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import timber.log.Timber;

/**
 * Implements ResourceTranscoder (a GIF drawable to its encoded bytes) and also holds the static
 * helpers that fetch and parse weather data and map condition codes to icons.
 */
public final class IconResolver implements ResourceTranscoder<GifDrawable, byte[]> {
    /**
     * Created lazily by getInstance. It is a different object from INSTANCE, which is built when
     * the class loads, so the two accessors do not return the same instance.
     */
    private static IconResolver sInstance;
    public static final SentinelValue noDecision = new SentinelValue("NO_DECISION");
    public static final IconResolver INSTANCE = new IconResolver();
    /**
     * Attribute array in the form that obtainStyledAttributes takes. Each attribute's position
     * here is its index in the returned TypedArray, so reordering the entries changes which value
     * each index reads.
     */
    public static final int[] cvStyleable = {R.attr.cv_backgroundColorValue,
            R.attr.cv_fillColor,
            R.attr.cv_fillRadius,
            R.attr.cv_strokeColorValue,
            R.attr.cv_strokeWidthSize,
            R.attr.cv_subtitleColor,
            R.attr.cv_subtitleSize,
            R.attr.cv_subtitleText,
            R.attr.cv_titleColor,
            R.attr.cv_titleSize,
            R.attr.cv_titleSubtitleSpace,
            R.attr.cv_titleText};
    /**
     * Same styleable form as cvStyleable. Index 0 is the platform gravity attribute and indexes 1
     * to 4 are the pause_* attributes in the order listed.
     */
    public static final int[] pauseStyleable = {android.R.attr.gravity, R.attr.pause_centerX,
            R.attr.pause_centerY,
            R.attr.pause_fillColor,
            R.attr.pause_radius};

    /**
     * Converts an epoch time in seconds to a calendar shifted from the device's
     * zone to the location's offset (given in seconds).
     */
    @SuppressLint("SimpleDateFormat")
    private static Calendar parseTimestamp(String offsetSeconds, String epochSeconds) {
        // Starts at the current time in the device zone. If epochSeconds is empty or not a number,
        // the parse below throws and this unshifted "now" is returned. If only offsetSeconds fails
        // to parse, the device offset has already been removed when the exception stops the work.
        Calendar calendar = Calendar.getInstance();

        try {
            long seconds = Long.parseLong(epochSeconds);
            // Epoch seconds are scaled to milliseconds. For example, 60 becomes 60000 ms, one
            // minute after the epoch.
            calendar.setTime(new Date(seconds * 1000L));
            // This removes the device's offset in effect at the
            // given timestamp (not the offset now). With the device at +0200 at epoch 0, this turns
            // the 02:00 wall time into 00:00.
            calendar.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(seconds * 1000L));
            // Adding 3600 turns 00:00 into 01:00, so the wall-clock
            // fields read as the location's local time when viewed in the device zone.
            calendar.add(Calendar.SECOND, Integer.parseInt(offsetSeconds));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Any failure becomes 0.0. A missing key or JSON null yields the fallback "0", and text such
     * as "abc" throws in parseFloat and is caught. A value of 12.5 comes back as 12.5f.
     */
    private static float optFloat(JSONObject json, String key) {
        float value;
        try {
            String text = optString(key, "0", json);
            value = Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0.0F;
        }

        return value;
    }

    /**
     * Synchronized, so two threads calling this at the same time cannot each create an instance.
     */
    public static synchronized IconResolver getInstance() {
        if (sInstance == null) {
            sInstance = new IconResolver();
        }
        return sInstance;
    }

    /**
     * Converts with an int cast, which truncates toward zero rather than rounding: "1012.7"
     * becomes "1012" and "-3.9" becomes "-3". Missing or unparsable values give "0", so the result
     * always parses with Integer.parseInt.
     */
    private static String optRoundedInt(JSONObject json, String key) {
        String value;
        try {
            StringBuilder builder = new StringBuilder();
            String text = optString(key, "0", json);
            value = builder.append((int) Float.parseFloat(text)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            value = "0";
        }

        return value;
    }

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat createDateFormat() {
        // The Z is a quoted literal, not a zone pattern, and the zone is fixed to UTC. Text is
        // therefore always read as UTC, and text that does not end in Z fails with a
        // ParseException. A new formatter is made per call, so callers never share one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(
        TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /**
     * Returns fallback when the key is absent, when the value is the text "null" (which org.json's
     * getString gives for a JSON null) or when getString throws. Numbers are returned as their
     * string form, for example 3.6 as "3.6", which the numeric helpers then parse.
     */
    private static String optString(String key, String fallback, JSONObject json) {
        try {
            if (json.has(key)) {
                String value = json.getString(key);
                if (value != null) {
                    if (value.equals("null")) {
                        return fallback;
                    }
                    return value;
                }
                return fallback;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * The empty fallback makes the numeric parsers that receive this value (parseTimestamp,
     * parseFloat) throw and take their own catch paths.
     */
    private static String optStringOrEmpty(JSONObject json, String key) {
        return optString(key, "", json);
    }

    /**
     * Trims the forecast times so that the remaining entries are spaced three hours
     * apart, or half an hour apart when not three-hourly.
     */
    public static List filterForecastTimes(TimeSeries timeSeries, int source, boolean threeHourly) {
        // times holds the UTC timestamp strings. getStartIndex gives the first index the result
        // covers and getCount decides the shortcut below.
        List<String> times = timeSeries.getTimes();
        int start = timeSeries.getStartIndex();
        int count = timeSeries.getCount();
        ArrayList defaults = ListDefaults.EMPTY;
        // For source 14 with more than 8 entries, no spacing filter is applied. A copy is returned
        // that starts 8 entries before the start index, so a start of 20 copies from index 12 to
        // the end. With a start below 8 the first get throws, and the catch returns the list still
        // empty.
        if (count > 8 && source == 14) {
            ArrayList result = new ArrayList<>();
            start -= 8;
            try {
                for (; start < times.size(); start++) {
                    result.add(times.get(start));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        // subList is a view, so every remove on filtered also removes the same element from times,
        // the list that getTimes returned.
        List<String> filtered = times.subList(start, times.size());
        int anchor = 0;
        int index = 1;
        if (threeHourly) {
            DateFormat format = createDateFormat();
            try {
                Calendar calendar = Calendar.getInstance();
                int position = 1;
                // Scans from index 1 (index 0 is never removed here), deleting entries that are
                // not on a whole hour until two whole-hour entries in a row are seen. For 10:00,
                // 10:30, 11:00, 11:30, 12:00 and 13:00, this removes 10:30 and 11:30 and stops at
                // 13:00.
                scan: while (true) {
                    int found = 0;
                    while (true) {
                        if (position >= filtered.size()) {
                            break scan;
                        }
                        calendar.setTime(format.parse(filtered.get(position)));
                        // The minute is read in the device's zone while the text is
                        // parsed as UTC. In a zone with a half-hour offset, whole UTC hours
                        // therefore read as minute 30.
                        if (calendar.get(Calendar.MINUTE) != 0) {
                            // No index increment after a removal: the next entry slides into this
                            // position and is checked with found reset to 0.
                            filtered.remove(position);
                            break;
                        }
                        if (found != 0) {
                            break scan;
                        }
                        position++;
                        found = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DateFormat gapFormat = createDateFormat();
                Calendar.getInstance();
                int next;
                // Finds the first pair of neighbours at least three hours apart (10800000 ms) and
                // anchors on the earlier one. For 10:00, 11:00, 12:00 and 15:00 the anchor is 2.
                // With no such gap, anchor stays 0.
                for (int current = 0; current < filtered.size(); current = next) {
                    next = current + 1;
                    if (next >= filtered.size()) {
                        break;
                    }
                    Date date = gapFormat.parse(filtered.get(current));
                    if (gapFormat.parse(filtered.get(next)).getTime() - date.getTime() >= 10800000L) {
                        anchor = current;
                        break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // Walks back from the anchor, keeping an entry only when it lies three hours or
                // more before the last kept one. For 10:00, 11:00, 12:00 and 15:00 with anchor 2,
                // 11:00 is removed. 10:00 is only 2 h before 12:00 but stays, because index 0 is
                // never removed. The result is 10:00, 12:00 and 15:00. Entries after the anchor
                // are left as they are.
                Date date = format.parse(filtered.get(anchor));
                while (anchor >= 0 && --anchor >= 0) {
                    Date earlier = format.parse(filtered.get(anchor));
                    if (date.getTime() - earlier.getTime() < 10800000L) {
                        if (anchor > 0) {
                            filtered.remove(filtered.get(anchor));
                        }
                        // Removing index anchor shifts only later entries, so the next --anchor
                        // still lands on the next earlier, unchecked entry. date is not advanced,
                        // because the removed entry is not a kept one.
                        continue;
                    }
                    date = earlier;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            DateFormat format = createDateFormat();
            try {
                Calendar calendar = Calendar.getInstance();
                index = 1;
                scan: while (true) {
                    int found = 0;
                    while (true) {
                        if (index >= filtered.size()) {
                            break scan;
                        }
                        calendar.setTime(format.parse(filtered.get(index)));
                        // The half-hourly variant keeps entries on minute 0 or 30 and removes the
                        // rest, with the same two-in-a-row stopping rule as the three-hour scan.
                        if (calendar.get(Calendar.MINUTE) != 0 && calendar.get(Calendar.MINUTE) != 30) {
                            filtered.remove(index);
                            break;
                        }
                        if (found != 0) {
                            break scan;
                        }
                        index++;
                        found = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Starts the backward thinning at the index where the scan stopped instead of at a
                // gap anchor, and uses a 30-minute threshold (1800000 ms).
                Date date = format.parse(filtered.get(index));
                while (index >= 0 && --index >= 0) {
                    Date earlier = format.parse(filtered.get(index));
                    if (date.getTime() - earlier.getTime() < 1800000L) {
                        if (index > 0) {
                            filtered.remove(filtered.get(index));
                        }
                        continue;
                    }
                    date = earlier;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return filtered;
    }

    /**
     * Maps condition codes to drawable names looked up in packageName through DrawableLoader, so
     * another package can supply the artwork. Codes 35, 40 and 48 share the sandstorm image. Any
     * code not listed, such as 9, gets the unavailable image. This table matches
     * getConditionIconRes, so change both together.
     */
    public static Drawable getConditionIconDrawable(Context context, String packageName, int condition) {
        Drawable drawable;
        switch (condition) {
            case 1:
            case 41:
            case 52:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_clear_d_01", packageName);
                break;
            case 2:
            case 5:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_mostly_cloudy_d_01", packageName);
                break;
            case 3:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_sunny_d_01", packageName);
                break;
            case 4:
            case 6:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_partly_cloudy_d_01", packageName);
                break;
            case 7:
            case 8:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_cloudy_d_01", packageName);
                break;
            case 10:
            case 42:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_chance_of_rain_d_01", packageName);
                break;
            case 11:
            case 56:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_light_rain_d_01", packageName);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_rainy_d_01", packageName);
                break;
            case 16:
            case 20:
            case 44:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_chance_of_thunderstorm_d_01", packageName);
                break;
            case 18:
            case 21:
            case 22:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_thunderstorm_d_01", packageName);
                break;
            case 23:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_chance_of_snow_d_01", packageName);
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_snow_d_01", packageName);
                break;
            case 28:
            case 29:
            case 30:
            case 33:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_icy_d_01", packageName);
                break;
            case 32:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_sleet_d_01", packageName);
                break;
            case 34:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_mist_d_01", packageName);
                break;
            case 35:
            case 40:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_sandstorm_d_01", packageName);
                break;
            case 36:
            case 38:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_fog_d_01", packageName);
                break;
            case 37:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_smoke_d_01", packageName);
                break;
            case 39:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_flurries_d_01", packageName);
                break;
            case 48:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_sandstorm_d_01", packageName);
                break;
            default:
                drawable = DrawableLoader.loadNamedDrawable(context, "wb_unavailable_d_01", packageName);
        }

        return drawable;
    }

    /**
     * The same code-to-image table as getConditionIconDrawable, but it returns this app's own
     * resource ids. Unlisted codes give wb_unavailable_d_01.
     */
    public static int getConditionIconRes(int condition) {
        int resId;
        switch (condition) {
            case 1:
            case 41:
            case 52:
                resId = R.drawable.wb_clear_d_01;
                break;
            case 2:
            case 5:
                resId = R.drawable.wb_mostly_cloudy_d_01;
                break;
            case 3:
                resId = R.drawable.wb_sunny_d_01;
                break;
            case 4:
            case 6:
                resId = R.drawable.wb_partly_cloudy_d_01;
                break;
            case 7:
            case 8:
                resId = R.drawable.wb_cloudy_d_01;
                break;
            case 10:
            case 42:
                resId = R.drawable.wb_chance_of_rain_d_01;
                break;
            case 11:
            case 56:
                resId = R.drawable.wb_light_rain_d_01;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                resId = R.drawable.wb_rainy_d_01;
                break;
            case 16:
            case 20:
            case 44:
                resId = R.drawable.wb_chance_of_thunderstorm_d_01;
                break;
            case 18:
            case 21:
            case 22:
                resId = R.drawable.wb_thunderstorm_d_01;
                break;
            case 23:
                resId = R.drawable.wb_chance_of_snow_d_01;
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                resId = R.drawable.wb_snow_d_01;
                break;
            case 28:
            case 29:
            case 30:
            case 33:
                resId = R.drawable.wb_icy_d_01;
                break;
            case 32:
                resId = R.drawable.wb_sleet_d_01;
                break;
            case 34:
                resId = R.drawable.wb_mist_d_01;
                break;
            case 35:
            case 40:
                resId = R.drawable.wb_sandstorm_d_01;
                break;
            case 36:
            case 38:
                resId = R.drawable.wb_fog_d_01;
                break;
            case 37:
                resId = R.drawable.wb_smoke_d_01;
                break;
            case 39:
                resId = R.drawable.wb_flurries_d_01;
                break;
            case 48:
                resId = R.drawable.wb_sandstorm_d_01;
                break;
            default:
                resId = R.drawable.wb_unavailable_d_01;
        }

        return resId;
    }

    /**
     * Loads an animation frame of a weather icon, first from the selected icon package,
     * then from the installed icons module.
     */
    public static Drawable loadIconDrawable(Context context, int frame, int condition, boolean isDay) {
        // Frame 0 is asked for only to learn the icon's base resource name, such as one ending in
        // "_01".
        int resId = getIconResId(0, condition, isDay);
        // getResourceName returns "package:type/entry", and the part after the slash is the entry
        // name.
        String resName = context.getResources().getResourceName(resId).split("/")[1];
        // Drops the final two characters, the frame number, then appends the 1-based frame from
        // padTwoDigits. Frame 4 becomes padTwoDigits(5), appended to the name without its last two
        // digits.
        int prefixLength = resName.length() - 2;
        StringBuilder builder = new StringBuilder();
        String prefix = resName.substring(0, prefixLength);
        String suffix = AppLogger2.padTwoDigits(frame + 1);
        String iconName = builder.append(prefix).append(suffix).toString();

        Drawable drawable;
        try {
            String iconPackage = PreferenceStore.getInstance().getString(context, "weatherIconPackageName", "");
            String packageName;
            // An empty preference means no icon package was chosen, so the lookup uses this app's
            // own package.
            if (iconPackage.equals("")) {
                packageName = context.getPackageName();
            } else {
                packageName = iconPackage;
            }

            drawable = DrawableLoader.loadNamedDrawable(context, iconName, packageName);
            // When the chosen package has no drawable of that name, this falls back to a PNG of
            // the same name inside the asset pack named by the weatherIconsModuleName preference.
            // If that pack is not on the device, getPackLocation returns null and the resulting
            // exception makes the method return null.
            if (drawable == null) {
                String moduleName = PreferenceStore.getInstance().getString(context, "weatherIconsModuleName", "");
                drawable = Drawable.createFromPath(AssetPackManagerFactory.getInstance(context.getApplicationContext())
                        .getPackLocation(moduleName).assetsPath() + "/" + iconName + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }

        return drawable;
    }

    /**
     * Relies on each animated icon's frames having consecutive resource ids that start at its _01
     * entry, so frame n is base + n. Most codes pick a day or night base. Codes 7, 8 and 11 to 15
     * use one base for both. Codes 49 to 51, 54 and 55 ignore frame entirely. Unlisted codes give
     * wi_na_01 + frame.
     */
    public static int getIconResId(int frame, int condition, boolean isDay) {
        int base;
        switch (condition) {
            case 1:
            case 41:
            case 52:
                if (isDay) {
                    return frame + R.drawable.wi_clear_d_01;
                }
                return frame + R.drawable.wi_clear_n_01;
            case 2:
            case 5:
                base = isDay ? R.drawable.wi_27_01 : R.drawable.wi_28_01;
                break;
            case 3:
                if (isDay) {
                    return frame + R.drawable.wi_clear_d_01;
                }
                return frame + R.drawable.wi_clear_n_01;
            case 4:
                base = isDay ? R.drawable.wi_29_01 : R.drawable.wi_30_01;
                break;
            case 6:
                base = isDay ? R.drawable.wi_33_01 : R.drawable.wi_34_01;
                break;
            case 7:
            case 8:
                base = R.drawable.wi_26_01;
                break;
            case 10:
            case 42:
                base = isDay ? R.drawable.wi_45_01 : R.drawable.wi_39_01;
                break;
            case 11:
            case 56:
                base = R.drawable.wi_11_01;
                break;
            case 12:
            case 13:
                base = R.drawable.wi_12_01;
                break;
            case 14:
            case 15:
                base = R.drawable.wi_01_01;
                break;
            case 16:
            case 20:
            case 44:
                base = isDay ? R.drawable.wi_47_01 : R.drawable.wi_38_01;
                break;
            case 18:
            case 21:
            case 22:
                base = isDay ? R.drawable.wi_03_01 : R.drawable.wi_00_01;
                break;
            case 23:
                base = isDay ? R.drawable.wi_46_01 : R.drawable.wi_41_01;
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                base = R.drawable.wi_14_01;
                break;
            case 28:
            case 29:
            case 30:
            case 33:
                base = R.drawable.wi_25_01;
                break;
            case 32:
                base = R.drawable.wi_06_01;
                break;
            case 34:
            case 36:
                base = R.drawable.wi_20_01;
                break;
            case 35:
            case 40:
                base = R.drawable.wi_19_01;
                break;
            case 37:
                if (isDay) {
                    return frame + R.drawable.wi_fog_d_01;
                }
                return frame + R.drawable.wi_fog_n_01;
            case 38:
                if (isDay) {
                    return frame + R.drawable.wi_fog_d_01;
                }
                return frame + R.drawable.wi_fog_n_01;
            case 39:
                base = R.drawable.wi_13_01;
                break;
            case 43:
            case 45:
            case 46:
            case 47:
                // For these codes the first 20 frames all show wi_05_01. From frame 20 on, the id
                // is computed from a fixed numeric value instead of a named resource.
                if (frame < 20) {
                    return R.drawable.wi_05_01;
                }
                return frame + 2131231872;
            case 48:
            case 53:
                base = R.drawable.wi_23_01;
                break;
            case 49:
            case 50:
            case 51:
            case 54:
            case 55:
                return R.drawable.wi_05_01;
            default:
                base = R.drawable.wi_na_01;
                break;
        }

        return frame + base;
    }

    public static ChartData fetchWeather(Context context, int source, boolean refresh, Location2 location, boolean userRequest) {
        ChartData data;
        try {
            String url = "https://api.openweathermap.org/data/2.5/onecall?&lat=" + location.latitude + "&lon=" + location.longitude;
            String withUnits = url + "&units=metric";
            String withKey = withUnits + "&appid=" + RemoteConfigManager.getInstance().getOwmKey();
            URL requestUrl = new URL(withKey.replace(" ", "%20"));
            int cacheFlags = CachedRequests.getCacheDuration(LocationPrefs.getUpdateInterval(context, location), refresh, source, userRequest);
            // The cache file name is the lowercase location id plus ".omf", so the JSON response
            // is cached separately from the ".omfd" XML forecast below. The cache duration comes
            // from the location's update interval, the refresh flag, the source and whether the
            // user asked for the update.
            InputStream stream = CachedRequests.openCachedStream(context, requestUrl, location.locationId.toLowerCase() + ".omf", cacheFlags, 100L, "request_weather_cache", "request_weather_server", TextFormat.getProviderName(2), userRequest);
            StringBuilder builder = new StringBuilder();
            // A null stream leaves the builder empty. parseResponse then fails on "" with a
            // JSONException that it catches itself, and the result is a ChartData with blank
            // current conditions.
            if (stream != null) {
                InputStreamReader reader = new InputStreamReader(stream);
                // Reads in chunks of up to 36864 chars, appending only the count actually read,
                // until read returns -1.
                char[] buffer = new char[36864];

                try {
                    while (true) {
                        int read = reader.read(buffer);
                        if (read == -1) {
                            break;
                        }

                        builder.append(buffer, 0, read);
                    }
                } finally {
                    stream.close();
                    reader.close();
                }
            }

            if (stream != null) {
                stream.close();
            }

            data = parseResponse(context, builder, location);
        } catch (Exception e) {
            AppLogger2.logAsync(context, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            return null;
        }

        // Captured before the XML stage, which may replace data with handler.getResult(). The high
        // and low set at the end go into this object from the JSON parse.
        WeatherData weather = data.getCurrentConditions();
        try {
            // Second request: the XML daily forecast for up to 16 days, in metric units.
            String url = "https://pro.openweathermap.org/data/2.5/forecast/daily?mode=xml&cnt=16&units=metric&APPID="
                    + RemoteConfigManager.getInstance().getOwmKey();
            String withLocation = url + "&lat=" + location.latitude + "&lon=" + location.longitude;
            URL requestUrl = new URL(withLocation.replace(" ", "%20"));
            int cacheFlags = CachedRequests.getCacheDuration(LocationPrefs.getUpdateInterval(context, location), refresh, source, userRequest);
            InputStream stream = CachedRequests.openCachedStream(context, requestUrl, location.locationId.toLowerCase() + ".omfd", cacheFlags, 100L, "request_weather_cache", "request_weather_server", TextFormat.getProviderName(2), userRequest);
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // The downloaded forecast must not pull in external entities.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Uses location.timezoneOffset, which parseResponse has just set from the JSON
            // response. The JSON stage must therefore run first.
            XmlForecastHandler handler = new XmlForecastHandler(data, location.latitude, location.longitude, location.timezoneOffset);
            xmlReader.setContentHandler(handler);
            // If the cached stream is null, this constructor throws a NullPointerException, and
            // the catch below keeps the JSON-parsed data.
            InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            InputSource inputSource = new InputSource(reader);
            inputSource.setEncoding("UTF-8");
            try {
                xmlReader.parse(inputSource);
            } finally {
                reader.close();
            }
            // The update time is stamped only after the XML parse completes without an exception.
            data.setUpdateTime(Calendar.getInstance());
            if (stream != null) {
                stream.close();
            }

            data = handler.getResult();
        } catch (Exception e) {
            AppLogger2.logAsync(context, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }

        // Today's high and low come from the first daily forecast. If there is none, the
        // current values are left as they were.
        try {
            weather.tempHigh = data.getDailyForecast(0).tempMax;
            weather.tempLow = data.getDailyForecast(0).tempMin;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatDayKey(String offsetSeconds, String epochSeconds) {
        Calendar calendar = parseTimestamp(offsetSeconds, epochSeconds);
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        return format.format(calendar.getTime());
    }

    private static void parseCurrent(Context context, JSONObject json, ChartData data, String offset) {
        try {
            WeatherData weather = data.getCurrentConditions();
            formatDayKey(offset, optStringOrEmpty(json, "dt"));
            weather.sunrise = parseTimestamp(offset, optStringOrEmpty(json, "sunrise"));
            weather.sunset = parseTimestamp(offset, optStringOrEmpty(json, "sunset"));
            weather.temperature = optFloat(json, "temp");
            // feels_like, pressure and humidity are kept as truncated integer strings, while
            // temperature stays a float.
            weather.feelsLike = optRoundedInt(json, "feels_like");
            weather.seaLevelPressure = optRoundedInt(json, "pressure");
            // The JSON supplies one pressure value, so both pressure fields carry it.
            weather.pressure = weather.seaLevelPressure;
            weather.humidity = optRoundedInt(json, "humidity");
            weather.dewPoint = "" + optFloat(json, "dew_point");
            optRoundedInt(json, "uvi");
            optRoundedInt(json, "clouds");
            // Converts m/s to km/h. A wind_speed of 10 becomes "36.0", because the float is
            // widened to double by the multiplication before it is turned into text.
            weather.windSpeed = "" + optFloat(json, "wind_speed") * 3.6;
            weather.windDegrees = optRoundedInt(json, "wind_deg");
            weather.windDirectionName = TempConverter.getWindDirection(weather.windDegrees);
            optFloat(json, "wind_gust");
            weather.windText = weather.windSpeed + " kmph " + weather.windDirectionName;
            // Metres to whole kilometres by integer division: 9500 becomes "9". A missing value
            // gives "0".
            weather.visibility = "" + Integer.parseInt(optRoundedInt(json, "visibility")) / 1000;
            float rain;
            if (json.has("rain")) {
                // In the current and hourly blocks, rain and snow are objects whose "1h" field
                // holds the last hour's amount.
                rain = optFloat(json.getJSONObject("rain"), "1h");
            } else {
                rain = 0.0F;
            }

            float snow = json.has("snow") ? optFloat(json.getJSONObject("snow"), "1h") : 0.0F;
            StringBuilder builder = new StringBuilder().append("");
            // Shows rain, or snow when rain is exactly zero. Rain 0 with snow 0.4 gives "0.4".
            // Rain 1.2 with snow 0.4 gives "1.2", and snow is not added.
            if (rain == 0.0F) {
                rain = snow;
            }

            weather.precipitation = builder.append(rain).toString();
            // Only the first entry of the weather array is used. An empty array throws, which ends
            // parsing here, and the fields set above are kept.
            JSONObject condition = (JSONObject) json.getJSONArray("weather").get(0);
            weather.description = optStringOrEmpty(condition, "description");
            weather.conditionText = TextFormat.getConditionText(Integer.parseInt(optRoundedInt(condition, "id")));
            optStringOrEmpty(condition, "icon");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger2.logAsync(context, "[wea] OWM error cf, " + e.getMessage());
        }
    }

    private static void parseDaily(Context context, JSONArray days, ChartData data, Location2 location, String offset) {
        try {
            for (int i = 0; i < days.length(); i++) {
                // The entry is added to the list before it is filled. If an exception stops the
                // loop partway, the partly filled entry stays in the daily list.
                data.getDailyForecasts().add(new ChartEntry());
                ChartEntry entry = data.getLastChartEntry();
                JSONObject day = days.getJSONObject(i);
                entry.date = formatDayKey(offset, optStringOrEmpty(day, "dt"));
                entry.dateLabel = TempConverter.formatDateDisplay(entry.date);
                entry.dayName = TempConverter.getDayName(entry.dateLabel);
                entry.displayDayName = entry.dayName;
                entry.sunrise = parseTimestamp(offset, optStringOrEmpty(day, "sunrise"));
                entry.sunset = parseTimestamp(offset, optStringOrEmpty(day, "sunset"));
                entry.seaLevelPressure = optRoundedInt(day, "pressure");
                entry.pressure = entry.seaLevelPressure;
                entry.humidity = optRoundedInt(day, "humidity");
                entry.dewPoint = "" + optFloat(day, "dew_point");
                entry.windSpeed = "" + optFloat(day, "wind_speed") * 3.6;
                entry.windDegrees = optRoundedInt(day, "wind_deg");
                entry.windDirectionName = TempConverter.getWindDirection(entry.windDegrees);
                optFloat(day, "wind_gust");
                optRoundedInt(day, "uvi");
                optRoundedInt(day, "clouds");
                float rain;
                if (day.has("rain")) {
                    // In the daily block, rain and snow are plain numbers rather than "1h"
                    // objects, so they are read straight from the day object.
                    rain = optFloat(day, "rain");
                } else {
                    rain = 0.0F;
                }

                float snow;
                if (day.has("snow")) {
                    snow = optFloat(day, "snow");
                } else {
                    snow = 0.0F;
                }

                // The total adds both amounts: rain 1.5 and snow 0.5 give "2.0". The precipitation
                // field below still shows only one of them.
                entry.precipTotal = "" + (rain + snow);

                try {
                    // pop is a 0 to 1 fraction shown as a percentage, so "0.5" becomes "50.0". A
                    // missing pop yields "", which fails parseFloat and gives "0".
                    entry.precipitationProbability = "" + Float.parseFloat(optStringOrEmpty(day, "pop")) * 100.0F;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    entry.precipitationProbability = "0";
                }

                StringBuilder builder = new StringBuilder().append("");
                if (rain == 0.0F) {
                    rain = snow;
                }

                entry.precipitation = builder.append(rain).toString();
                JSONObject temp = days.getJSONObject(i).getJSONObject("temp");
                entry.tempMin = optFloat(temp, "min");
                entry.tempMax = optFloat(temp, "max");
                // Keep the minimum visibly below the maximum.
                if ((int) entry.tempMin == (int) entry.tempMax) {
                    // For example, min 12.3 and max 12.9 both truncate to 12, so min becomes 11.3.
                    entry.tempMin -= 1.0F;
                }

                optRoundedInt(days.getJSONObject(i).getJSONObject("feels_like"), "day");
                JSONObject condition = (JSONObject) days.getJSONObject(i).getJSONArray("weather").get(0);
                optStringOrEmpty(condition, "description");
                entry.conditionText = TextFormat.getConditionText(Integer.parseInt(optRoundedInt(condition, "id")));
                optStringOrEmpty(condition, "icon");
                // Uses the location offset that parseResponse set before calling this method.
                TempConverter.applyLocalTimes(entry, location.latitude, location.longitude, location.timezoneOffset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger2.logAsync(context, "[wea] OWM error df, " + e.getMessage());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static void parseHourly(JSONArray hours, ChartData data, String offset) {
        try {
            // Hourly entries go into the first ForecastDay. If none exists, one is created with
            // its label and date taken from today's daily entry, so parseDaily has to run before
            // this method.
            ForecastDay day = data.getHourlyForecast();
            if (day == null) {
                data.getHourlyForecasts().add(new ForecastDay());
                day = data.getHourlyForecast();
                ChartEntry first = data.getTodayForecast();
                day.dateLabel = first.dateLabel;
                day.date = first.date;
            }

            for (int i = 0; i < hours.length(); i++) {
                JSONObject hour = hours.getJSONObject(i);
                HourlyForecast forecast = new HourlyForecast();
                day.hours.add(forecast);
                Calendar calendar = parseTimestamp(offset, optStringOrEmpty(hour, "dt"));
                // The shifted calendar is formatted in the device zone, so this reads the
                // location's hour of day, 0 to 23.
                forecast.hour = Integer.parseInt(new SimpleDateFormat("HH").format(calendar.getTime()));
                forecast.displayHour = forecast.hour;
                forecast.date = formatDayKey(offset, optStringOrEmpty(hour, "dt"));
                // Unlike the daily block, temperature, feels-like, pressure, humidity, dew point
                // and clouds are stored as the raw JSON strings.
                forecast.temperature = optStringOrEmpty(hour, "temp");
                forecast.feelsLike = optStringOrEmpty(hour, "feels_like");
                forecast.seaLevelPressure = optStringOrEmpty(hour, "pressure");
                forecast.pressure = forecast.seaLevelPressure;
                forecast.visibility = "" + Integer.parseInt(optRoundedInt(hour, "visibility")) / 1000;
                forecast.humidity = optStringOrEmpty(hour, "humidity");
                forecast.dewPoint = optStringOrEmpty(hour, "dew_point");
                forecast.cloudCover = optStringOrEmpty(hour, "clouds");
                forecast.windSpeed = "" + optFloat(hour, "wind_speed") * 3.6;
                // Round trip through optRoundedInt truncates the wind direction to whole degrees:
                // 247.8 becomes "247".
                forecast.windDegrees = "" + Integer.parseInt(optRoundedInt(hour, "wind_deg"));
                forecast.windDirectionName = TempConverter.getWindDirection(forecast.windDegrees);
                forecast.windGust = "" + optFloat(hour, "wind_gust") * 3.6;
                // uvIndex is set only when the key is present. Otherwise it keeps whatever value
                // HourlyForecast starts with.
                if (hour.has("uvi")) {
                    forecast.uvIndex = optRoundedInt(hour, "uvi");
                }

                float rain;
                if (hour.has("rain")) {
                    rain = optFloat(hour.getJSONObject("rain"), "1h");
                } else {
                    rain = 0.0F;
                }

                float snow = hour.has("snow") ? optFloat(hour.getJSONObject("snow"), "1h") : 0.0F;

                try {
                    forecast.precipitationProbability = "" + Float.parseFloat(optStringOrEmpty(hour, "pop")) * 100.0F;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    forecast.precipitationProbability = "0";
                }

                StringBuilder builder = new StringBuilder().append("");
                if (rain == 0.0F) {
                    rain = snow;
                }

                forecast.precipitation = builder.append(rain).toString();
                JSONObject condition = (JSONObject) hour.getJSONArray("weather").get(0);
                forecast.description = optStringOrEmpty(condition, "description");
                forecast.conditionText = TextFormat.getConditionText(Integer.parseInt(optRoundedInt(condition, "id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a ChartData even on a JSONException, holding whatever was parsed before the
     * error.
     */
    private static ChartData parseResponse(Context context, StringBuilder response, Location2 location) {
        ChartData data = new ChartData();
        // Current conditions exist before any parsing, so fetchWeather's getCurrentConditions has
        // an object to use even when the JSON is invalid.
        data.setCurrentConditions(new WeatherData());

        try {
            JSONObject json = new JSONObject(response.toString());
            String offset = optStringOrEmpty(json, "timezone_offset");
            int offsetSeconds;

            try {
                // A missing or non-numeric timezone_offset is treated as 0, which is UTC.
                offsetSeconds = Integer.parseInt(offset);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                offsetSeconds = 0;
            }

            // Builds hours:minutes from seconds. 19800 gives hours 5 with 1800 s left over, which
            // becomes "5:30". -12600 truncates to hours -3, and the abs of the -1800 s remainder
            // gives "-3:30".
            int offsetHours = offsetSeconds / 3600;
            location.timezoneOffset = offsetHours + ":" + String.format("%02d", Math.abs((offsetSeconds - offsetHours * 60 * 60) / 60));
            location.timezoneOffset = location.timezoneOffset.replace("GMT", "").replace("+", "");
            location.forecastTimezoneOffset = location.timezoneOffset;
            // The order matters: hourly parsing reads today's entry from the daily list. A missing
            // "current", "daily" or "hourly" key throws a JSONException that skips every step
            // after it.
            parseCurrent(context, json.getJSONObject("current"), data, offset);
            parseDaily(context, json.getJSONArray("daily"), data, location, offset);
            parseHourly(json.getJSONArray("hourly"), data, offset);
        } catch (JSONException e) {
            AppLogger2.logAsync(context, e.toString());
        }

        return data;
    }

    @Override
    @Nullable
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> resource, @NonNull Options options) {
        // Glide transcode step: wraps the GIF's encoded data from getBuffer in a BytesResource.
        ByteBuffer buffer = resource.get().getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }

}
