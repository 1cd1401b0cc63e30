/*
 * Fills the wind card from the screen state's forecast data, showing the current speed and
 * direction, an optional wind chill line, and a row of hourly bars. It stops early when the
 * activity is gone or there are no current conditions. The inherited startIndex and hours choose
 * which hourly entries become bars. Speeds arrive as strings and are parsed, with non-numeric text
 * counted as 0. They are converted to the user's unit for the labels, while bar heights and
 * shading use the parsed values. Each refresh clears the old bars first, so calling it again
 * redraws the row rather than adding to it.
 */
package app.weather;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

/**
 * Wind: the current speed and direction, the wind chill when it applies, then up to 12 hourly
 * bars scaled to the highest speed shown (at least 30 km/h).
 */
final class WindCard extends ForecastSectionBase {

    WindCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void refresh() {
        // Later steps inflate layouts and read settings through the activity, so nothing is drawn
        // once it is null or finishing.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        WeatherData c = screenState.forecastData.getCurrentConditions();
        if (c == null) return;
        initLayout(R.id.wfLayout);
        TextView title = rootView.findViewById(R.id.wf_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        if (screenState.showMoreLinks) {
            ((TextView) rootView.findViewById(R.id.wfTxtMore)).setTextColor(screenState.displaySettings.linkColor);
            rootView.findViewById(R.id.wfSeeMoreHotSpot).setOnClickListener(screenState.seeMoreListener);
        } else {
            rootView.findViewById(R.id.wfSeeMoreHotSpot).setVisibility(View.GONE);
        }
        // One unit code drives both the number conversion and the unit label, so the value and its
        // label always agree.
        int unit = WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.getWindSpeedUnit(screenState.activity));
        String unitText = ScaleUtils.getWindSpeedUnitText(screenState.activity, unit);

        TextView speed = rootView.findViewById(R.id.wf_cur_speed);
        speed.setTextColor(screenState.displaySettings.accentColor);
        speed.setText(ScaleUtils.convertWindSpeed(parse(c.windSpeed), unit) + " " + unitText + " " + c.windDirectionName);

        // Wind chill is shown only when it applies (ScaleUtils.getWindChill); it is computed in
        // Celsius and converted when the user wants Fahrenheit.
        TextView chill = rootView.findViewById(R.id.wf_wind_chill);
        String windChill = ScaleUtils.getWindChill(c.temperature, c.windSpeed);
        // An empty string from getWindChill means no wind chill applies, and the line is hidden
        // rather than left with earlier text.
        if (windChill.isEmpty()) {
            chill.setVisibility(View.GONE);
        } else {
            chill.setTextColor(screenState.displaySettings.textColor);
            chill.setText(screenState.resources.getString(R.string.wcv_wind_chill,
                    ScaleUtils.convertTemperature(parse(windChill), screenState.useCelsius) + "\u00b0"));
        }

        LinearLayout bars = rootView.findViewById(R.id.wf_data_container);
        // Cleared first, so a repeated refresh replaces the bars instead of appending a second
        // set.
        bars.removeAllViews();
        // At most 12 bars start at startIndex, fewer when the list ends sooner, and none when
        // startIndex is at or past its size. Example: startIndex 20 with 26 hours draws entries 20
        // to 25.
        int last = Math.min(startIndex + 12, hours.size());
        // The scale never drops below 30. Light winds then draw short bars instead of filling the
        // card. Example: a top speed of 12 still scales against 30.
        float maxWindSpeed = 30;
        for (int i = startIndex; i < last; i++) {
            // A first pass finds the top speed so that every bar shares one scale.
            maxWindSpeed = Math.max(maxWindSpeed, parse(hours.get(i).windSpeed));
        }
        int maxBarHeight = (int) screenState.resources.getDimension(R.dimen.wcv_wf_bar_max_height);
        for (int i = startIndex; i < last; i++) {
            HourlyForecast hr = hours.get(i);
            float windSpeed = parse(hr.windSpeed);
            View v = screenState.activity.getLayoutInflater().inflate(R.layout.wcvi_wind_record, bars, false);
            // A width of 0 with weight 1 splits the row equally among the bars.
            v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            View bar = v.findViewById(R.id.bar);
            // The height is proportional to the speed over the scale, with a floor of 1 pixel so
            // calm hours still show. Example: a maximum of 120 px and a speed of 15 against a
            // scale of 30 gives 60 px.
            bar.getLayoutParams().height = Math.max(1, (int) (maxBarHeight * windSpeed / maxWindSpeed));
            // Weaker winds get a fainter bar: below 10 km/h 50 of 255, below 25 100, below 60 180.
            int alpha = windSpeed < 10 ? 50 : windSpeed < 25 ? 100 : windSpeed < 60 ? 180 : 255;
            int color = screenState.displaySettings.accentColor;
            // Keeps the accent colour's red, green and blue and replaces only its alpha.
            bar.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            TextView value = v.findViewById(R.id.windSpeed);
            value.setTextColor(screenState.displaySettings.textColor);
            value.setText(ScaleUtils.convertWindSpeed(windSpeed, unit) + "\n" + hr.windDirectionName);
            TextView time = v.findViewById(R.id.time);
            time.setTextColor(screenState.displaySettings.textColor);
            time.setText(WeatherHelper.formatHourLabelLines(hr.hour, screenState.use24Hour));
            bars.addView(v);
        }
    }

    /**
     * Any speed string that is not a number counts as 0, which draws a 1-pixel bar.
     */
    private static float parse(String number) {
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
