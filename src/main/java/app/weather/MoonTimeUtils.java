package app.weather;

import android.content.Context;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The moon's phase as an index of 30 steps through the synodic month (0 new moon, 7 first quarter,
 * 15 full moon, 23 last quarter), from MoonPhaseCalculator's age.
 */
public final class MoonTimeUtils {

    private static final double SYNODIC_MONTH = 29.530588853;

    private MoonTimeUtils() {
    }

    public static int getPhaseIndex(Context context, Calendar calendar) {
        double age = new MoonPhaseCalculator(calendar).getAge();
        return (int) Math.round(age / SYNODIC_MONTH * 30) % 30;
    }

    /** The name of the phase that the index falls in (R.array.moon_phase_names, eight phases). */
    public static String getPhaseName(Context context, int phaseIndex) {
        String[] names = context.getResources().getStringArray(R.array.moon_phase_names);
        return names[(int) Math.round(phaseIndex * names.length / 30.0) % names.length];
    }

    /** The first time from the calendar's time on when the moon reaches the phase index. */
    public static Date getTimeOfDay(Context context, Calendar from, int phaseIndex) {
        double age = new MoonPhaseCalculator(from).getAge();
        double days = phaseIndex * SYNODIC_MONTH / 30 - age;
        days -= Math.floor(days / SYNODIC_MONTH) * SYNODIC_MONTH;
        return new Date(from.getTimeInMillis() + (long) (days * 86400000L));
    }
}
