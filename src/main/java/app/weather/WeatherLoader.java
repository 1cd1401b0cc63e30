/*
 * Fetches a JSON forecast for a location through a cache and builds a ChartData holding current
 * conditions, daily entries and hourly entries. getForecast calls loadForecast, which builds the
 * request URL, reads the body through download and hands it to parseResponse; getForecast then
 * copies the first day's moon times into current conditions. The instance fields bDailyRangeSet,
 * lastVisibility and visibilityFormat are shared across parse calls, and lastVisibility is not
 * reset between responses. Missing fields, or fields reading "null", fall back to per-field
 * defaults. Errors are logged and give a null or partly filled ChartData instead of being thrown.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherLoader {

    /**
     * False until the first daily entry of the current response has written its sun and moon times
     * into current conditions; parseResponse resets it for each response.
     */
    private boolean bDailyRangeSet = false;
    
    /**
     * Joins the location id, a dot and "forf" through LogHelper.concat3 to name that location's
     * cache file.
     */
    private static String getCacheFileName(String string) {
        return LogHelper.concat3(string, ".", "forf");
    }
    
    /**
     * Copies only the year, month, day, hour and minute into a new Calendar. Seconds and
     * milliseconds keep the current clock's values.
     */
    private static Calendar copyCalendar(Calendar gd) {
        Calendar gd2 = Calendar.getInstance();
        gd2.set(Calendar.YEAR, gd.get(Calendar.YEAR));
        gd2.set(Calendar.MONTH, gd.get(Calendar.MONTH));
        gd2.set(Calendar.DAY_OF_MONTH, gd.get(Calendar.DAY_OF_MONTH));
        gd2.set(Calendar.HOUR_OF_DAY, gd.get(Calendar.HOUR_OF_DAY));
        gd2.set(Calendar.MINUTE, gd.get(Calendar.MINUTE));
        return gd2;
    }

    // the given day at the "HH:mm" time of the string, or at midnight when the string is empty
    private static Calendar timeOnDate(Calendar date, String time) {
        if (time.trim().equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, date.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, date.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            return cal;
        }
        // The hour and minute are read by position from "HH:mm", and each falls back to 12 on its
        // own. So "07:5" keeps hour 7 but gets minute 12, because the string is too short for the
        // minute. "6:30" gives 12:12, since "6:" is not a number.
        int hour;
        try {
            hour = Integer.parseInt(time.substring(0, 2));
        } catch (Exception e) {
            e.printStackTrace();
            hour = 12;
        }
        int minute;
        try {
            minute = Integer.parseInt(time.substring(3, 5));
        } catch (Exception e) {
            e.printStackTrace();
            minute = 12;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, date.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal;
    }

    @SuppressLint("SimpleDateFormat")
	private static String formatConditionDate(String dt) {
        Calendar c2 = Calendar.getInstance();
        Calendar c;
        c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(dt.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(dt.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dt.substring(8, 10)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dt.substring(11, 13)));
        c.set(Calendar.MINUTE, Integer.parseInt(dt.substring(14, 16)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c2.setTimeInMillis(c.getTimeInMillis());

        String pattern = "yyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(c2.getTime());
    }
    
    private static void parseCurrentConditions(Context context, ChartData chartData, JSONObject json) {
        try {
            JSONObject cc = json.getJSONObject("cc");
            chartData.setCurrentConditions(new WeatherData());

            WeatherData wd = chartData.getCurrentConditions();
            // A missing "station" throws JSONException here. By then the fresh WeatherData is
            // already set, so all later fields keep their defaults.
            cc.getString("station");
            wd.dewPoint = "";

            // A short or non-numeric "dt" throws an unchecked exception that only loadForecast
            // catches, so the whole forecast then comes back null.
            formatConditionDate(cc.getString("dt"));
            // The sun and moon times start null; the first parseDaily call fills them from the
            // first daily entry.
            wd.sunrise = null;
            wd.sunset = null;
            wd.moonrise = null;
            wd.moonset = null;

            if (!getValueOrDefault("pw", "", cc).equals(""))
            {
                String strIconCode = getValue(cc, "pw");
                int iconCode = 0;

                // maps the present weather code to a condition code, 0 when there is no mapping
                try {
                    switch (Integer.parseInt(strIconCode)) {
                        case 4:
                            iconCode = 37;
                            break;
                        case 5:
                        case 104:
                        case 105:
                            iconCode = 38;
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 204:
                        case 206:
                        case 207:
                        case 208:
                        case 209:
                        case 220:
                        case 221:
                            iconCode = 35;
                            break;
                        case 9:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            iconCode = 40;
                            break;
                        case 10:
                        case 110:
                            iconCode = 34;
                            break;
                        case 11:
                        case 12:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 130:
                        case 131:
                        case 132:
                        case 133:
                        case 134:
                        case 135:
                        case 241:
                        case 242:
                        case 243:
                        case 244:
                        case 245:
                        case 246:
                        case 247:
                        case 248:
                        case 249:
                            iconCode = 36;
                            break;
                        case 18:
                            iconCode = 22;
                            break;
                        case 19:
                            iconCode = 4;
                            break;
                        case 127:
                        case 128:
                        case 129:
                            iconCode = 25;
                            break;
                        case 199:
                            iconCode = 43;
                            break;
                    }
                } catch (NumberFormatException ignored) {}

                // A table result of 0, an unmapped code or a non-numeric "pw" all fall back to the
                // "s" text, the same path taken when "pw" is absent.
                wd.conditionId = iconCode;
                if (wd.conditionId == 0) {
                    wd.conditionId = WeatherHelper.getConditionId(getValue(cc, "s"));
                }
            } else {
                wd.conditionId = WeatherHelper.getConditionId(getValue(cc, "s"));
            }
            // The value is parsed as a double and truncated toward zero, so "-3.7" becomes -3. A
            // non-numeric value throws NumberFormatException, which the JSONException catch does
            // not handle, so it leaves this method.
            wd.temperature = (int) Double.parseDouble(getValueOrDefault("t", "0", cc));
            wd.feelsLike = getValueOrDefault("tf", "0", cc);
            wd.precipitation = getValueOrDefault("pr", "0", cc);
            getValueOrDefault("uv", "0", cc);

            try {
                // Going through Float reformats the text, so "12" becomes "12.0"; an unparsable
                // speed becomes "0".
                wd.windSpeed = "" + Float.parseFloat(getValueOrDefault("ws", "0", cc));
            } catch (NumberFormatException e) {
                wd.windSpeed = "0";
            }

            wd.windDirectionName = getValueOrDefault("wn", "", cc);
            wd.windDegrees = getValueOrDefault("wd", "0", cc);
            
            // For example, "12.0 kmph NW"; the request asks for km/h units.
            wd.windText = wd.windSpeed + " kmph " + wd.windDirectionName;
            wd.humidity = getValueOrDefault("rh", "0", cc);
            wd.pressure = getValueOrDefault("p", "1010", cc);

            try {
                wd.altPressure = getValueOrDefault("pa", "760", cc);
            } catch (Exception e) {
                wd.altPressure = wd.pressure;
                e.printStackTrace();
            }

            try {
                // Integer division by 1000, so "2500" gives "2" and "800" gives "0". A decimal or
                // non-numeric value gives "1".
                wd.visibility = "" + Integer.parseInt(getValueOrDefault("v", "1000", cc)) / 1000;
            } catch (Exception e) {
                wd.visibility = "1";
            }

            wd.dewPoint = getValue(cc, "dp");

            // Night is detected when the "s" symbol starts with "n" in either case; it selects the
            // condition text variant.
            boolean isNight = getValue(cc, "s").toLowerCase().startsWith("n");
            wd.conditionText = ConditionUtils.getConditionText(context, wd.conditionId, isNight);

            getValue(cc, "s");
            // Cleared here; parseResponse fills it afterwards from the location's "tzdiff".
            wd.timezoneOffset = "";
        } catch (JSONException e) {
            AppLogger2.logAsync(context, e.toString());
        }
    }
    
    /**
     * Returns the response body as decided by CachedRequests, from the location's "forf" cache
     * file or from the server, decoded with the platform default charset.
     */
    private static StringBuilder download(Context context, int requestMode, boolean forceRefresh, URL url, Location2 location, boolean backgroundRequest) {
        StringBuilder sb = new StringBuilder();
        try {
            // The cache duration depends on the location's update interval, the force flag, the
            // request mode and whether the call runs in the background.
            int cacheMode = CachedRequests.getCacheDuration(LocationPrefs.getUpdateInterval(context, location), forceRefresh, requestMode, backgroundRequest);
            InputStream inputStream = CachedRequests.openCachedStream(context, url, getCacheFileName(location.locationId), cacheMode, 100L, "request_weather_cache", "request_weather_server", TextFormat.getProviderName(7), backgroundRequest);
            // A null stream gives an empty builder, not null. parseResponse then fails on the
            // empty text and returns a ChartData with no section parsed.
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                try {
                    char[] buffer = new char[36864];
                    while (true) {
                        int read = inputStreamReader.read(buffer);
                        if (read != -1) {
                            sb.append(buffer, 0, read);
                        } else {
                            break;
                        }
                    }
                } finally {
                    inputStreamReader.close();
                }
            }
            return sb;
        } catch (MalformedURLException e) {
            AppLogger2.logAsync(context, "[wea] Error processing request");
            // Null is returned only for a malformed URL or an I/O failure; loadForecast then skips
            // parsing and returns null.
            return null;
        } catch (IOException e) {
            AppLogger2.logAsync(context, "[wea] Error connecting to server");
            return null;
        }
    }
    
    /**
     * Appends one entry built from a "daily" element. The index i lets a missing moonrise borrow
     * the previous entry's value. Dates are taken from "dt" at noon through parseDate.
     */
    private void parseDaily(Context context, ChartData chartData, JSONObject json, int i) {
        ChartEntry day = new ChartEntry();
        chartData.getDailyForecasts().add(day);
        day = chartData.getLastChartEntry();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(parseDate(getValue(json, "dt")));
        String dt = getValue(json, "dt");
        Calendar currentConditionTime = Calendar.getInstance();
        currentConditionTime.setTimeInMillis(parseDate(dt));

        String pattern = "yyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The date is the yyMMdd form of that day at noon, and the weekday and its name come from
        // the same instant.
        day.date = sdf.format(currentConditionTime.getTime());
        day.dayOfWeek = startDate.get(Calendar.DAY_OF_WEEK);
        day.displayDayName = day.dayName = ScaleUtils.getDayName(day.dayOfWeek, context);
        float f = -1000.0f;
        try {
            // A missing "tx" yields "", which fails to parse, so tempMax becomes -1000.
            f = Float.parseFloat(getValueOrDefault("tx", "", json));
        } catch (NumberFormatException e) {
            // keeps the -1000 placeholder
        }
        day.tempMax = f;
        f = -1000.0f;
        try {
            f = Float.parseFloat(getValueOrDefault("tn", "", json));
        } catch (NumberFormatException e) {
            // keeps the -1000 placeholder
        }
        day.tempMin = f;

        // Equal integer parts widen the range by lowering the minimum. For example, 10.4 and 10.8
        // give a minimum of 9.4, and two -1000 placeholders give a minimum of -1001.
        if (((int) day.tempMin) == ((int) day.tempMax)) {
            day.tempMin -= 1.0f;
        }

        // The daily condition comes only from the "s" text, without the "pw" table used for
        // current conditions.
        day.conditionId = WeatherHelper.getConditionId(getValue(json, "s"));
        getValue(json, "s");
        day.precipitation = getValueOrDefault("pr", "0", json);
        day.precipitationProbability = getValueOrDefault("pp", "0", json);

        try {
            day.windSpeed = "" + Float.parseFloat(getValueOrDefault("ws", "0", json));
        } catch (NumberFormatException e) {
            day.windSpeed = "0";
        }

        day.windDirectionName = getValueOrDefault("wn", "", json);
        day.windDegrees = getValueOrDefault("wd", "0", json);

        // The cast applies to the sum before the integer division, so 60.6 and 73.9 give (int)
        // 134.5 = 134, then 67. A non-numeric value throws NumberFormatException, which
        // parseResponse does not catch, so loadForecast returns null for the whole forecast.
        double min = Double.parseDouble(getValueOrDefault("rn", "0", json));
        double max = Double.parseDouble(getValueOrDefault("rx", "0", json));
        day.humidity = "" + (int) (min + max) / 2;

        min = Double.parseDouble(getValueOrDefault("pn", "0", json));
        max = Double.parseDouble(getValueOrDefault("px", "0", json));
        day.pressure = "" + (int) (min + max) / 2;

        try {
            min = Double.parseDouble(getValueOrDefault("pan", "0", json));
            max = Double.parseDouble(getValueOrDefault("pax", "0", json));
            // If either altitude pressure fails to parse, the sea-level average computed above is
            // reused.
            day.altPressure = "" + (int) (min + max) / 2;

        } catch (NumberFormatException e) {
            day.altPressure = day.pressure;
            e.printStackTrace();
        }

        getValueOrDefault("uv", "0", json);

        Calendar c = Calendar.getInstance();
        // c sits at noon of the entry's day, so each time below lands on that day.
        c.setTimeInMillis(startDate.getTimeInMillis());

        day.sunrise = timeOnDate(c, getValue(json, "sr"));
        day.sunset = timeOnDate(c, getValue(json, "ss"));
        // A missing moonrise copies the previous entry's moonrise, keeping that earlier day's
        // date, or this day's sunset for the first entry. This relies on entry i-1 being the one
        // added by the previous call.
        if (getValue(json, "mr").equals("")) {
            if (i > 0) {
                day.moonrise = copyCalendar(chartData.getDailyForecast(i - 1).moonrise);
            } else {
                day.moonrise = copyCalendar(day.sunset);
            }
        } else {
            day.moonrise = timeOnDate(c, getValue(json, "mr"));
        }

        day.moonset = timeOnDate(c, getValue(json, "ms"));

        // the first day also supplies the current conditions' sun and moon times
        if (!bDailyRangeSet) {
            // These times come from the raw strings, so an empty "mr" gives midnight here rather
            // than the borrowed value. getForecast later replaces moonrise and moonset with the
            // first day's values, while sunrise and sunset stay.
            chartData.getCurrentConditions().sunrise = timeOnDate(c, getValue(json, "sr"));
            chartData.getCurrentConditions().sunset = timeOnDate(c, getValue(json, "ss"));
            chartData.getCurrentConditions().moonrise = timeOnDate(c, getValue(json, "mr"));
            chartData.getCurrentConditions().moonset = timeOnDate(c, getValue(json, "ms"));
            bDailyRangeSet = true;
        }

        boolean isNight = false;
        ConditionUtils.getConditionText(context, day.conditionId, isNight);

        // For example, a minimum of 9.4 and a maximum of 10.8 give 10.1. A -1000 placeholder pulls
        // the average far down.
        float avgTemp = (day.tempMin + day.tempMax) / 2;

        day.heatIndex = ScaleUtils.getHeatIndex(avgTemp, day.humidity);
        ScaleUtils.getWindChill(avgTemp, day.windSpeed);
    }

    /**
     * Returns the default when the key is absent or its value reads as the text "null", which is
     * also what getString gives for a JSON null. Numbers come back in their string form. Note that
     * the argument order differs from getValue.
     */
    private static String getValueOrDefault(String str, String defaultValue, JSONObject json) {
        try {
            if (json.has(str) && !json.getString(str).equals("null")) {
                return json.getString(str);
            }
            return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
    
    /**
     * The empty default lets callers test for "" to detect a missing field.
     */
    private static String getValue(JSONObject json, String str) {
        return getValueOrDefault(str, "", json);
    }
    
    // "yyyy-MM-dd..." to that day at noon
    private static long parseDate(String str) {
        // Only the first ten characters are read, by position; a shorter or non-numeric string
        // throws an unchecked exception.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(str.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(8, 10)));
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
    
    /**
     * Appends one hour to the last hourly day. A ForecastDay is created only when none exists, and
     * it is labelled from getTodayForecast(), so daily entries must be parsed first.
     */
    private void parseHourly(Context context, ChartData chartData, JSONObject json) {
        ForecastDay forecastDay = chartData.getHourlyForecast();
        if (forecastDay == null) {
            chartData.getHourlyForecasts().add(new ForecastDay());
            forecastDay = chartData.getHourlyForecast();
            // The new hourly day takes its weekday and date from getTodayForecast(), not from the
            // hourly "dt".
            ChartEntry day = chartData.getTodayForecast();
            forecastDay.dayOfWeek = day.dayOfWeek;
            forecastDay.date = day.date;
        }
        HourlyForecast hourlyForecast = new HourlyForecast();
        forecastDay.hours.add(hourlyForecast);
        String dt = getValue(json, "dt");

        Calendar c = Calendar.getInstance();
        int hour = 0;

        try {
            // The hour is read from positions 11 to 12 of "dt"; a short or non-numeric value
            // leaves it at 0.
            hour = Integer.parseInt(dt.substring(11, 13));
        } catch (Exception ignored) { }

        hourlyForecast.hour = hour;
        hourlyForecast.displayHour = hour;

        String s = getValue(json, "dt");
        try {
            // Positions 2-3, 5-6 and 8-9 of "yyyy-MM-dd HH:mm" form yyMMdd. If that fails, the
            // date of c, which is the current time, is used.
            hourlyForecast.date = s.substring(2, 4) + s.substring(5, 7) + s.substring(8, 10);

        } catch (Exception e) {
            String pattern = "yyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            hourlyForecast.date = sdf.format(c.getTime());
        }
        hourlyForecast.temperature = getValueOrDefault("t", "0", json);
        hourlyForecast.feelsLike = getValueOrDefault("tf", "0", json);
        hourlyForecast.conditionId = WeatherHelper.getConditionId(getValue(json, "s"));
        String fcs = getValue(json, "s");
        boolean isNight = fcs.toLowerCase().startsWith("n");
        hourlyForecast.description = ConditionUtils.getConditionText(context, hourlyForecast.conditionId, isNight);
        try {
            hourlyForecast.windSpeed = "" + Float.parseFloat(getValueOrDefault("ws", "0", json));
        } catch (NumberFormatException e) {
            hourlyForecast.windSpeed = "0";
        }
        hourlyForecast.windDirectionName = getValueOrDefault("wn", "", json);
        hourlyForecast.windDegrees = getValueOrDefault("wd", "0", json);

        hourlyForecast.pressure = getValueOrDefault("p", "1010", json);
        try {
            // Defaults to 1010 here, whereas current conditions default to 760.
            hourlyForecast.altPressure = getValueOrDefault("pa", "1010", json);
        } catch (Exception e) {
            hourlyForecast.altPressure = hourlyForecast.pressure;
            e.printStackTrace();
        }

        hourlyForecast.precipitationProbability = getValueOrDefault("pp", "0", json);
        hourlyForecast.precipitation = getValueOrDefault("pr", "0", json);
        int conditionId = hourlyForecast.conditionId;

        // precipitation is scaled by 10 for condition codes 23 to 28
        if (conditionId >= 23 && conditionId <= 28) {
            try {
                // For example, "0.5" becomes "5.0"; an unparsable value stays as received.
                hourlyForecast.precipitation = (10 * Float.parseFloat(hourlyForecast.precipitation)) + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        hourlyForecast.dewPoint = getValueOrDefault("dp", "0", json);
        hourlyForecast.uvIndex = getValueOrDefault("uv", "0", json);
        hourlyForecast.humidity = getValueOrDefault("rh", "0", json);

        // an empty visibility repeats the last known value
        hourlyForecast.visibility = getValueOrDefault("v", "0", json).trim();
        if (hourlyForecast.visibility.equals("")) {
            hourlyForecast.visibility = lastVisibility;
        } else {
            try {
                // The integer division by 1000 happens before formatting, so "#.#" never shows a
                // decimal: "2500" gives "2", "800" gives "0", and "2500.5" fails and gives "0".
                if (Integer.parseInt(hourlyForecast.visibility) != 0) {
                    lastVisibility = "" + visibilityFormat.format(Integer.parseInt(hourlyForecast.visibility) / 1000);
                } else {
                    lastVisibility = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastVisibility = "0";
            }
        }
        hourlyForecast.visibility = lastVisibility;

        // These text fields are always set to empty strings.
        hourlyForecast.summary = "";
        hourlyForecast.remarks = "";
        hourlyForecast.label = "";
    }

    /**
     * The query uses location.latitude and location.longitude with any comma turned into a dot,
     * asks for metric units with km/h, and adds the auth key; the lat and lon parameters only go
     * on to parseResponse.
     */
    private ChartData loadForecast(Context context, int requestMode, boolean forceRefresh, Location2 location, boolean backgroundRequest, double lat, double lon) {
        ChartData chartData = null;
        try

        {
            String url = RemoteConfigManager.getInstance().getForecaBaseUrl();

            url += "lat=" + String.valueOf(location.latitude).replace(",", ".") + "&lon=" + String.valueOf(location.longitude).replace(",", ".");
            url += "&units=metrickmh";
            url += "&auth=" + RemoteConfigManager.getInstance().getForecaAuthKey();

            // Spaces are encoded as %20 before the URL is built. Any exception, including those
            // from parsing, is logged and leaves chartData null.
            StringBuilder response = download(context, requestMode, forceRefresh, new URL(url.replace(" ", "%20")), location, backgroundRequest);
            if (response != null) {
                chartData = parseResponse(context, response, location, lat, lon);
            }

        } catch (Exception e) {
            AppLogger2.logAsync(context, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }
        return chartData;
    }
    
    /**
     * Order matters. Current conditions come first because the first daily entry writes into them,
     * and daily comes before hourly for getTodayForecast(). A JSONException in one section skips
     * only that section. Other exceptions propagate to loadForecast.
     */
    private ChartData parseResponse(Context context, StringBuilder sb, Location2 location, double lat, double lon) {
        ChartData chartData = new ChartData();
        try {
            JSONObject json = new JSONObject(sb.toString());
            // The reset lets the first daily entry of this response write its times into current
            // conditions.
            bDailyRangeSet = false;
            parseCurrentConditions(context, chartData, json);

            try {
                JSONObject locationJson = json.getJSONObject("location");
                // A missing "tzdiff" is formatted from "0".
                String tzDiff = ConditionUtils.formatTimezoneOffset(getValueOrDefault("tzdiff", "0", locationJson));
                chartData.getCurrentConditions().timezoneOffset = tzDiff;
            } catch (JSONException e) {
                AppLogger2.logAsync(context, e.toString());
            }

            // Mutates the caller's location: both offsets get the same value and the zone name is
            // cleared.
            location.forecastTimezoneOffset = location.timezoneOffset = chartData.getCurrentConditions().timezoneOffset;
            location.timezoneName = "";
            
            try {
                JSONArray dailyArray = json.getJSONArray("daily");
                for (int i = 0; i < dailyArray.length(); i++) {
                	parseDaily(context, chartData, dailyArray.getJSONObject(i), i);
                }
            } catch (JSONException e) {
                AppLogger2.logAsync(context, e.toString());
            }

            try {
                JSONArray hourlyArray = json.getJSONArray("hourly");
                for (int i = 0; i < hourlyArray.length(); i++) {
                	parseHourly(context, chartData, hourlyArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                AppLogger2.logAsync(context, e.toString());
            }
        } catch (JSONException e) {
            AppLogger2.logAsync(context, e.toString());
        }
        return chartData;
    }
    
    /**
     * Carries the last formatted visibility from one hourly entry to the next and across
     * responses. It starts empty.
     */
    private String lastVisibility = "";
    private DecimalFormat visibilityFormat = new DecimalFormat("#.#");

    /**
     * Synchronized because parsing uses shared instance fields.
     */
    public final synchronized ChartData getForecast(Context context, int requestMode, boolean forceRefresh, Location2 location, double lat, double lon, boolean backgroundRequest) {
        ChartData chartData = null;
        try {
            chartData = loadForecast(context, requestMode, forceRefresh, location, backgroundRequest, lat, lon);
        } catch (Exception e) {
             AppLogger2.logAsync(context, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
             return chartData;
        }
        try {
            // When loadForecast returned null, this throws NullPointerException, which is caught,
            // so getForecast returns null. Otherwise the first day's moon times replace those set
            // from raw strings.
            if (chartData.getDailyForecast(0) != null) {
                chartData.getCurrentConditions().moonrise = chartData.getDailyForecast(0).moonrise;
                chartData.getCurrentConditions().moonset = chartData.getDailyForecast(0).moonset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chartData;
    }
}
