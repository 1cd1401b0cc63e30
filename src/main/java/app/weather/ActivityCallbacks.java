/*
 * One object serves as both an activity result callback and a swipe-to-refresh listener, and the
 * type code picks the result path. Type 0 forwards an ActivityResult to WeatherForecastActivity,
 * and any other type forwards a permission map to MyLocationActivity. A refresh always goes to
 * WeatherForecastActivity.
 */
package app.weather;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrotra.weatherinterface.MyLocationActivity;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.Map;

public final class ActivityCallbacks
  implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener
{
  /**
   * Must match the host's real class, or the casts in both callbacks throw ClassCastException.
   */
  public final int type;
  public final BaseActivity host;

  public ActivityCallbacks(BaseActivity paramBaseActivity, int i)
  {
    type = i;
    host = paramBaseActivity;
  }

  @Override
  public final void onActivityResult(Object paramObject)
  {
    switch (type)
    {
    default:
      MyLocationActivity.onPermissionResult((MyLocationActivity)host, (Map)paramObject);
      return;
    case 0:;
    }
    WeatherForecastActivity.handleActivityResult((WeatherForecastActivity)host, (ActivityResult)paramObject);
  }

  @Override
  public final void onRefresh()
  {
    WeatherForecastActivity.refreshFromSettings((WeatherForecastActivity)host);
  }
}
