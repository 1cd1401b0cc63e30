/*
 * Builds a ChartData for one location. loadForecast fills the current conditions and the forecast
 * through ConditionUtils, derives each day's cloud cover from its hourly entries, runs an
 * NwsForecastLoader request and then copies sun, moon, dew-point and wind values into the current
 * conditions. getForecast is the public entry point and also renames the location from the loaded
 * conditions. A lock serializes loads made through the same loader, and failures are printed and
 * returned as null.
 */
package app.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

public final class ForecastLoader {

    /**
     * Guards the whole load, so loads through this loader instance never fill forecasts
     * concurrently.
     */
    private final Object lock = new Object();

    public ForecastLoader() {
    }

    private ChartData loadForecast(Context context, int appWidgetId, boolean forceRefresh, Location2 loc, boolean shouldUpdateCC) {
        try {
            synchronized (lock) {
                ChartData oWd = new ChartData();
                oWd.setCurrentConditions(new WeatherData());

                ConditionUtils.updateCurrentConditions(
                        appWidgetId, context, loc, oWd, forceRefresh, shouldUpdateCC);
                ConditionUtils.updateForecast(
                        appWidgetId, context, loc, oWd, forceRefresh, shouldUpdateCC);

                // Order matters here. Cloud averaging needs the forecast from ConditionUtils, and
                // setDisplayValues reads today's forecast and the first hour, so it runs last.
                averageHourlyValues(oWd);
                new NwsForecastLoader().requestForecast(
                        context, forceRefresh, loc, shouldUpdateCC, oWd);
                setDisplayValues(oWd);

                return oWd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A failure in one step skips the steps after it. For example, a null moonrise on today's
     * entry leaves the dew point and wind text unset, and the exception is only printed.
     */
    private static void setDisplayValues(final ChartData wd) {
        try {
            final WeatherData current = wd.getCurrentConditions();
            final ChartEntry today = wd.getTodayForecast();
            final HourlyForecast firstHour = wd.getHourlyForecast().getHour(0);

            final String firstHourDate = firstHour.date;

            // New Calendar objects are created so the current conditions don't share Calendar
            // instances with today's forecast entry.
            current.sunrise = Calendar.getInstance();
            current.sunset = Calendar.getInstance();
            current.sunrise.setTime(today.sunrise.getTime());
            current.sunset.setTime(today.sunset.getTime());

            current.moonrise = Calendar.getInstance();
            current.moonset = Calendar.getInstance();
            current.moonrise.setTime(today.moonrise.getTime());
            current.moonset.setTime(today.moonset.getTime());

            current.dewPoint = ScaleUtils.calculateDewPoint(
                    current.temperature,
                    current.humidity);

            // The wind text takes the first hour's speed and direction name; a speed of 12 and
            // direction NE give "12 kmph NE".
            current.windText = firstHour.windSpeed + " kmph " + firstHour.windDirectionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void averageHourlyValues(ChartData w) {
        // For each daily entry, cloudCover becomes the integer average over the run of consecutive
        // hourly entries that share that day's date string.
        for (int i=0; i<w.getDailyForecasts().size(); i++) {
            ChartEntry cEntry = w.getDailyForecast(i);
            String cDate = cEntry.date;

            // -1 means no hour matched, and that day's cloud cover is left unchanged.
            int startHourPos = -1;
            // iterate through hourly values and find startHourPos
            ForecastDay forecasDay = w.getHourlyForecasts().get(0);
            ArrayList<HourlyForecast> hourlyForecasts = forecasDay.getHours();
            for (int k=0; k<hourlyForecasts.size(); k++) {
                HourlyForecast hrw = hourlyForecasts.get(k);
                if (hrw.date.equals(cDate)) {
                    startHourPos = k;
                    break;
                }
            }

            if (startHourPos >= 0) {
                HourlyForecast hrf = w.getHourlyForecast().getHour(startHourPos);
                int clouds = 0;
                int divider = 0;
                while (hrf.date.equals(cDate)) {
                    // An unparseable value still counts toward divider but adds 0. For example,
                    // "20", "40" and "x" give 60 / 3 = 20, and integer division drops any
                    // fraction.
                    try {
                        clouds += Integer.parseInt(hrf.cloudCover);
                    }
                    catch (NumberFormatException nfe) { nfe.printStackTrace(); }
                    divider++;
                    startHourPos++;
                    // Stops at the end of the hourly list so the last day's run can't read past
                    // it.
                    if (startHourPos >= w.getHourlyForecast().getHours().size()) {
                        break;
                    }
                    hrf = w.getHourlyForecast().getHour(startHourPos);
                }
                int h = clouds / divider;
                cEntry.cloudCover = LogHelper.newBuilder("").append(h).toString();
            }
        }
    }

    /**
     * A non-blank location name from the loaded conditions overwrites both names on loc and clears
     * its weatherCode. Returns null when loading fails.
     */
    public final ChartData getForecast(Context context, int appWidgetId, boolean forceRefresh, Location2 loc, boolean shouldUpdateCC) {
        ChartData w = null;

        try {
            // A null result from loadForecast throws on the next line and is caught, so the method
            // returns null.
            w = loadForecast(context, appWidgetId, forceRefresh, loc, shouldUpdateCC);
            String s = w.getCurrentConditions().locationName;
            // A null name counts as blank, so loc keeps its existing names.
            if (s == null)
                s = "";
            if (!s.trim().equals("")) {
                loc.locationName = s;
                loc.fullLocationName = s;
                loc.weatherCode = "";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return w;
    }
}
