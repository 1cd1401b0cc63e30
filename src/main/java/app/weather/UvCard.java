package app.weather;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The UV index of the next 12 hours as bars (index 15 fills the height), coloured by the UV
 * scale: 0, under 3 low, under 6 moderate, under 8 high, under 11 very high, 11 and up extreme.
 */
final class UvCard extends ForecastSectionBase {

    private static final int[] BAND_COLORS = {R.color.uv_none, R.color.uv_low, R.color.uv_moderate,
            R.color.uv_high, R.color.uv_very_high, R.color.uv_extreme};

    UvCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void refresh() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.uvForecastLayout);
        TextView title = rootView.findViewById(R.id.uvf_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        LinearLayout bars = rootView.findViewById(R.id.uvf_data_container);
        bars.removeAllViews();
        int maxHeight = (int) screenState.resources.getDimension(R.dimen.wcv_wf_bar_max_height);
        for (int i = startIndex; i < Math.min(startIndex + 12, hours.size()); i++) {
            HourlyForecast hr = hours.get(i);
            int uvIndex;
            try {
                uvIndex = Math.round(Float.parseFloat(hr.uvIndex));
            } catch (NumberFormatException e) {
                uvIndex = 0;
            }
            View v = screenState.activity.getLayoutInflater().inflate(R.layout.wcvi_wind_record, bars, false);
            v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            View bar = v.findViewById(R.id.bar);
            bar.getLayoutParams().height = Math.max(1, Math.min(maxHeight, (int) (uvIndex * maxHeight / 15f)));
            int band = uvIndex == 0 ? 0 : uvIndex < 3 ? 1 : uvIndex < 6 ? 2 : uvIndex < 8 ? 3 : uvIndex < 11 ? 4 : 5;
            bar.setBackgroundColor(SystemHelper.getColorById(BAND_COLORS[band], screenState.activity));
            TextView value = v.findViewById(R.id.windSpeed);
            value.setTextColor(screenState.displaySettings.textColor);
            value.setText(String.valueOf(uvIndex));
            TextView time = v.findViewById(R.id.time);
            time.setTextColor(screenState.displaySettings.textColor);
            time.setText(WeatherHelper.formatHourLabelLines(hr.hour, screenState.use24Hour));
            bars.addView(v);
        }
    }
}
