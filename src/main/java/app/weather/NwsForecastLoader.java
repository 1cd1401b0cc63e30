/*
 * Fetches hourly condition text from the weather.gov API and writes it into a ChartData.
 * requestForecast asks the points endpoint for the location's latitude and longitude, reads the
 * forecastHourly address, and hands it to parseForecastPeriods. That method fetches the list and
 * sets condition id and text on the existing hourly entries, one per period, in order. Both
 * fetches go through CachedRequests under per-location keys, and errors are printed or logged,
 * never thrown.
 */
package app.weather;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NwsForecastLoader implements CacheLoader {

    /**
     * Set by the int constructor, then replaced by the location's update interval on each request;
     * getCacheMode reports the latest value.
     */
    private int cacheMode;

    public NwsForecastLoader() {
    }

    public NwsForecastLoader(int locationIndex) {
        this.cacheMode = locationIndex;
    }

    /**
     * Reads the whole response into a StringBuilder in 36K-character chunks. It returns null after
     * logging on a malformed URL or I/O error, while other exceptions reach the caller.
     */
    private static StringBuilder fetchResponse(Context ctx, URL url, int cacheFlags, String cacheKey, boolean aggressive) {
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = CachedRequests.openCachedStream(
                    ctx,
                    url,
                    cacheKey,
                    cacheFlags,
                    100L,
                    "request_weather_cache",
                    "request_weather_server",
                    TextFormat.getProviderName(12).toLowerCase(),
                    aggressive
            );

            InputStreamReader reader = new InputStreamReader(is);
            try {
                char[] buf = new char[36 * 1024];
                int len;
                while ((len = reader.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
            } finally {
                if (is != null) is.close();
                reader.close();
            }

            return sb;

        } catch (MalformedURLException se) {
            AppLogger2.logAsync(ctx, "[nwsa] Error processing request");
        } catch (IOException e) {
            AppLogger2.logAsync(ctx, "[nwsa] Error connecting to server");
        }
        return null;
    }

    /**
     * For example, location id abc gives abc.nws_mj, the cache key of the points response.
     */
    private static String buildCacheKey(String prefix) {
        return prefix + "." + "nws_mj";
    }

    private void parseForecastPeriods(Context ctx, boolean checkExisting, Location2 location, boolean ignoreExtendedCacheExpiry, ChartData info, String hourlyUrl) {
        try {
            cacheMode = LocationPrefs.getUpdateInterval(ctx, location);
            // The hourly list is cached according to the location's interval and checkExisting,
            // unlike the points response.
            int cacheFlags = CachedRequests.getCacheDuration(cacheMode, checkExisting, 12, ignoreExtendedCacheExpiry);
            StringBuilder hourlySb = fetchResponse(ctx, new URL(hourlyUrl.replace(" ", "%20")), cacheFlags, location.locationId + ".nws_hj", ignoreExtendedCacheExpiry);
            if (hourlySb == null) return;

            JSONObject fObj = new JSONObject(hourlySb.toString());
            JSONArray periods = fObj.getJSONObject("properties").getJSONArray("periods");

            // Periods are written into the first hourly forecast's existing entries by index, so
            // that list must already hold at least as many entries. A longer periods array throws
            // at the first missing entry; the exception is caught below, and the earlier entries
            // stay updated.
            ArrayList<HourlyForecast> hfList = info.getHourlyForecasts().get(0).hours;

            for (int i = 0; i < periods.length(); i++) {
                JSONObject day = (JSONObject) periods.get(i);
                HourlyForecast hf = hfList.get(i);

                String shortForecast = "";
                try {
                    // A missing shortForecast, or the text null, leaves it empty.
                    if (day.has("shortForecast") && !day.getString("shortForecast").equals("null"))
                        shortForecast = day.getString("shortForecast");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int nCode = ConditionUtils.getConditionCode(shortForecast);
                // Text that ConditionUtils cannot map gives 0; the gap is reported to Crashlytics
                // and the hour is shown as id 1 with the text Clear.
                if (nCode == 0) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("NwsUnavailableConditionException"));
                    hf.conditionId = 1;
                    hf.conditionText = "Clear";
                } else {
                    hf.conditionId = nCode;
                    hf.conditionText = shortForecast;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public int getCacheMode() {
        return cacheMode;
    }

    /**
     * synchronized so two requests on the same loader do not interleave their writes to cacheMode
     * and info.
     */
    public synchronized void requestForecast(Context ctx, boolean checkExisting, Location2 location, boolean ignoreExtendedCacheExpiry, ChartData info) {
        try {
            cacheMode = LocationPrefs.getUpdateInterval(ctx, location);
            String loc = location.latitude + "," + location.longitude;
            String requestUrl = "https://api.weather.gov/points/" + loc;
            // The points response uses the fixed arguments 100 and false rather than the
            // location's interval and checkExisting.
            int cacheFlags = CachedRequests.getCacheDuration(100, false, 12, ignoreExtendedCacheExpiry);
            StringBuilder sb = fetchResponse(ctx, new URL(requestUrl.replace(" ", "%20")), cacheFlags, buildCacheKey(location.locationId), ignoreExtendedCacheExpiry);

            if (sb != null) {
                try {
                    JSONObject responseObj = new JSONObject(sb.toString());
                    JSONObject propObj = responseObj.getJSONObject("properties");
                    // getString throws when a key is absent, so both forecast and forecastHourly
                    // must be present, or the hourly pass is skipped.
                    propObj.getString("forecast");
                    String hourlyUrl = propObj.getString("forecastHourly");

                    // hourly forecasts
                    parseForecastPeriods(ctx, checkExisting, location, ignoreExtendedCacheExpiry, info, hourlyUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
