/*
 * Gets a device location, first from the providers' cached fixes and then, if needed, by asking
 * LocationManager for one fresh fix. findLastLocation picks the best cached fix against a minimum
 * time. If that fix is too old or not accurate enough and a listener is set, it registers a
 * receiver and requests a single update delivered through a broadcast PendingIntent. The receiver
 * unregisters itself, passes the location to the listener and removes the request.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import java.util.Arrays;
import java.util.Iterator;

public final class SingleLocationFinder
{
  protected Context context;
  /**
   * Handles the broadcast for one requested update; findLastLocation registers it again each time
   * it asks for a fresh fix.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      try
      {
        // Unregisters first, so a registration handles exactly one broadcast, even if reading the
        // location fails afterwards.
        paramAnonymousContext.unregisterReceiver(SingleLocationFinder.getReceiver(SingleLocationFinder.this));
        if ((paramAnonymousIntent != null) && (paramAnonymousIntent.getExtras() != null))
        {
          // LocationManager puts the fix under the "location" extra key; null extras or a missing
          // fix just skip the listener.
          Location localLocation = (Location)paramAnonymousIntent.getExtras().get("location");
          if ((SingleLocationFinder.getListener(SingleLocationFinder.this) != null) && (localLocation != null))
            SingleLocationFinder.getListener(SingleLocationFinder.this).onLocationChanged(localLocation);
        }
        // Cancels the request tied to this PendingIntent, so no further broadcasts are queued for
        // it.
        SingleLocationFinder.getLocationManager(SingleLocationFinder.this).removeUpdates(SingleLocationFinder.getPendingIntent(SingleLocationFinder.this));
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  };
  private LocationListener listener;
  private final LocationManager locationManager;
  private final PendingIntent pendingIntent;
  private final Criteria criteria;

  SingleLocationFinder(Context paramContext)
  {
    context = paramContext;
    locationManager = ((LocationManager)paramContext.getSystemService(Context.LOCATION_SERVICE));
    criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    Intent localIntent = new Intent("com.zalrotra.location.SINGLE_LOCATION_UPDATE_ACTION");
    // Setting the package limits the broadcast to receivers in this app.
    localIntent.setPackage(paramContext.getPackageName());
    // Android 12 and later require an explicit mutability flag, and mutable lets LocationManager
    // add the location extra to the intent; FLAG_UPDATE_CURRENT reuses the same PendingIntent on
    // each construction.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    {
      pendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      return;
    }
    pendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Static accessors let the anonymous receiver reach the outer instance's private fields.
   */
  static LocationListener getListener(SingleLocationFinder paramSingleLocationFinder)
  {
    return paramSingleLocationFinder.listener;
  }

  static LocationManager getLocationManager(SingleLocationFinder paramSingleLocationFinder)
  {
    return paramSingleLocationFinder.locationManager;
  }

  static PendingIntent getPendingIntent(SingleLocationFinder paramSingleLocationFinder)
  {
    return paramSingleLocationFinder.pendingIntent;
  }

  static BroadcastReceiver getReceiver(SingleLocationFinder paramSingleLocationFinder)
  {
    return paramSingleLocationFinder.receiver;
  }

  /**
   * Returns the chosen cached fix, or null if there is none; the result comes back at once, and
   * any fresh fix reaches the listener later and asynchronously.
   */
  @SuppressLint({"MissingPermission"})
  public final Location findLastLocation(long paramLong)
  {
    int i = LocationDefaults.accuracyLimit;
    Location localLocation = null;
    try
    {
      Iterator<String> localIterator = locationManager.getAllProviders().iterator();
      long l2 = Long.MIN_VALUE;
      float f1 = Float.MAX_VALUE;
      while (localIterator.hasNext())
      {
        String str = localIterator.next();
        Location localLocation1 = locationManager.getLastKnownLocation(str);
        if (localLocation1 != null)
        {
          float f2 = localLocation1.getAccuracy();
          long l3 = localLocation1.getTime();
          // Among fixes newer than paramLong, the most accurate wins. Only while none has been
          // found, the newest older fix is kept. A fix timed exactly at paramLong is never taken.
          // Example with paramLong 1000 and fixes (1200, 30 m), (1500, 10 m), (800, 5 m): the 1200
          // fix gives f1 = 30, the 1500 fix wins with 10, and the 800 fix is skipped because f1 is
          // set.
          if ((l3 > paramLong) && (f2 < f1))
            f1 = f2;
          else if ((l3 >= paramLong) || (f1 != Float.MAX_VALUE) || (l3 <= l2))
            continue;
          localLocation = localLocation1;
          l2 = l3;
        }
      }
      // A fresh fix is requested when the best fix is older than paramLong, or when it is less
      // accurate than accuracyLimit. With no fix at all, l2 stays Long.MIN_VALUE, so a request is
      // always made if a listener exists.
      if ((listener != null) && ((l2 < paramLong) || (f1 > i)))
      {
        IntentFilter localIntentFilter = new IntentFilter("com.zalrotra.location.SINGLE_LOCATION_UPDATE_ACTION");
        context.registerReceiver(receiver, localIntentFilter);
        locationManager.requestSingleUpdate(criteria, pendingIntent);
      }
    }
    catch (Exception localException)
    {
      // An exception, for example a SecurityException without location permission, is logged, and
      // the method still returns whatever fix was chosen before it.
      AppLogger2.logAsync(context, localException.getMessage() + "\n" + Arrays.toString(localException.getStackTrace()));
    }
    return localLocation;
  }

  public final void setListener(LocationListener paramLocationListener)
  {
    listener = paramLocationListener;
  }
}
