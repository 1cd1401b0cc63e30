/*
 * Downloads a minute-by-minute precipitation forecast for a location and turns the JSON reply into
 * a Forecast holding one ForecastPeriod per entry. fetchForecast, the only public entry, calls
 * fetchConditions. fetchConditions builds the request URL and gets the body through fetchBody,
 * which reads via a time-limited cache. parseResponse and parsePeriod then map the JSON fields,
 * filling 0, false, "" or the current time where a field is missing or bad. A failed download
 * yields null, while a parse failure yields a forecast with whatever periods were read before it.
 */
package app.weather;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for fetching minute-by-minute forecast (minute forecast api).
 */
public final class ForecastClient {

    /**
     * Shared by every parsePeriod call on this instance. The trailing Z pattern accepts offsets
     * such as -0500 without a colon, which is why parsePeriod strips the colon first.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    /**
     * Passes the location id with "." and "mff" to LogHelper.concat3, and fetchBody uses the
     * result as the cache entry name.
     */
    private static String toMffKey(String key) {
        return LogHelper.concat3(key, ".", "mff");
    }

    /**
     * Reads the whole reply into memory and returns null when the URL or the connection fails,
     * which fetchConditions takes as "no forecast".
     */
    private static StringBuilder fetchBody(Context context, URL url, Location2 location, boolean refreshAd) {
        StringBuilder fileBuilder = new StringBuilder();
        InputStreamReader in = null;
        InputStream inputStream = null;
        try {
            // The cache key depends only on location.locationId, so requests with different granularity
            // share one cached entry.
            String key = toMffKey(location.locationId);

            // The remote-config caching period decides how long the cached reply for this key is
            // reused instead of asking the server again.
            int cachePeriod = RemoteConfigManager.getInstance().getMinuteForecastCachingPeriod();

            inputStream = CachedRequests.openCachedStream(context, url, key,
                    cachePeriod, 100, "request_weather_cache",
                            "request_weather_server", TextFormat.getProviderName(13).toLowerCase() + "_mf", refreshAd
            );

            in = new InputStreamReader(inputStream);
            // Only the chars actually read are appended, so a short last read (say 3136 chars)
            // adds no stale buffer contents.
            char[] buffer = new char[36 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fileBuilder.append(buffer, 0, read);
            }

            // close the streams
            inputStream.close();
            // Closing the reader also closes the wrapped stream, and a second close in the finally
            // block has no effect under the Closeable contract.
            in.close();

        } catch (MalformedURLException e) {
            AppLogger2.logAsync(context, "[mfd] Error processing request");
            fileBuilder = null;
        } catch (IOException e) {
            AppLogger2.logAsync(context, "[mfd] Error connecting to server");
            fileBuilder = null;
        } finally {
            // If the reader was never created, only the raw stream exists to close; if neither
            // exists, there is nothing to release.
            try {
                if (in != null) {
                    in.close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // ignore close errors
            }
        }
        return fileBuilder;
    }

    /**
     * Yields "" when the property is absent, when it holds JSON null (read back as the text
     * "null"), or when reading throws. For example, {"state":null} gives "", while a number is
     * returned as its text.
     */
    private static String normalizeJsonOrDefault(JSONObject jsonObject, String property) {
        try {
            if (jsonObject.has(property)) {
                if (!jsonObject.getString(property).equals("null")) {
                    return jsonObject.getString(property);
                } else {
                    return "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // download the weather conditions
    private Forecast fetchConditions
            (Context context, Location2 location, int granularityMin, boolean refreshAd) {

        // Only 1, 5 and 10 minutes are requested; any other value, such as 15 or 0, falls back to
        // 10.
        if (granularityMin != 1 && granularityMin != 5 && granularityMin != 10) {
            granularityMin = 10;
        }

        try {
            String url = "https://api.aerisapi.com/conditions/" + location.latitude + "," +
                    location.longitude;

            // set the format of the data
            url += "?format=json";

            // With 1 the filter is just "minutelyprecip"; with 5 it becomes "minutelyprecip,5min".
            if (granularityMin == 1) {
                url += "&filter=minutelyprecip";
            } else {
                url = url + "&filter=minutelyprecip," + granularityMin + "min";
            }

            // The credentials come from remote config on each call and are appended without
            // URL-encoding.
            url += "&client_id=" + RemoteConfigManager.getInstance().getAerisClientId();
            url += "&client_secret=" + RemoteConfigManager.getInstance().getAerisClientSecret();

            // Only spaces are escaped here, because the coordinates are plain numbers joined into
            // the text.
            URL uri = new URL(url.replace(" ", "%20"));

            StringBuilder fileBuilder =
                    fetchBody(context, uri, location, refreshAd);

            // A null body falls through to return null, and any exception from URL building or
            // parsing is logged and also ends in null.
            if (fileBuilder != null) {
                return parseResponse(context, fileBuilder);
            }
        } catch (Exception e) {
            AppLogger2.logAsync(context, e.getMessage() +
                    "\n" + Arrays.toString(e.getStackTrace()));
        }

        return null;
    }

    // parses the response into forecast periods
    private Forecast parseResponse(Context context, StringBuilder fileBuilder) {
        Forecast forecast = new Forecast();
        // The list is created before parsing, so a reply that fails to parse still gives an empty
        // list rather than null.
        forecast.periods = new ArrayList<ForecastPeriod>();

        try {
            JSONObject dataObject;
            JSONArray dataArray;
            dataObject = new JSONObject(fileBuilder.toString());
            dataArray = dataObject.getJSONArray("response");
            // Only the first entry of the response array is read; an empty array throws
            // JSONException and leaves the forecast empty.
            dataObject = (JSONObject) dataArray.get(0);

            JSONObject placeObject = dataObject.getJSONObject("place");
            String locationName = normalizeJsonOrDefault(placeObject, "name");
            String province = normalizeJsonOrDefault(placeObject, "state").toUpperCase();
            String country = normalizeJsonOrDefault(placeObject, "country").toUpperCase();

            JSONArray periodArray = dataObject.getJSONArray("periods");

            // loop through the periods
            for (int i = 0; i < periodArray.length(); i++) {
                // parsePeriod catches its own errors, so a malformed entry still adds a partly
                // filled period and the loop goes on.
                ForecastPeriod period = parsePeriod(context, (JSONObject) periodArray.get(i));
                forecast.periods.add(period);
            }

        } catch (JSONException e) {
            AppLogger2.logAsync(context, e.toString());
        }

        return forecast;
    }

    private ForecastPeriod parsePeriod(Context context, JSONObject dataObject) {
        ForecastPeriod period = new ForecastPeriod();

        try {
            // weather condition code
            String code = normalizeJsonOrDefault(dataObject, "weatherPrimaryCoded");
            period.weatherCode = ConditionUtils.parseConditionCode(code);

            String weatherStr = normalizeJsonOrDefault(dataObject, "weatherPrimary");
            String iconCode = normalizeJsonOrDefault(dataObject, "icon");

            // Stays false when isDay is missing or not a boolean.
            Boolean isDay = false;
            try {
                isDay = dataObject.getBoolean("isDay");
            } catch (Exception e) {
                // do nothing
            }

            period.isDay = isDay;

            // precip and snow
            float precipMm;
            float precipIn;
            float snowCm;

            String value;
            try {
                // A missing or null field gives "", which Float.parseFloat rejects, so the value
                // falls back to 0; the same holds for precipIN and snowCM.
                value = normalizeJsonOrDefault(dataObject, "precipMM");
                precipMm = Float.parseFloat(value);
            } catch (Exception e) {
                precipMm = 0f;
            }

            period.precipMm = precipMm;

            try {
                value = normalizeJsonOrDefault(dataObject, "precipIN");
                precipIn = Float.parseFloat(value);
            } catch (Exception e) {
                precipIn = 0f;
            }
            period.precipIn = precipIn;

            try {
                value = normalizeJsonOrDefault(dataObject, "snowCM");
                snowCm = Float.parseFloat(value);
            } catch (Exception e) {
                snowCm = 0f;
            }
            period.snowCm = snowCm;

            // Turns a trailing offset such as "-05:00" into "-0500" so that dateFormat can parse
            // it.
            String timeStr = normalizeJsonOrDefault(dataObject, "dateTimeISO")
                    .replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
            // The calendar starts at the current time and keeps it if parsing fails.
            Calendar time = Calendar.getInstance();

            try {
                time.setTime(dateFormat.parse(timeStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            period.time = time;

        } catch (Exception e) {
            AppLogger2.logAsync(context, e.toString());
        }

        return period;
    }

    /**
     * Synchronized, so calls on one instance run one at a time, which also keeps the shared
     * SimpleDateFormat to a single thread.
     */
    public synchronized Forecast fetchForecast
            (Context context, Location2 location, int granularityMin, boolean refreshAd) {

        AppLogger2.logAsync(context,"[mfd] " + location.locationName);

        try {
            return fetchConditions(context, location, granularityMin, refreshAd);
        } catch (Exception e) {
            AppLogger2.logAsync(context, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
}
