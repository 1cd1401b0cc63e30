/*
 * Fills the sun card from the screen state: today's sunrise, sunset and day length, then either
 * the next day's sunrise at night or an hour's UV index by day. refresh does nothing when the
 * activity is gone or finishing, or when there is no forecast for today. Every text goes through
 * setText, which applies the screen's shared typeface and text colour.
 */
package app.weather;

import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.Calendar;

/**
 * The sun: sunrise, sunset and the length of the day; by day the UV index of this hour, by night
 * the next sunrise. WeatherCardRenderer.updateSunOrbit places the sun on the card's orbit.
 */
final class SunCard extends ForecastSectionBase {

    SunCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    /** Now by the location's clock, on the day dayIndex days on. */
    Calendar calendarFor(int dayIndex) {
        // The location's current time moved on by whole days, so the hour stays the same; dayIndex
        // 1 gives this time tomorrow.
        Calendar calendar = getCalendar(screenState.now);
        calendar.add(Calendar.DATE, dayIndex);
        return calendar;
    }

    void refresh() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        ChartEntry today = screenState.forecastData.getTodayForecast();
        if (today == null) return;
        initLayout(R.id.sunForecastLayout);
        TextView title = rootView.findViewById(R.id.sunf_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        String format = screenState.use24Hour ? "HH:mm" : "h:mm a";
        setText(R.id.sunf_sunrise, shorten(WindUnitConverter.formatCalendar(today.sunrise, format)));
        setText(R.id.sunf_sunset, shorten(WindUnitConverter.formatCalendar(today.sunset, format)));
        if (today.sunrise != null && today.sunset != null) {
            // Day length in whole minutes: sunrise 06:10 and sunset 19:45 give 815 minutes, shown
            // as 13 and 35. When either time is missing, the view keeps the text it already had.
            long minutes = (today.sunset.getTimeInMillis() - today.sunrise.getTimeInMillis()) / 60000L;
            setText(R.id.sunf_day_length, screenState.resources.getString(R.string.wcv_day_length, minutes / 60, minutes % 60));
        }
        TextView uv = rootView.findViewById(R.id.sunf_uv_value);
        TextView nextSunrise = rootView.findViewById(R.id.sunf_next_sunrise);
        // At night the UV line is hidden and the next sunrise comes from the second daily
        // forecast, only when there is one. The early return keeps the day branch from running.
        if (LocationPrefs.isNightTime(screenState.locationIndex, screenState.activity)) {
            uv.setVisibility(View.GONE);
            nextSunrise.setVisibility(View.VISIBLE);
            if (screenState.forecastData.getDailyForecasts().size() > 1) {
                setText(R.id.sunf_next_sunrise, screenState.resources.getString(R.string.wcv_next_sunrise,
                        WindUnitConverter.formatCalendar(screenState.forecastData.getDailyForecast(1).sunrise, format)));
            }
            return;
        }
        nextSunrise.setVisibility(View.GONE);
        // Only the providers that give a UV index show it (ScaleUtils.isSupported).
        if (ScaleUtils.isSupported(screenState.conditionCode) && startIndex < hours.size()) {
            setText(R.id.sunf_uv_value, screenState.resources.getString(R.string.fc_uv_index) + ": " + hours.get(startIndex).uvIndex);
        } else {
            uv.setVisibility(View.GONE);
        }
    }

    private static String shorten(String time) {
        // Times longer than eight characters keep their first eight and get a trailing dot;
        // "HH:mm" times pass unchanged.
        return time.length() > 8 ? time.substring(0, 8) + "." : time;
    }

    private void setText(int id, String text) {
        TextView view = rootView.findViewById(id);
        view.setTypeface(screenState.typeface);
        view.setTextColor(screenState.displaySettings.textColor);
        view.setText(text);
    }
}
