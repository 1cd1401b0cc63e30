package app.weather;

import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The weather alerts of the location that the alert check (WeatherAlertUpdateWorker) stored:
 * the first alert's title and the count of the others. Hidden when there are none.
 */
final class WeatherAlertCard extends ForecastSectionBase {

    WeatherAlertCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void refresh() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        View container = rootView.findViewById(R.id.card_weather_alert);
        if (screenState.location.alertData == null || screenState.location.alertData.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        initLayout(R.id.weatherAlertLayout);
        AlertData first = screenState.location.alertData.get(0);
        TextView title = rootView.findViewById(R.id.wa_title);
        title.setTypeface(screenState.typeface);
        title.setText(first.name);
        int others = screenState.location.alertData.size() - 1;
        TextView more = rootView.findViewById(R.id.wa_more);
        if (others > 0) {
            more.setText(screenState.resources.getQuantityString(R.plurals.wcv_more_alerts, others, others));
        } else {
            more.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.weatherAlertLayout).setOnClickListener(screenState.seeMoreListener);
    }
}
