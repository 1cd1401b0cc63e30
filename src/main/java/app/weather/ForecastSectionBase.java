package app.weather;

import android.view.View;

import com.zalrotra.d3flipclockweather.premium.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the forecast screen's cards. A card finds its views in rootView (the page, which holds
 * one card of each kind), reads what it shows from screenState, and starts at startIndex, the
 * first hour of hours (every stored hourly forecast, day after day) that is not over yet.
 */
public class ForecastSectionBase {

    final ForecastScreenState screenState;
    final View rootView;
    final ArrayList<HourlyForecast> hours = new ArrayList<>();
    int startIndex;

    ForecastSectionBase(ForecastScreenState screenState, View rootView) {
        this.screenState = screenState;
        this.rootView = rootView;
        if (screenState == null || screenState.forecastData == null) return;
        for (ForecastDay day : screenState.forecastData.getHourlyForecasts()) {
            hours.addAll(day.getHours());
        }
        // hours are compared as yyMMddHH, by the location's clock
        Calendar now = screenState.calendarAt(screenState.now);
        String current = String.format(Locale.US, "%1$ty%1$tm%1$td%2$02d", now, now.get(Calendar.HOUR_OF_DAY));
        while (startIndex < hours.size() - 1
                && (hours.get(startIndex).date + String.format(Locale.US, "%02d", hours.get(startIndex).hour)).compareTo(current) < 0) {
            startIndex++;
        }
    }

    /** Cards with a fixed layout (the premium upgrade card) have nothing more to fill. */
    void _populate() {
        initLayout(R.id.cardLayout);
    }

    /** Gives the card's layout the card background. */
    void initLayout(int layoutId) {
        View layout = rootView.findViewById(layoutId);
        if (layout != null) {
            layout.setBackgroundResource(R.drawable.wcv_card_background);
        }
    }

    /** A yyMMdd date as the short weekday and day of the month, e.g. "Tue 17". */
    String formatDateLabel(String date) {
        try {
            return new SimpleDateFormat("EEE d", Locale.getDefault())
                    .format(new SimpleDateFormat("yyMMdd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The calendar's time in millis, its seconds dropped, so that times compare by the minute. */
    static long toMillis(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A calendar at millis, in the form of ForecastScreenState.now. */
    Calendar getCalendar(long millis) {
        return screenState.calendarAt(millis);
    }

    /** Stops the card's background work; cards that start some override this. */
    void releaseResources() {
    }
}
