/*
 * Fills the moon card of the forecast screen from a shared ForecastScreenState. startLoad styles
 * the title and link, wires the see-more tap and queues a MoonLoadTask. That task's call() works
 * out the rise/set texts, the current phase and the upcoming phase dates, and its onPostExecute
 * writes them into the views. updateOrbit separately places the moon on the SunMoonOrbit view from
 * the same rise/set range, and cancelLoad stops queued work through the shared TaskQueue.
 * updateOrbit reads moonVisible, which only startLoad sets, so the flag stays false until
 * startLoad has run.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.utilities.ColorUtils;
import com.zalrotra.weather.controls.SunMoonOrbit;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Moon section of the forecast screen: rise/set times, orbit, current phase and the next phases.
 */
final class MoonForecastCard extends ForecastSectionBase {

    /**
     * startLoad submits to this queue and cancelLoad cancels through it, so both must use this one
     * instance.
     */
    private final TaskQueue executor = new TaskQueue();

    /**
     * Set by startLoad from the location's latitude and handed to the orbit view by updateOrbit.
     */
    boolean moonVisible;

    MoonForecastCard(ForecastScreenState state, View rootView) {
        super(state, rootView);
    }

    /**
     * Returns {rise, set} in milliseconds from today's forecast, with 0 for a missing time. When
     * today's set comes before its rise, tomorrow's set is used so the range spans the night. For
     * example, rise 20:00 and set 06:00 today become rise 20:00 today and set 06:00 tomorrow.
     */
    private static long[] getMoonTimeRange(ChartData forecastData) {
        long moonRise = 0;
        long moonSet = 0;

        if (forecastData.getTodayForecast().moonrise != null) {
            moonRise = toMillis(forecastData.getTodayForecast().moonrise);
        }

        if (forecastData.getTodayForecast().moonset != null) {
            moonSet = toMillis(forecastData.getTodayForecast().moonset);
        }

        // The swap needs a second daily forecast with a moonset, otherwise the earlier set stays.
        // A missing rise stays 0, so any real set passes this test unchanged.
        if (moonSet < moonRise && forecastData.getDailyForecasts().size() > 1 && forecastData.getDailyForecast(1).moonset != null) {
            moonSet = toMillis(forecastData.getDailyForecast(1).moonset);
        }

        return new long[]{moonRise, moonSet};
    }

    /**
     * Does nothing once the activity is null or finishing, so no view is touched after the screen
     * is torn down. The rise/set range is computed here, on the calling thread, and given to the
     * task as a fixed array.
     */
    final void startLoad() {
        if (screenState.activity == null || screenState.activity.isFinishing()) {
            return;
        }

        TextView txtTitle = rootView.findViewById(R.id.moonf_title);
        txtTitle.setTypeface(screenState.typeface);
        txtTitle.setTextColor(screenState.displaySettings.titleColor);

        // True for latitude 0 or above; updateOrbit passes this on to the orbit view.
        moonVisible = (screenState.location.latitude >= 0);

        initLayout(R.id.moonForecastLayout);
        boolean sunriseFirst = screenState.sunriseFirst;

        TextView txtMore = rootView.findViewById(R.id.moonfTxtMore);
        txtMore.setTextColor(screenState.displaySettings.linkColor);
        // The listener goes on the hot-spot view, not on the link text itself.
        rootView.findViewById(R.id.moonfSeeMoreHotSpot).setOnClickListener(screenState.seeMoreListener);

        // load the moon data in a task, then fill the views
        executor.submit(new MoonLoadTask(
                new WeakReference<>(rootView),
                new WeakReference<>(screenState.activity),
                screenState.displaySettings,
                getMoonTimeRange(screenState.forecastData),
                screenState.location,
                sunriseFirst,
                screenState.use24Hour));
    }

    /**
     * Stops work that startLoad queued; onPostExecute still checks its references before touching
     * any view.
     */
    final void cancelLoad() {
        if (executor != null) {
            executor.cancel();
        }
    }


    /**
     * Maps the current time onto the orbit arc. It gives -10 before rise, 0 at rise, a linear 0 to
     * 180 between rise and set, 180 at set and 200 after set.
     */
    final void updateOrbit() {
        if (screenState.activity == null || screenState.activity.isFinishing()) {
            return;
        }

        long[] times = getMoonTimeRange(screenState.forecastData);
        long srMillis = times[0];
        long ssMillis = times[1];

        Calendar localNow = getCalendar(screenState.now);

        float elapsedMinutes, angle = 0;
        // Minutes from rise to set; rise 18:00 and set 06:00 the next day give 720.
        float totalDuration = (ssMillis - srMillis) / 60000f;

        try {
            elapsedMinutes = (float) (localNow.getTimeInMillis() - srMillis) / 60000f;
            long nowMillis = toMillis(localNow);
            if (nowMillis < srMillis) {
                angle = -10;
            } else if (nowMillis == srMillis) {
                angle = 0;
            } else if (nowMillis < ssMillis) {
                // At 00:00 in that range, 360 minutes have elapsed, so 360 * 180 / 720 = 90, the
                // top of the arc. The int cast drops any fraction.
                angle = (int) (elapsedMinutes * 180f / totalDuration);
            } else if (nowMillis == ssMillis) {
                angle = 180;
            } else {
                angle = 200;
            }

            SunMoonOrbit orbitView = rootView.findViewById(R.id.moonf_orbit);
            orbitView.setImage(ColorUtils.getDrawable(R.drawable.moon, screenState.activity));
            orbitView.setFillColor(SystemHelper.getColorById(R.color.smo_moon_orbit_fill, screenState.activity));
            orbitView.setMoonVisible(moonVisible);
            orbitView.setPosition((int) angle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call() computes the texts and dates and onPostExecute() shows them. One-element arrays carry
     * each result between the two. Weak references keep the task from holding the view or activity
     * alive.
     */
    private final class MoonLoadTask extends BackgroundTask {

        /**
         * Weak so that a queued task does not keep the view alive; onPostExecute reads it again
         * and stops on null.
         */
        final WeakReference<View> viewRef;
        final WeakReference<Activity> activityRef;
        final Location2 location;
        /**
         * This receives screenState.sunriseFirst from startLoad. When it is true, onPostExecute shows
         * times[0] as the rise and times[1] as the set; when false, the two fields are swapped.
         */
        final boolean sunriseFirst;
        /**
         * The fixed {rise, set} range that getMoonTimeRange gave when startLoad ran.
         */
        final long[] times;
        final boolean use24h;
        DisplaySettings style;
        final String[] sunriseText = new String[1];
        final String[] sunsetText = new String[1];
        /**
         * Stays 0 if the phase lookup throws, so the current-phase image then uses the index-0
         * drawable name.
         */
        final int[] phaseIndex = new int[1];
        final String[] phaseName = new String[1];
        final Date[] time15 = new Date[1];
        final Date[] time00 = new Date[1];
        final Date[] time07 = new Date[1];
        final Date[] time23 = new Date[1];
        /**
         * Maps each upcoming phase date to its drawable id; equal dates collapse into one entry.
         */
        final HashMap<Date, Integer> phaseTimes = new HashMap<>();

        MoonLoadTask(WeakReference<View> viewRef, WeakReference<Activity> activityRef, DisplaySettings style,
                     long[] times, Location2 location, boolean sunriseFirst, boolean use24h) {
            this.activityRef = activityRef;
            this.location = location;
            this.sunriseFirst = sunriseFirst;
            this.times = times;
            this.style = style;
            this.use24h = use24h;
            this.viewRef = viewRef;
        }

        /**
         * Computes the rise/set texts, the current phase and the dates of the next phases.
         */
        @Override
        public Object call() {
            // Nothing is computed once the activity is gone or finishing, and every result slot
            // then keeps its initial value.
            if (activityRef.get() == null) {
                return null;
            }

            if (activityRef.get().isFinishing()) {
                return null;
            }

            // The pattern follows the clock setting, giving 22:45 in 24-hour form and 10:45 PM
            // otherwise.
            String mf = use24h ? "HH:mm" : "h:mm a";

            long srMillis = times[0];
            long ssMillis = times[1];

            // One Calendar is reused: it is set to the rise and formatted, then moved to the set.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(srMillis);

            sunriseText[0] = WindUnitConverter.formatCalendar(cal, mf);
            // Texts longer than eight characters are cut to eight and end in a dot, so "10:45
            // p.m." becomes "10:45 p..".
            if (sunriseText[0].length() > 8) {
                sunriseText[0] = sunriseText[0].substring(0, 8) + ".";
            }

            cal.setTimeInMillis(ssMillis);
            sunsetText[0] = WindUnitConverter.formatCalendar(cal, mf);
            if (sunsetText[0].length() > 8) {
                sunsetText[0] = sunsetText[0].substring(0, 8) + ".";
            }

            // Any failure is only logged. The fields set so far are kept, and later slots stay
            // empty for onPostExecute to cope with.
            try {
                // The phase index comes from a calendar built for the location's timezone offset,
                // not for the device's zone.
                phaseIndex[0] = MoonTimeUtils.getPhaseIndex(activityRef.get(), WeatherHelper.getCalendarForOffset(location.timezoneOffset));
                phaseName[0] = MoonTimeUtils.getPhaseName(activityRef.get(), phaseIndex[0]);

                // Each lookup gets a fresh calendar moved one day ahead, so a lookup that changes
                // its calendar cannot shift the next one.
                Calendar tomorrow = WeatherHelper.getCalendarForOffset(location.timezoneOffset);
                tomorrow.add(Calendar.DATE, 1);
                time15[0] = MoonTimeUtils.getTimeOfDay(activityRef.get(), tomorrow, 15);

                tomorrow = WeatherHelper.getCalendarForOffset(location.timezoneOffset);
                tomorrow.add(Calendar.DATE, 1);
                time00[0] = MoonTimeUtils.getTimeOfDay(activityRef.get(), tomorrow, 0);

                tomorrow = WeatherHelper.getCalendarForOffset(location.timezoneOffset);
                tomorrow.add(Calendar.DATE, 1);
                time07[0] = MoonTimeUtils.getTimeOfDay(activityRef.get(), tomorrow, 7);

                tomorrow = WeatherHelper.getCalendarForOffset(location.timezoneOffset);
                tomorrow.add(Calendar.DATE, 1);
                time23[0] = MoonTimeUtils.getTimeOfDay(activityRef.get(), tomorrow, 23);

                phaseTimes.put(time15[0], R.drawable.ic_b_moon_15);
                phaseTimes.put(time00[0], R.drawable.ic_b_moon_00);

                // Only the earlier of time07 and time23 goes in, so the map holds at most three
                // dates.
                if (time07[0].getTime() < time23[0].getTime()) {
                    phaseTimes.put(time07[0], R.drawable.ic_b_moon_07);
                } else {
                    phaseTimes.put(time23[0], R.drawable.ic_b_moon_23);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The result is always null; the outputs are in the fields above.
            return null;
        }

        /**
         * Shows the computed values in the views.
         */
        @Override
        public void onPostExecute() {
            // The view or the activity may have gone while call() ran; losing either one ends the
            // update before any view is changed.
            if (viewRef.get() == null) return;
            if (activityRef.get() == null) return;
            if (activityRef.get().isFinishing()) return;

            TextView txtMoonPhase = viewRef.get().findViewById(R.id.moonf_moon_phase);
            TextView txtIlluminationValue = viewRef.get().findViewById(R.id.moonf_illumination);
            TextView txtAgeValue = viewRef.get().findViewById(R.id.moonf_age);
            TextView txtMoonRise = viewRef.get().findViewById(R.id.moonf_moonrise);
            TextView txtMoonSet = viewRef.get().findViewById(R.id.moonf_moonset);
            ImageView imgCurrentPhase = viewRef.get().findViewById(R.id.moonf_imgCurPhase);

            ImageView imgPhase01 = viewRef.get().findViewById(R.id.moonf_imgPhase01);
            ImageView imgPhase02 = viewRef.get().findViewById(R.id.moonf_imgPhase02);
            ImageView imgPhase03 = viewRef.get().findViewById(R.id.moonf_imgPhase03);

            TextView txtPhase01 = viewRef.get().findViewById(R.id.moonf_phase01);
            TextView txtPhase02 = viewRef.get().findViewById(R.id.moonf_phase02);
            TextView txtPhase03 = viewRef.get().findViewById(R.id.moonf_phase03);

            txtMoonPhase.setTextColor(style.textColor);
            txtIlluminationValue.setTextColor(style.textColor);
            txtAgeValue.setTextColor(style.textColor);
            txtPhase01.setTextColor(style.textColor);
            txtPhase02.setTextColor(style.textColor);
            txtPhase03.setTextColor(style.textColor);
            txtMoonRise.setTextColor(style.textColor);
            txtMoonSet.setTextColor(style.textColor);

            // moon rise and moon set
            if (sunriseFirst) {
                txtMoonRise.setText(sunriseText[0]);
                txtMoonSet.setText(sunsetText[0]);
            } else {
                txtMoonRise.setText(sunsetText[0]);
                txtMoonSet.setText(sunriseText[0]);
            }

            // The activity is checked again before its resources are used.
            if (activityRef.get() == null) return;

            // moon phase image
            Context context = activityRef.get();

            // Illumination and age come from a calculator built on the same offset calendar,
            // worked out here rather than in call().
            Calendar forecastCal = WeatherHelper.getCalendarForOffset(location.timezoneOffset);
            MoonPhaseCalculator calc = new MoonPhaseCalculator(forecastCal);

            // the phase drawables are moon_p_00 to moon_p_29
            imgCurrentPhase.setImageResource(context.getResources().getIdentifier(String.format("moon_p_%02d", phaseIndex[0]), "drawable", context.getPackageName()));
            // The phase drawable name pads the index to two digits, so index 7 looks up moon_p_07.
            viewRef.get().findViewById(R.id.moonfinfo).setVisibility(View.VISIBLE);
            // Shows the label, a space, one decimal and a percent sign, so 45.67 appears as 45.7%.
            txtIlluminationValue.setText(activityRef.get().getResources().getString(R.string.moon_illumination) + " " +
                    new DecimalFormat("0.0").format(calc.getIllumination()) + "%");

            // The age is formatted to one decimal and put into the placeholder of the moon_age
            // string.
            txtAgeValue.setText(activityRef.get().getResources()
                    .getString(R.string.moon_age, new DecimalFormat("0.0").format(calc.getAge())));

            // moon phase name
            txtMoonPhase.setText(phaseName[0]);

            // moon phase times, sorted by date
            if (activityRef.get() == null) return;

            // Phase dates use the date pattern that WidgetUpdater returns for this context.
            Format sdf = new SimpleDateFormat(WidgetUpdater.getDateFormat(activityRef.get()));

            // The TreeMap sorts the dates in ascending order, so slot 1 shows the soonest phase.
            // The entry and key arrays come from the same map and keep the same order.
            Map<Date, Integer> map1 = new TreeMap<>(phaseTimes);
            Object[] entries = map1.entrySet().toArray();
            Object[] times = map1.keySet().toArray();

            // With fewer than three dates, indexing past the end throws. The exception is printed,
            // and the remaining slots keep their earlier content.
            try {
                imgPhase01.setImageResource((Integer) ((Map.Entry) (entries[0])).getValue());
                txtPhase01.setText(sdf.format(times[0]));

                imgPhase02.setImageResource((Integer) ((Map.Entry) (entries[1])).getValue());
                txtPhase02.setText(sdf.format(times[1]));

                imgPhase03.setImageResource((Integer) ((Map.Entry) (entries[2])).getValue());
                txtPhase03.setText(sdf.format(times[2]));

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
