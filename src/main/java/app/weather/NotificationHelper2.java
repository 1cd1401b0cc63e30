/*
 * Posts two kinds of notification. showWeatherAlert sends one alert on the high-importance
 * nc_weather_alerts channel, using a custom compact layout and a tap that opens the given activity
 * for one location. refreshNotification checks a preference and either cancels notification 1 or
 * has the lazily created singleton run showForecast. showForecast posts the first location's
 * current weather as notification 1 on the low-importance nc_weather_forecast channel.
 * showWeatherAlert and showForecast print failures instead of throwing.
 */
package app.weather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.receivers.NotificationReceiver;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

public final class NotificationHelper2 {

    /**
     * Created on the first getInstance call; the class keeps no instance state, so the single
     * object only gives showForecast and dismissAll a receiver.
     */
    private static NotificationHelper2 uniqueInstance = null;
    
    private NotificationHelper2() {
        
    }

    /**
     * index goes into the tap intent as location_index. explicitLayout picks the layout: 0 light,
     * 1 dark, anything else the default.
     */
    public static void showWeatherAlert(Context c, int index, Class pendingIntentClass, Drawable icon,
                                        String appName, String notificationText,
                                        int notificationId, int explicitLayout) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // Ensure a notification channel exists for O+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Primary channel id for weather alerts
                String PRIMARY_CHANNEL = "nc_weather_alerts";

                // Try to get existing primary channel
                NotificationChannel channel = notificationManager.getNotificationChannel(PRIMARY_CHANNEL);

                // On an existing channel Android keeps user-visible settings such as badge and
                // importance, so setShowBadge(false) only shapes a channel being created now.
                if (channel == null) {
                    // Create the channel if it does not exist yet
                    channel = new NotificationChannel(PRIMARY_CHANNEL, c.getString(R.string.weather_alerts), NotificationManager.IMPORTANCE_HIGH);
                }

                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            Intent notificationIntent = new Intent(c, pendingIntentClass);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int launchFromNotification = 2;
            notificationIntent.putExtra("launch_from_notification", launchFromNotification);
            notificationIntent.putExtra("location_index", 0);
            notificationIntent.putExtra("forecast_type", 3);
            // This second location_index put replaces the 0 written above, so the activity
            // receives index.
            notificationIntent.putExtra("location_index", index);

            int flags = 0;
            // FLAG_IMMUTABLE exists from API 23, and Android 12 and later reject PendingIntents
            // that state neither mutable nor immutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // The notification id as request code gives each alert its own PendingIntent, so each
            // tap opens its own location.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, notificationId, notificationIntent, flags);

            // The builder's channel id must match the channel set up above; releases before O
            // ignore it.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(c, "nc_weather_alerts")
                            .setSmallIcon(R.drawable.ni_alert)
                            .setContentTitle(appName)
                            .setContentText(notificationText)
                            .setLargeIcon(ConnectivityUtils.drawableToBitmap(icon))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle());


            // Custom content view, chosen by the layout style
            RemoteViews notificationView;
            // These are the same three layouts and view ids that showForecast uses, so both
            // notifications look alike.
            if (explicitLayout == 0) {
                notificationView = new RemoteViews(c.getPackageName(), R.layout.weather_alert_compact);
            } else if (explicitLayout == 1) {
                notificationView = new RemoteViews(c.getPackageName(), R.layout.weather_alert_compact_dark);
            } else {
                notificationView = new RemoteViews(c.getPackageName(), R.layout.weather_alert_compact_default);
            }

            notificationView.setImageViewBitmap(R.id.alert_alert_icon, ConnectivityUtils.drawableToBitmap(icon));
            notificationView.setTextViewText(R.id.alert_title, appName);
            notificationView.setTextViewText(R.id.alert_text, notificationText);
            // setContent replaces the standard collapsed view with notificationView, which repeats
            // the icon, title and text.
            builder.setContent(notificationView);

            // Public visibility
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            // The flag is set after build so that reposting under the same id updates the alert
            // silently instead of sounding again.
            Notification notification = builder.build();
            // Alert only once
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            // Notify
            if (notificationManager != null) {
                // Posting again with the same notificationId replaces the earlier alert that has
                // that id.
                notificationManager.notify(notificationId, notification);
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers get no sign that nothing was
            // posted.
            e.printStackTrace();
        }
    }

    /**
     * Maps condition codes 1 to 56, as decimal strings, to icon resources from IconResolver; 0 is
     * skipped, so "0" has no entry here.
     */
    public static ConditionMap buildForecastMap(Context c) {
        
        ConditionMap conditionMap = new ConditionMap();

        int i;

        try {
            for (i = 0; i <= 56; i++) {
                String ciString = "" + i;
                if (!ciString.equals("0")) conditionMap.put(ciString, IconResolver.getConditionIconRes(i), true);
            }
        } catch (Exception e) {
            // An exception stops the loop, and the map is returned with the codes already added.
            e.printStackTrace();
        }

        return conditionMap;

    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NotificationHelper2 getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new NotificationHelper2();
        return uniqueInstance;
    }

    /**
     * Shows or updates the ongoing forecast notification (id 1) of the first location, or removes
     * it when "displayWeatherForecastNotification" is off. Its tap opens the forecast at the
     * "forecast_type" setting.
     */
    public static void refreshNotification(Context c) {
        // Returns silently when there is no context or no notification manager.
        if (c == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // The preference defaults to false, so the forecast notification stays off until it is
        // turned on.
        if (!PreferenceStore.getInstance().getBoolean(c, "displayWeatherForecastNotification", false)) {
            notificationManager.cancel(1);
            return;
        }
        Intent forecastIntent = new Intent(c, WeatherForecastActivity.class);
        forecastIntent.putExtra("location_index", 0);
        forecastIntent.putExtra("forecast_type", PreferenceStore.getInstance().getInt(c, 0, "forecast_type"));
        // ongoing is true here, so the posted notification cannot be swiped away.
        getInstance().showForecast(c, true, ApplicationUtilities.getNotificationStyle(c),
                ApplicationUtilities.isCelsius(c), forecastIntent);
    }

    /**
     * Cancels every notification this app has posted, alerts included, not just id 1.
     */
    public void dismissAll(Context c) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Posts the forecast notification (id 1) of the first location: its temperature and condition
     * in the layout of style (0 light, 1 dark, else the system's), opening forecastIntent, with the
     * actions "enkey_forecast_toggle" and "enkey_settings" to NotificationReceiver.
     * "use_feels_like_temp" shows the felt temperature; "expandableNotification" adds the day's
     * high, low and wind to the expanded view. Nothing is shown before the location's first weather.
     */
    public void showForecast(Context c, boolean ongoing, int style, boolean celsius, Intent forecastIntent) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        try {
            // With no stored location, or no current condition for location 0, the method returns
            // before anything is posted or cancelled, leaving any earlier notification as it was.
            if (LocationSettings.getInstance(c).getCount() == 0) {
                return;
            }
            WeatherData cc = ScaleUtils.getCurrentCondition(0, c);
            if (cc == null) {
                return;
            }
            // The felt temperature is used only when the setting is on and feelsLike is non-empty.
            // Otherwise the converted temperature gets a degree sign, so a converted 21 with
            // condition Cloudy gives the title 21° Cloudy.
            String temperature = PreferenceStore.getInstance().getBoolean(c, "use_feels_like_temp", false) && !cc.feelsLike.isEmpty()
                    ? ScaleUtils.getTemperatureIntStr(cc.feelsLike, celsius)
                    : ScaleUtils.convertTemperature(cc.temperature, celsius) + "\u00B0";
            String title = temperature + " " + cc.conditionText;
            String locationName = LocationSettings.getInstance(c).getLocation(0).locationName;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is recreated on every call; for an existing id Android keeps the
                // user's settings, and low importance means the notification makes no sound.
                notificationManager.createNotificationChannel(new NotificationChannel("nc_weather_forecast",
                        c.getString(R.string.notification_settings), NotificationManager.IMPORTANCE_LOW));
            }

            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // Distinct request codes 1, 3 and 4 keep the three PendingIntents apart, and
            // FLAG_UPDATE_CURRENT refreshes their extras on each repost.
            Intent toggleIntent = new Intent(c, NotificationReceiver.class).setAction("enkey_forecast_toggle");
            Intent settingsIntent = new Intent(c, NotificationReceiver.class).setAction("enkey_settings");

            RemoteViews notificationView = new RemoteViews(c.getPackageName(), style == 0 ? R.layout.weather_alert_compact
                    : style == 1 ? R.layout.weather_alert_compact_dark : R.layout.weather_alert_compact_default);
            notificationView.setImageViewResource(R.id.alert_alert_icon, IconResolver.getConditionIconRes(cc.conditionId));
            notificationView.setTextViewText(R.id.alert_title, title);
            notificationView.setTextViewText(R.id.alert_text, locationName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(c, "nc_weather_forecast")
                    .setSmallIcon(R.drawable.ni_alert)
                    .setContentTitle(title)
                    .setContentText(locationName)
                    .setContent(notificationView)
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(PendingIntent.getActivity(c, 1, forecastIntent, flags))
                    .addAction(0, c.getString(R.string.notification_forecast), PendingIntent.getBroadcast(c, 3, toggleIntent, flags))
                    .addAction(0, c.getString(R.string.settings_category), PendingIntent.getBroadcast(c, 4, settingsIntent, flags));
            // The expanded text reads high° / low°, then two spaces, then windText; for example,
            // 25° / 14° followed by the wind text.
            if (PreferenceStore.getInstance().getBoolean(c, "expandableNotification", false)) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(
                        ScaleUtils.convertTemperature(cc.tempHigh, celsius) + "\u00B0 / "
                                + ScaleUtils.convertTemperature(cc.tempLow, celsius) + "\u00B0  " + cc.windText));
            }
            // The fixed id 1 means each call updates the same notification, and
            // refreshNotification cancels it by that id; setOnlyAlertOnce keeps updates silent.
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a lookup key; for example, 7 gives condition:7.
     */
    public static String getConditionKey(int i) {
        return "condition:" + i;
    }

}
