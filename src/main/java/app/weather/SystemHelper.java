package app.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Additional permission and alarm helpers.
 */
public final class SystemHelper {

    /** Wrapper for {@link Context#getColor(int)}. */
    public static int getColorById(int colorRes, Context context) {
        return context.getColor(colorRes);
    }

    /** Resolves the extended-weather overlay color. */
    public static int getOverlayColor(Resources res) {
        // The null theme resolves the color without theme attributes.
        return res.getColor(R.color.extended_weather_background_overlay, null);
    }

    /** Checks whether the app holds WRITE_EXTERNAL_STORAGE. */
    public static int checkStoragePermission(FragmentActivity ctx) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, not a boolean.
        return ctx.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Wrapper for {@link Context#getColorStateList}, API 23+. */
    public static ColorStateList loadColorStateList(int colorRes, Context ctx) {
        return ctx.getColorStateList(colorRes);
    }

    /** Wrapper for {@link AlarmManager#setExactAndAllowWhileIdle}. */
    public static void scheduleExactAlarm(AlarmManager mgr, long timeMillis, PendingIntent pi) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the alarm may fire even
        // while the device is idle.
        mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, pi);
    }
}
