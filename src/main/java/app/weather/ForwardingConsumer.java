/*
 * Consumer whose type code picks the target. Type 0 passes the value to FragmentActivity.n as an
 * Intent, and any other type passes it to FragmentManager.a as an Integer.
 */
package app.weather;

import android.content.Intent;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class ForwardingConsumer
  implements Consumer
{
  public final int type;
  public final Object target;

  public ForwardingConsumer(Object target, int i)
  {
    type = i;
    this.target = target;
  }

  @Override
  public final void accept(Object paramObject)
  {
    switch (type)
    {
    default:
      FragmentManager.a((FragmentManager)target, (Integer)paramObject);
      return;
    case 0:;
    }
    FragmentActivity.n((FragmentActivity)target, (Intent)paramObject);
  }
}
