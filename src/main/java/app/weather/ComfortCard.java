package app.weather;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Comfort: humidity, dew point and heat index now, with the heat-index warning and the feel of the
 * dew point. The premium layout (wcvi_comfort_forecast_ext) adds the humidity of the next hours.
 */
final class ComfortCard extends ForecastSectionBase {

    ComfortCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    @SuppressLint("SetTextI18n")
    void load() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        WeatherData c = screenState.forecastData.getCurrentConditions();
        if (c == null) return;
        initLayout(R.id.comfortForecastLayout);
        TextView title = rootView.findViewById(R.id.comf_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);

        TextView humidityValue = rootView.findViewById(R.id.comf_HumidityValue);
        TextView dewPointValue = rootView.findViewById(R.id.comf_DewPointValue);
        TextView heatIndexValue = rootView.findViewById(R.id.comf_HeatIndexValue);
        TextView heatIndexWarning = rootView.findViewById(R.id.comf_HeatIndexWarning);
        TextView dewPointStatus = rootView.findViewById(R.id.comf_FeelsLikeLabel);
        ImageView warningImage = rootView.findViewById(R.id.comf_imgHeatIndexWarning);
        for (TextView v : new TextView[]{humidityValue, dewPointValue, heatIndexValue, heatIndexWarning, dewPointStatus}) {
            v.setTypeface(screenState.typeface);
            v.setTextColor(screenState.displaySettings.textColor);
        }

        // Humidity is trimmed before formatting, because provider strings can carry spaces.
        humidityValue.setText(c.humidity.trim() + "%");
        // An unparseable dew point counts as 0, which falls in the lowest dew-point band below; a
        // provider without one gets it from the temperature and humidity.
        String dewPointText = c.dewPoint.isEmpty() ? ScaleUtils.calculateDewPoint(c.temperature, c.humidity) : c.dewPoint;
        float dewPoint = parse(dewPointText);
        dewPointValue.setText(ScaleUtils.convertTemperature(dewPoint, screenState.useCelsius) + "\u00b0");

        // Below 27 °C the heat index is the temperature itself.
        String heatIndexText = ScaleUtils.getHeatIndex(c.temperature, c.humidity);
        float heatIndex = heatIndexText.isEmpty() ? c.temperature : parse(heatIndexText);
        heatIndexValue.setText(ScaleUtils.convertTemperature(heatIndex, screenState.useCelsius) + "\u00b0");

        // Warning bands: below 27 the warning is hidden; from 27 up to 33 is caution; up to 40
        // is extreme caution; up to 52 is danger; 52 and above is extreme danger.
        if (heatIndex < 27) {
            warningImage.setVisibility(View.GONE);
            heatIndexWarning.setVisibility(View.GONE);
        } else if (heatIndex < 33) {
            heatIndexWarning.setText(R.string.warning_caution);
        } else if (heatIndex < 40) {
            heatIndexWarning.setText(R.string.warning_caution_extreme);
        } else if (heatIndex < 52) {
            heatIndexWarning.setText(R.string.warning_danger);
        } else {
            heatIndexWarning.setText(R.string.warning_danger_extreme);
        }

        // Dew-point bands: below 13 is cold when the heat index is under 10, and refreshing
        // otherwise. From 13 up to 15 is comfortable; up to 22 is sticky; 22 and above is
        // oppressive.
        if (dewPoint < 13) {
            dewPointStatus.setText(heatIndex < 10 ? R.string.comfort_dewpoint_cold : R.string.comfort_dewpoint_refreshing);
        } else if (dewPoint < 15) {
            dewPointStatus.setText(R.string.comfort_dewpoint_comfortable);
        } else if (dewPoint < 22) {
            dewPointStatus.setText(R.string.comfort_dewpoint_sticky);
        } else {
            dewPointStatus.setText(R.string.comfort_dewpoint_oppressive);
        }

        LinearLayout records = rootView.findViewById(R.id.comf_data_container);
        if (records != null) {
            records.removeAllViews();
            for (int i = startIndex; i < Math.min(startIndex + 12, hours.size()); i++) {
                HourlyForecast hr = hours.get(i);
                View v = screenState.activity.getLayoutInflater().inflate(R.layout.wcvi_value_record, records, false);
                v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                ((TextView) v.findViewById(R.id.value)).setText(hr.humidity.trim() + "%");
                ((TextView) v.findViewById(R.id.label)).setText(WeatherHelper.formatHourLabelLines(hr.hour, screenState.use24Hour));
                records.addView(v);
            }
        }
    }

    private static float parse(String number) {
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
