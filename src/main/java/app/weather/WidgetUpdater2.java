/*
 * Static helpers that drive the home screen widgets: broadcasting update intents to both widget
 * providers, one-time process setup, a throttled update sound, and the gate in front of data
 * requests. init runs updateAllWidgets and the startup hook only once per process, using the
 * initialized flag. refreshWidgets sends the same broadcasts whenever it is called. requestData
 * checks premium status and isLicensed before deciding whether to fetch through WeatherRequest or
 * to answer the callback directly.
 */
package app.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import com.zalrotra.d3flipclockweather.Widget;
import com.zalrotra.d3flipclockweather.Widget_5x2;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.util.Calendar;

public final class WidgetUpdater2
{
  /**
   * Process-wide flag; it resets only when the process restarts.
   */
  private static boolean initialized = false;

  /**
   * Sends an explicit APPWIDGET_UPDATE broadcast to one provider class, carrying its widget ids
   * plus the size code and custom info extras; appWidgetId is always 0.
   */
  private static void sendUpdate(Context paramContext, Class paramClass, int[] paramArrayOfInt, int paramInt, String paramString)
  {
    Intent localIntent = new Intent(paramContext, paramClass);
    localIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
    localIntent.putExtra("appWidgetIds", paramArrayOfInt);
    localIntent.putExtra("appWidgetId", 0);
    localIntent.putExtra("customInfo", paramString);
    localIntent.putExtra("widget_size", paramInt);
    paramContext.sendBroadcast(localIntent);
  }

  public static void init(Context paramContext)
  {
    try
    {
      // Re-read on every call, before the initialized check, so the logging preference stays
      // current even after the first call.
      WindUnitConverter.isReady = PreferenceStore.getInstance().getBoolean(paramContext, "logActivity", false);
      if (initialized)
        return;
      // Set before the work runs, so if an exception interrupts setup, later calls still will not
      // retry it.
      initialized = true;
      String str = "cwsf";
      updateAllWidgets(paramContext, str);
      AppStartup.getInstance().init(paramContext);
      synchronized (WidgetState.getInstance(paramContext)) {}
      AppLogger2.logAsync(paramContext, "[wdg] Creating widget static fields");
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public static void playUpdateSound(final Context paramContext)
  {
    AppLogger2.logAsync(paramContext, "[wpd] pup sound");
    if (PreferenceStore.getInstance().getBoolean(paramContext, "notifyOnWeatherUpdates", false))
    {
      long l = Calendar.getInstance().getTimeInMillis();
      // Plays at most once a minute, using a strict greater-than check. With the last sound at
      // 100000 ms, a time of 170000 ms gives 70 s and plays; 160000 ms gives exactly 60 s and
      // stays silent.
      if ((l - PreferenceStore.getInstance().getLong(0L, paramContext, "lastSoundUpdate")) / 1000L > 60L)
      {
        // The timestamp is saved before posting, so calls arriving before playback are already
        // throttled.
        PreferenceStore.getInstance().putLong(l, paramContext, "lastSoundUpdate");
        // Playback is posted to the main looper, so the caller's thread does not matter.
        new Handler(paramContext.getMainLooper()).post(new Runnable()
        {
          @Override
          public final void run()
          {
            Context localContext = paramContext;
            try
            {
              SoundPlayer.play(localContext, MediaPlayer.create(localContext, R.raw.weather_updated));
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
        });
      }
    }
  }

  public static void requestData(Context paramContext, DataRequestCallback paramDataRequestCallback, int paramInt, String paramString, boolean paramBoolean)
  {
    AppLogger2.logAsync(paramContext, "[wpd] request data from " + paramString);
    AppLogger2.logAsync(paramContext, "[wpd] requesting");
    // When the user is premium and isLicensed returns false, the callback gets a result of true
    // and no network request is made; a null callback makes this a silent return.
    if ((PremiumChecker.getInstance().isPremium()) && (!isLicensed(2, paramContext)))
    {
      AppLogger2.logAsync(paramContext, "[wpd] apply premium settings");
      if (paramDataRequestCallback != null)
      {
        AppLogger2.logAsync(paramContext, "[wpd] [var] returning data");
        paramDataRequestCallback.onResult(paramContext, paramInt, true);
      }
      return;
    }
    WeatherRequest.request(paramContext, AppLogger2.getStoragePath(paramContext), ApplicationUtilities.getDataProvider(paramContext), paramDataRequestCallback, paramInt, paramBoolean);
  }

  public static void refreshWidgets(Context paramContext, String paramString)
  {
    updateAllWidgets(paramContext, paramString);
  }

  public static void updateAllWidgets(Context paramContext, String paramString)
  {
    AppLogger2.logAsync(paramContext, "[wdg] updateAllWidgets");
    Object localObject = AppWidgetManager.getInstance(paramContext);
    // Both providers are always messaged, with widget_size 42 for Widget and 52 for Widget_5x2; a
    // provider with no placed widgets gets an empty id array.
    sendUpdate(paramContext, Widget.class, ((AppWidgetManager)localObject).getAppWidgetIds(new ComponentName(paramContext, Widget.class)), 42, paramString);
    sendUpdate(paramContext, Widget_5x2.class, ((AppWidgetManager)localObject).getAppWidgetIds(new ComponentName(paramContext, Widget_5x2.class)), 52, paramString);
  }

  public static boolean isLicensed(int paramInt, Context paramContext)
  {
    AppLogger2.logAsync(paramContext, "[wfa] [var] preparing data, channel = " + paramInt);
    // The value is true only when the stored string is exactly 16 characters long and its
    // character at index 12 is "o"; a string of any other length yields true.
    String str = PreferenceStore.getInstance().getString(paramContext, "TH4ybemzULrfY7UL", "");
    boolean bool1;
    if (str.length() == 16)
      bool1 = str.substring(12, 13).equals("o");
    else
      bool1 = true;
    if (!bool1)
      AppLogger2.logAsync(paramContext, "[wfa] [var] got data");
    return bool1;
  }
}
