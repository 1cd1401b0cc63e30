package app.weather;

import android.content.Context;
import android.content.Intent;

import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

/**
 * Posts the ongoing forecast notification of the first location, whose tap opens the forecast at
 * forecastType; run on its own thread (BootCompletedReceiver).
 */
public class ForecastNotifier implements Runnable {

    private final Context context;
    private final int forecastType;

    public ForecastNotifier(Context context, int forecastType) {
        this.context = context.getApplicationContext();
        this.forecastType = forecastType;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, WeatherForecastActivity.class);
        intent.putExtra("location_index", 0);
        intent.putExtra("forecast_type", forecastType);
        NotificationHelper2.getInstance().showForecast(context, true,
                ApplicationUtilities.getNotificationStyle(context), ApplicationUtilities.isCelsius(context), intent);
    }
}
