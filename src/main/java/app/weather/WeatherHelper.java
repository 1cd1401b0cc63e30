package app.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Static helpers shared by the app's screens, widgets and services.
 */
public final class WeatherHelper {

    private WeatherHelper() {
    }

    /**
     * Records the version code that last ran under "app_version_code", so that a start after an
     * update can be told from an ordinary start.
     */
    public static void checkAppVersion(Context context) {
        int versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance();
        if (prefs.getInt(context, -1, "app_version_code") != versionCode) {
            prefs.putInt(context, versionCode, "app_version_code");
        }
    }

    /**
     * The condition code of a Foreca symbol such as "d210" or "n400": a letter for day or night,
     * then cloudiness 0 (clear) to 4 (overcast), precipitation 0 (none), 1 (light), 2 (showers),
     * 3 (precipitation) or 4 (thunder), and its kind 0 (rain), 1 (sleet) or 2 (snow); "d600" is
     * fog. 0 for a symbol it doesn't know.
     */
    public static int getConditionId(String symbol) {
        if (symbol == null || symbol.length() != 4) {
            return 0;
        }
        int cloud = symbol.charAt(1) - '0';
        int precipitation = symbol.charAt(2) - '0';
        int kind = symbol.charAt(3) - '0';
        if (cloud == 6) {
            return 36;
        }
        if (cloud < 0 || cloud > 5 || precipitation < 0 || precipitation > 4 || kind < 0 || kind > 2) {
            return 0;
        }
        if (precipitation == 4) {
            return 21;
        }
        if (precipitation > 0) {
            if (kind == 1) {
                return 32;
            }
            if (kind == 2) {
                return precipitation == 1 ? 39 : (precipitation == 2 ? 23 : 24);
            }
            return precipitation == 1 ? 11 : (precipitation == 2 ? 10 : 12);
        }
        switch (cloud) {
            case 0:
                return 1;
            case 1:
                return 6;
            case 2:
                return 4;
            case 3:
                return 2;
            default:
                return 7;
        }
    }

    /** Now, in the zone of a location's offset such as "5:30" or "-3:00". */
    public static Calendar getCalendarForOffset(String offset) {
        return Calendar.getInstance(TimeZone.getTimeZone(TextFormat.getTimeZoneId(offset)));
    }

    /** The entry point of a component: the component that the provider holds, seen as that type. */
    public static <T> T getComponent(Class<T> entryPoint, Provider<?> component) {
        return entryPoint.cast(component.get());
    }

    /** An hour as two lines: "14\n00" on the 24-hour clock, "2\nPM" on the 12-hour clock. */
    public static String formatHourLabelLines(int hour, boolean use24Hour) {
        if (use24Hour) return String.format(java.util.Locale.US, "%02d\n00", hour);
        return (hour % 12 == 0 ? 12 : hour % 12) + "\n" + (hour < 12 ? "AM" : "PM");
    }
}
