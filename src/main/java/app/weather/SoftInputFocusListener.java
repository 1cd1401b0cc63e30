/*
 * Focus listener for AddLocationActivity that sets the window's soft input mode to 5 when the
 * watched view gains focus; losing focus changes nothing.
 */
package app.weather;

import android.view.View;

import com.zalrotra.weatherinterface.AddLocationActivity;

public final class SoftInputFocusListener
  implements View.OnFocusChangeListener
{
  public final AddLocationActivity activity;

  public SoftInputFocusListener(AddLocationActivity paramAddLocationActivity)
  {
    activity = paramAddLocationActivity;
  }

  @Override
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    AddLocationActivity localAddLocationActivity = activity;
    int i = AddLocationActivity.initFlag;
    if (paramBoolean)
      localAddLocationActivity.getWindow().setSoftInputMode(5);
    else
      localAddLocationActivity.getClass();
  }
}
