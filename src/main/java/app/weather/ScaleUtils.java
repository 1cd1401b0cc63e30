package app.weather;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Weather arithmetic and number formatting. Temperatures are in degrees Celsius, as the weather
 * model keeps them; humidity is a percentage and wind speed km/h, as text.
 */
public final class ScaleUtils {

    private ScaleUtils() {
    }

    /** The weekday's name (Calendar.SUNDAY..SATURDAY) in the app's language. */
    public static String getDayName(int dayOfWeek, Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new DateFormatSymbols(locale).getWeekdays()[dayOfWeek];
    }

    /** Two digits at least: 5 gives "05", 12 gives "12". */
    public static String formatNumber(long number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    /**
     * The heat index in degrees Celsius (NWS regression on degrees Fahrenheit), or "" when it
     * doesn't apply: below 27 degrees, or with no humidity.
     */
    public static String getHeatIndex(float tempC, String humidity) {
        double rh = parse(humidity);
        if (tempC < 27 || Double.isNaN(rh)) {
            return "";
        }
        double t = tempC * 9 / 5.0 + 32;
        double hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh
                - 0.00683783 * t * t - 0.05481717 * rh * rh + 0.00122874 * t * t * rh
                + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
        return String.valueOf(Math.round((hi - 32) * 5 / 9.0));
    }

    /**
     * The wind chill in degrees Celsius (Environment Canada formula, wind in km/h), or "" when it
     * doesn't apply: above 10 degrees, wind under 4.8 km/h, or no wind value.
     */
    public static String getWindChill(float tempC, String windSpeedKmh) {
        double v = parse(windSpeedKmh);
        if (tempC > 10 || Double.isNaN(v) || v < 4.8) {
            return "";
        }
        double p = Math.pow(v, 0.16);
        return String.valueOf(Math.round(13.12 + 0.6215 * tempC - 11.37 * p + 0.3965 * tempC * p));
    }

    /** The dew point in degrees Celsius (Magnus formula), or "" with no humidity. */
    public static String calculateDewPoint(float tempC, String humidity) {
        double rh = parse(humidity);
        if (Double.isNaN(rh) || rh <= 0) {
            return "";
        }
        double gamma = Math.log(rh / 100.0) + 17.62 * tempC / (243.12 + tempC);
        return String.valueOf(Math.round(243.12 * gamma / (17.62 - gamma)));
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.replace("%", "").trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** The current conditions of the stored location at index; null before its first weather. */
    public static WeatherData getCurrentCondition(int index, Context context) {
        Location2 location = LocationSettings.getInstance(context).getLocation(index);
        return location.weatherData == null ? null : location.weatherData.getCurrentConditions();
    }

    /** A Celsius temperature as text, rounded to whole degrees in the user's unit, e.g. "72°". */
    public static String getTemperatureIntStr(String tempC, boolean metric) {
        return convertTemperature(Float.parseFloat(tempC), metric) + "°";
    }

    /** A temperature kept in Celsius, rounded, in Celsius when metric, else Fahrenheit. */
    public static int convertTemperature(float tempC, boolean metric) {
        return Math.round(metric ? tempC : tempC * 9 / 5f + 32);
    }

    /** The short text of a wind unit code (WindUnitConverter.getWindSpeedUnitCode: 1 m/s .. 5 kts). */
    public static String getWindSpeedUnitText(Context context, int unitCode) {
        String[] texts = context.getResources().getStringArray(com.zalrotra.d3flipclockweather.premium.R.array.windSpeedUnitTexts);
        return unitCode >= 1 && unitCode <= texts.length ? texts[unitCode - 1] : texts[2];
    }

    /** A wind speed in km/h as whole-number text in the unit of unitCode (4 = Beaufort force). */
    public static String convertWindSpeed(float kmh, int unitCode) {
        switch (unitCode) {
            case 1: return String.valueOf(Math.round(kmh / 3.6f));
            case 2: return String.valueOf(Math.round(kmh));
            case 4: {
                int force = 0;
                for (int limit : new int[]{1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118}) {
                    if (kmh >= limit) force++;
                }
                return String.valueOf(force);
            }
            case 5: return String.valueOf(Math.round(kmh / 1.852f));
            default: return String.valueOf(Math.round(kmh / 1.609344f));
        }
    }

    /**
     * Whether the provider's hourly forecast gives a chance of precipitation: Foreca (7, "pp") and
     * OpenWeatherMap (2, "pop") do; others give the amount only.
     */
    public static boolean usesPercentPrecip(int provider) {
        return provider == 7 || provider == 2;
    }

    /** Snow rather than rain: a snow, sleet or ice condition, or rain at or below 0 °C. */
    public static boolean isSnowCondition(float tempC, int conditionId) {
        if ((conditionId >= 23 && conditionId <= 33) || conditionId == 39) return true;
        boolean rain = (conditionId >= 10 && conditionId <= 15) || conditionId == 42 || conditionId == 56;
        return rain && tempC <= 0;
    }

    /**
     * A precipitation amount in mm as text in the unit of unitCode
     * (WindUnitConverter.getPrecipitationUnitCode: 1 mm, 2 in, 3 cm); snow counts ten times its
     * water depth.
     */
    public static String formatPrecipitation(Context context, int provider, String amountMm, int conditionId, float tempC, int unitCode) {
        float mm;
        try {
            mm = Float.parseFloat(amountMm);
        } catch (NumberFormatException e) {
            mm = 0;
        }
        if (isSnowCondition(tempC, conditionId)) mm *= 10;
        switch (unitCode) {
            case 2: return String.format(Locale.US, "%.2f in", mm / 25.4f);
            case 3: return String.format(Locale.US, "%.1f cm", mm / 10f);
            default: return String.format(Locale.US, "%.1f mm", mm);
        }
    }

    /** Whether the provider's hourly forecast gives a UV index: Foreca (7, "uv") and OpenWeatherMap (2, "uvi"). */
    public static boolean isSupported(int provider) {
        return provider == 7 || provider == 2;
    }

    /** The first hour of data.getHourlyData() that is not over yet, by the clock of the location at index. */
    public static int getFirstHourIndex(Context context, ChartData data, int index) {
        Location2 location = LocationSettings.getInstance(context).getLocation(index);
        Calendar now = TempConverter.toLocalCalendar(System.currentTimeMillis(), TempConverter.parseOffsetMinutes(location.timezoneOffset));
        String current = String.format(Locale.US, "%1$ty%1$tm%1$td%2$02d", now, now.get(Calendar.HOUR_OF_DAY));
        ArrayList<HourlyForecast> hours = data.getHourlyData().hours;
        int first = 0;
        while (first < hours.size() - 1 && (hours.get(first).date + String.format(Locale.US, "%02d", hours.get(first).hour)).compareTo(current) < 0) {
            first++;
        }
        return first;
    }

    /** A pressure in hPa as text in the unit of unitCode (WindUnitConverter.getPressureUnitCode). */
    public static String formatPressure(Context context, String hPa, int unitCode) {
        float p;
        try {
            p = Float.parseFloat(hPa);
        } catch (NumberFormatException | NullPointerException e) {
            return "-";
        }
        switch (unitCode) {
            case 1: return String.format(Locale.US, "%.3f atm", p / 1013.25f);
            case 2: return String.format(Locale.US, "%.3f bar", p / 1000f);
            case 4: return String.format(Locale.US, "%.0f mmHg", p * 0.750062f);
            case 5: return String.format(Locale.US, "%.2f inHg", p * 0.0295300f);
            case 6: return String.format(Locale.US, "%.0f Pa", p * 100f);
            case 7: return String.format(Locale.US, "%.0f hPa", p);
            case 8: return String.format(Locale.US, "%.1f kPa", p / 10f);
            case 9: return String.format(Locale.US, "%.2f psi", p * 0.0145038f);
            default: return String.format(Locale.US, "%.0f mbar", p);
        }
    }

    /** A visibility in km as text in the unit of unitCode (WindUnitConverter.getDistanceUnitCode: 1 m, 2 km, 3 mi). */
    public static String formatVisibility(Context context, String km, int unitCode) {
        float d;
        try {
            d = Float.parseFloat(km);
        } catch (NumberFormatException | NullPointerException e) {
            return "-";
        }
        switch (unitCode) {
            case 1: return Math.round(d * 1000) + " m";
            case 2: return String.format(Locale.US, "%.1f km", d);
            default: return String.format(Locale.US, "%.1f mi", d / 1.609344f);
        }
    }

    /**
     * "SPEED kmph DIRECTION" as the speed in the unit of unitCode, with the unit's text when
     * showUnit and the direction when showDirection.
     */
    public static String formatWind(Context context, String windText, int unitCode, boolean showUnit, boolean showDirection) {
        String[] parts = windText.split(" kmph ", 2);
        float kmh;
        try {
            kmh = Float.parseFloat(parts[0].trim());
        } catch (NumberFormatException e) {
            kmh = 0;
        }
        String text = convertWindSpeed(kmh, unitCode);
        if (showUnit) text += " " + getWindSpeedUnitText(context, unitCode);
        if (showDirection && parts.length > 1) text += " " + parts[1].trim();
        return text;
    }

    /** The arrow of a wind direction in degrees, one of eight (north first); north when it does not parse. */
    public static int getWindDirectionIcon(String degrees) {
        int sector;
        try {
            sector = Math.round(Float.parseFloat(degrees) / 45f) % 8;
        } catch (NumberFormatException | NullPointerException e) {
            sector = 0;
        }
        return WIND_DIRECTION_ICONS[(sector + 8) % 8];
    }

    private static final int[] WIND_DIRECTION_ICONS = {
            com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_0, com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_1,
            com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_2, com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_3,
            com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_4, com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_5,
            com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_6, com.zalrotra.d3flipclockweather.premium.R.drawable.ic_wind_dir_7};
}
