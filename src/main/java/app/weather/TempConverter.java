package app.weather;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wind, date and sun/moon time helpers for the OpenWeatherMap forecast. Times are kept the way
 * IconResolver keeps them: calendars shifted so that their fields, read in the device's zone,
 * give the location's local wall time.
 */
public final class TempConverter {

    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private TempConverter() {
    }

    /** The 16-point compass name of a bearing in degrees ("200" gives "SSW"); "" when not a number. */
    public static String getWindDirection(String degrees) {
        try {
            double deg = Double.parseDouble(degrees.trim());
            int index = (int) Math.round(((deg % 360) + 360) % 360 / 22.5) % 16;
            return DIRECTIONS[index];
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A yyMMdd day key as a medium date in the device's language ("240315" gives "Mar 15, 2024"). */
    public static String formatDateDisplay(String dateKey) {
        try {
            Date date = new SimpleDateFormat("yyMMdd", Locale.US).parse(dateKey);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return dateKey;
        }
    }

    /** The weekday name of a date made by formatDateDisplay; "" when it does not parse. */
    public static String getDayName(String dateLabel) {
        try {
            Date date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).parse(dateLabel);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Fills the sunrise, sunset, moonrise and moonset of the entry's day that the forecast left
     * out, computed for the location (offset is its "h:mm" zone offset). A body that does not
     * rise or set that day leaves its time null.
     */
    public static void applyLocalTimes(ChartEntry entry, double latitude, double longitude, String offset) {
        int offsetMinutes = parseOffsetMinutes(offset);
        long dayStart;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            dayStart = format.parse(entry.date).getTime() - offsetMinutes * 60000L;
        } catch (ParseException e) {
            return;
        }
        if (entry.sunrise == null) {
            entry.sunrise = crossing(false, true, dayStart, latitude, longitude, offsetMinutes);
        }
        if (entry.sunset == null) {
            entry.sunset = crossing(false, false, dayStart, latitude, longitude, offsetMinutes);
        }
        if (entry.moonrise == null) {
            entry.moonrise = crossing(true, true, dayStart, latitude, longitude, offsetMinutes);
        }
        if (entry.moonset == null) {
            entry.moonset = crossing(true, false, dayStart, latitude, longitude, offsetMinutes);
        }
    }

    /** An "h:mm" or "-h:mm" offset in minutes; 0 when it does not parse. */
    static int parseOffsetMinutes(String offset) {
        try {
            String text = offset.trim().replace("+", "");
            boolean negative = text.startsWith("-");
            String[] parts = text.replace("-", "").split(":");
            int minutes = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            return negative ? -minutes : minutes;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A UTC instant as a calendar shifted to the location's wall time (see parseTimestamp). */
    static Calendar toLocalCalendar(long utcMillis, int offsetMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcMillis + offsetMinutes * 60000L
                - TimeZone.getDefault().getOffset(utcMillis + offsetMinutes * 60000L));
        return calendar;
    }

    /**
     * The first time in the 24 hours from dayStart (UTC millis) when the sun or moon crosses the
     * horizon upwards (rising) or downwards; null when it doesn't.
     */
    private static Calendar crossing(boolean moon, boolean rising, long dayStart, double lat, double lon, int offsetMinutes) {
        // standard altitudes: refraction and semi-diameter for the sun, plus parallax for the moon
        double h0 = moon ? 0.125 : -0.833;
        long step = 10 * 60000L;
        double previous = altitude(moon, dayStart, lat, lon) - h0;
        for (long t = dayStart + step; t <= dayStart + 86400000L; t += step) {
            double current = altitude(moon, t, lat, lon) - h0;
            if (rising ? previous < 0 && current >= 0 : previous >= 0 && current < 0) {
                long at = t - step + Math.round(step * previous / (previous - current));
                return toLocalCalendar(at, offsetMinutes);
            }
            previous = current;
        }
        return null;
    }

    /** Altitude in degrees of the sun or the moon (low-precision almanac formulas). */
    private static double altitude(boolean moon, long utcMillis, double lat, double lon) {
        double n = utcMillis / 86400000.0 + 2440587.5 - 2451545.0;
        double lambda;
        double beta;
        if (moon) {
            double t = n / 36525.0;
            lambda = 218.32 + 481267.881 * t + 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
                    + 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t)
                    - 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.5 + 966404.03 * t);
            beta = 5.13 * sin(93.3 + 483202.03 * t) + 0.28 * sin(228.2 + 960400.87 * t)
                    - 0.28 * sin(318.3 + 6003.18 * t) - 0.17 * sin(217.6 - 407332.20 * t);
        } else {
            double l = 280.460 + 0.9856474 * n;
            double g = 357.528 + 0.9856003 * n;
            lambda = l + 1.915 * sin(g) + 0.020 * sin(2 * g);
            beta = 0;
        }
        double epsilon = 23.439 - 0.0000004 * n;
        double ra = Math.toDegrees(Math.atan2(sin(lambda) * cos(epsilon) - Math.tan(Math.toRadians(beta)) * sin(epsilon), cos(lambda)));
        double dec = Math.toDegrees(Math.asin(sin(beta) * cos(epsilon) + cos(beta) * sin(epsilon) * sin(lambda)));
        double gmst = 280.46061837 + 360.98564736629 * n;
        double hourAngle = gmst + lon - ra;
        return Math.toDegrees(Math.asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(hourAngle)));
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
