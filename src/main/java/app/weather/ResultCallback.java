/*
 * Deprecated callback that reports either a completed result or a cancellation.
 */
package app.weather;

import androidx.annotation.NonNull;

@Deprecated
public interface ResultCallback
{
  public abstract void onComplete(@NonNull CallbackResult paramCallbackResult);

  public abstract void onCancel();
}
